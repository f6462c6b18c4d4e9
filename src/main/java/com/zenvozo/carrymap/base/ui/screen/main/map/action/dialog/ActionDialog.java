/*
 * Shows a set of Actions as a grid of buttons inside an AlertDialog and, on a tap, calls the
 * tapped action's perform with the given handler and result. Both show overloads build the content
 * through onCreateView, which fills in default button sizes and has buildTable lay the actions out
 * three per row in a scrollable TableLayout. For each action, createButton makes either a
 * captioned button with its image above the text or an image-only button. onSetListeners attaches
 * listeners only after the AlertDialog is shown, and each button carries its Action in its tag for
 * the click handler to read back.
 */
package com.zenvozo.carrymap.base.ui.screen.main.map.action.dialog;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.ade.ui.view.layout.RelativeLayout;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;
import com.zenvozo.carrymap.controls.core.action.Actions;

import java.util.ArrayList;
import java.util.List;

public class ActionDialog<Type> extends Dialog {
    private final static int COLUMNS = 3;

    /**
     * Cell size in pixels; 0 means unset and is replaced by a dimension resource on the first
     * onCreateView, after which the filled-in value is kept for later shows, so setWidth and
     * setHeight must come before show.
     */
    private int width;
    private int height;
    /**
     * -1 means the horizontal button padding comes from a dimension resource; any other value is
     * used as the padding in pixels.
     */
    private int paddingByHeight = -1;
    private TableLayout tableLayout;
    private List<View> buttons;
    private Actions actions;

    public ActionDialog(Activity activity) {
        super(activity, true);
    }

    public ActionDialog(Activity activity, int paddingByHeight) {
        super(activity, true);
        this.paddingByHeight = paddingByHeight;
    }

    public void setWidth(int width){
        this.width=width;
    }

    public void setHeight(int height){
        this.height=height;
    }

    protected View onCreateView(Actions actions, boolean padding) {
        if(width==0){
            width = ADE.getDimensionPixelSize(R.dimen.map_action_dialog_button_w);
        }
        if(height==0){
            height = ADE.getDimensionPixelSize(R.dimen.map_action_dialog_button_h);
        }

        ScrollView scrollView = new ScrollView(getActivity());
        this.tableLayout = new TableLayout(getActivity());
        if (padding) {
            int topPadding = (int) UiUtils.dipToPixel(getActivity(), 16);
            tableLayout.setPadding(0, topPadding, 0, 0);
        }
        this.actions = actions;

        // The row count is the ceiling of the action count divided by COLUMNS: 7 actions give 2
        // full rows plus remainder 1, so 3 rows, while 6 give 2 and none give 0.
        int remainder = actions.size() % COLUMNS;
        int numberOfRows = actions.size() / COLUMNS;
        if (remainder != 0) {
            numberOfRows++;
        }
        // The table is given at least the size of a full grid; for example, width 100 with 3 rows
        // of height 80 gives a 300 by 240 minimum.
        tableLayout.setMinimumWidth(COLUMNS * width);
        tableLayout.setMinimumHeight(numberOfRows * height);
        tableLayout.setShrinkAllColumns(true);
        tableLayout.setStretchAllColumns(true);
        buildTable(numberOfRows, COLUMNS);
        scrollView.addView(tableLayout);
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.addView(scrollView);
        return frameLayout;
    }

    private void buildTable(int numberOfRows, int columns) {
        // Recreated on every build so onSetListeners reaches only the buttons of the current
        // dialog.
        buttons = new ArrayList<>();
        for (int i = 0; i < numberOfRows; i++) {
            TableRow tableRow = new TableRow(getActivity());
            TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(COLUMNS * width, height);
            tableParams.gravity = Gravity.CENTER;
            for (int j = 0; j < columns; j++) {
                int index = i * columns + j;
                // The last row may be partial: with 7 actions, the third row holds only index 6
                // and stops at index 7.
                if (this.actions.size() <= index) {
                    break;
                }
                View button = createButton(actions.get(index));
                this.buttons.add(button);
                TableRow.LayoutParams params = new TableRow.LayoutParams(width, height);
                params.gravity = Gravity.CENTER_VERTICAL;
                tableRow.addView(button, params);
            }
            tableLayout.addView(tableRow, tableParams);
        }
    }

    private View createButton(Action action) {
        String description = action.getDescription();
        Drawable image = action.getImage();
        View button;
        // A null or empty description falls back to an image-only button.
        if (description != null && !description.isEmpty()) {
            button = textButton(action, description, image);
        } else {
            button = imageButton(image);
        }
        int padding;
        if (paddingByHeight == -1) {
             padding = ADE.getDimensionPixelSize(R.dimen.map_action_dialog_padding);
        } else {
            padding = paddingByHeight;
        }
        button.setPadding(padding, 0, padding, 0);
        UiUtils.setBackground(ADE.getDrawable(R.drawable.selector_action_button), button);
        // The click listener reads the Action back from this tag, so the tag must stay the Action.
        button.setTag(action);
        return button;
    }

    private View textButton(Action action, String description, Drawable image) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the button within its parent.
        params.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT, android.widget.RelativeLayout.TRUE);

        Button button = new Button(getActivity());
        // The inner Button has no background and is made non-focusable and non-clickable below, so
        // taps reach the wrapping RelativeLayout. That layout is the view that gets the selector
        // background and the click listener.
        UiUtils.setBackground(null, button);
        button.setText(description);
        button.setMaxLines(3);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                ADE.getDimensionPixelSize(com.zenvozo.ade.R.dimen.font_size_m2));
        button.setAllCaps(false);
        button.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        button.setCompoundDrawablePadding(
                ADE.getDimensionPixelSize(
                        com.zenvozo.ade.R.dimen.drawable_padding));
        relativeLayout.addView(button, params);
        button.setFocusable(false);
        button.setClickable(false);
        setEnabled(action, relativeLayout, button);
        return relativeLayout;
    }

    private void setEnabled(Action action, RelativeLayout relativeLayout, View button)
    {
        boolean enable = action.isEnable();
        relativeLayout.setEnabled(enable);
        button.setEnabled(enable);
    }

    private ImageButton imageButton(Drawable image) {
        ImageButton button = new ImageButton(getActivity());
        button.setImageDrawable(image);
        return button;
    }

    private void onSetListeners(final Type result, final ActionHandler handler) {
        // AlertDialog buttons are only available once the dialog is shown, so this runs after
        // show. The negative button's click goes to this dialog itself, tagged with its button id.
        Button negative = getAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        negative.setTag(AlertDialog.BUTTON_NEGATIVE);
        negative.setOnClickListener(this);
        for (int i = 0; i < buttons.size(); i++) {
            View button = buttons.get(i);
            button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Action action = (Action) view.getTag();
                            action.perform(handler, result);
                        }
                    }
            );
        }
    }

    public void show(Message message, Type result, Actions actions, final ActionHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This overload adds a 16dp top padding and a Cancel negative button.
        builder.setView(onCreateView(actions, true));
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        AlertDialog alertDialog = builder.create();
        setMessage(message, alertDialog);
        show(alertDialog);
        onSetListeners(result, handler);
    }

    public void show(Type result, Actions actions, final ActionHandler handler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(onCreateView(actions, false));
        AlertDialog alertDialog = builder.create();
        // No message is given here, so an empty Message is set, and the grid gets no top padding
        // and no Cancel button.
        setMessage(new Message("", ""), alertDialog);
        show(alertDialog);
        onSetListeners(result, handler);
    }
}
