/*
 * Shows a grid of color buttons, one per action, in a scrollable dialog and reports a chosen color
 * through an ActionHandler. show builds the view with createView, which sizes the table and hands
 * off to buildTable, which in turn creates each button with createButton. The selected field is
 * shared between createButton, which marks the button whose color equals the starting color, and
 * each click listener, which moves that highlight. Every action passed in must be a ColorAction,
 * since createButton casts it.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.dialog;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.ColorAction;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;
import com.zenvozo.carrymap.controls.core.action.Actions;

public class ColorDialog extends Dialog {
    /**
     * Buttons per table row; the last row holds the remainder and may be shorter.
     */
    final private static int COLUMNS = 6;
    /**
     * Button currently drawn with the selected background; null until a button matching the
     * starting color is created or one is clicked.
     */
    private View selected;

    public ColorDialog(Activity activity) {
        super(activity, true);
    }

    public View createView(final Actions actions, final int color, final ActionHandler handler) {
        ScrollView scrollView = new ScrollView(getActivity());
        int padding = getActivity().getDimensionPixelSize(R.dimen.dialog_padding);
        scrollView.setPadding(padding, padding, padding, padding);

        TableLayout table = new TableLayout(getActivity());
        table.setShrinkAllColumns(true);
        table.setStretchAllColumns(true);
        // Row count is the ceiling of size / COLUMNS: 14 actions give 14 / 6 = 2, plus one more
        // for the remainder of 2, so 3 rows; 12 actions give exactly 2. Zero actions give zero
        // rows and an empty table.
        int rows = actions.size() / COLUMNS;
        if (actions.size() % COLUMNS != 0) {
            rows++;
        }
        buildTable(actions, rows, COLUMNS, color, table, handler);

        scrollView.addView(table);
        scrollView.setBackgroundColor(Color.WHITE);

        return scrollView;
    }

    public void show(int color, Actions buttons, final ActionHandler handler) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = createView(buttons, color, handler);

         builder.setView(view);

        AlertDialog alertDialog = builder.create();
        // Empty title and text, so the dialog shows only the color grid.
        setMessage(new Message("", ""), alertDialog);
        show(alertDialog);
    }

    private void buildTable(final Actions actions, int rows, final int columns, final int color, final TableLayout table, final ActionHandler handler) {
        for (int i = 0; i < rows; i++) {
            TableRow row = new TableRow(getActivity());
            TableLayout.LayoutParams rowLayoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            rowLayoutParams.gravity = Gravity.CENTER;
            // Only rows after the first get a top margin, which spaces the rows without adding
            // room above the first.
            if (i != 0) {
                rowLayoutParams.topMargin = getActivity().getDimensionPixelSize(com.zenvozo.carrymap.base.R.dimen.dialog_color_row_margin);
            }
            for (int j = 0; j < columns; j++) {
                int index = i * columns + j;
                // Stops the last, partial row once every action is placed; with 14 actions the
                // third row holds only indices 12 and 13.
                if (actions.size() <= index) {
                    break;
                }
                final Action action = actions.get(index);

                final ImageButton colorButton = createButton(action, color);
                colorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler receives the action together with the color the dialog was
                        // opened with.
                        action.perform(handler, color);
                        // When isShow() is true the dialog closes on the first tap with result 0.
                        // Otherwise it stays open and the highlight moves: the previous selection
                        // gets the plain background back and the tapped button gets the selected
                        // one.
                        if (isShow()) {
                            finish(0, null);
                        } else {
                            if (selected != null) {
                                UiUtils.setBackground(ADE.getDrawable(com.zenvozo.carrymap.base.R.drawable.selector_color_button), selected);
                            }
                            UiUtils.setBackground(ADE.getDrawable(com.zenvozo.carrymap.base.R.drawable.selector_selected_color_button), colorButton);
                            selected = colorButton;
                        }

                    }
                });
                TableRow.LayoutParams imageLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                imageLayoutParams.gravity = Gravity.CENTER;
                row.addView(colorButton, imageLayoutParams);
            }
            table.addView(row, rowLayoutParams);
        }
    }

    private ImageButton createButton(Action action, int color) {
        ImageButton button = new ImageButton(getActivity());
        button.setImageDrawable(action.getImage());
        // The tag keeps the action on the button so it can be recovered from the view.
        button.setTag(action);
        int padding = getActivity().getDimensionPixelSize(com.zenvozo.carrymap.base.R.dimen.dialog_color_item_padding);
        button.setPadding(padding, padding, padding, padding);
        Drawable d;
        // This cast requires every action to be a ColorAction. When several actions share the
        // starting color, all matching buttons get the selected background, but selected ends up
        // on the last one built.
        if (color == ((ColorAction) action).getColor()) {
            d = ADE.getDrawable(com.zenvozo.carrymap.base.R.drawable.selector_selected_color_button);
            selected = button;
        } else {
            d = ADE.getDrawable(com.zenvozo.carrymap.base.R.drawable.selector_color_button);
        }
        UiUtils.setBackground(d, button);
        return button;

    }
}
