package com.zenvozo.carrymap.base.ui.screen.main.panel.editable_layers_list.view;

import com.zenvozo.carrymap.base.ui.Fragment;
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity;

/**
 * The list of the layers a feature can be created in.
 */
public interface IEditableLayersListView {

    Fragment<MainActivity> getEditableLayersListFragment();

    /**
     * Shows the rows of the list again.
     */
    void editableLayersListReload();

    /**
     * The presenter shows the progress while a new layer is being created and hides it when the
     * result comes.
     */
    void editableLayersListViewSetProgressHidden(boolean progressHidden);
}
