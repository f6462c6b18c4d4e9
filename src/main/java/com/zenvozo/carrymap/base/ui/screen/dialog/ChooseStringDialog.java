package com.zenvozo.carrymap.base.ui.screen.dialog;

import com.zenvozo.ade.ui.screen.Activity;

/**
 * Offers a list of texts; the chosen text is the data of the positive result.
 */
public class ChooseStringDialog extends ChooseTypeDialog<String> {

    /**
     * Each string is shown as its own text.
     */
    public ChooseStringDialog(Activity activity) {
        super(activity);
    }
}
