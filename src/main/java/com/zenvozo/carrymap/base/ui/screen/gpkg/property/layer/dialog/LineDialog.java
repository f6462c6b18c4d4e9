/*
 * Presents a vertical list of rows, each showing one action's image, and runs the tapped row's
 * action against an ActionHandler. show builds the rows with onCreateView, displays the dialog,
 * and only then attaches click listeners through onSetListeners, which walks the buttons list that
 * onCreateView filled. Each row keeps its action as the view tag, which is how the click listener
 * finds what to perform.
 */
package com.zenvozo.carrymap.base.ui.screen.gpkg.property.layer.dialog;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvozo.ade.R;
import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.message.Message;
import com.zenvozo.ade.core.util.ui.UiUtils;
import com.zenvozo.ade.ui.dialog.Dialog;
import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.carrymap.base.core.manager.gpkg.action.LineGridAction;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;
import com.zenvozo.carrymap.controls.core.action.Actions;

import java.util.ArrayList;
import java.util.List;

public class LineDialog extends Dialog {

    /**
     * Row frames in creation order; onSetListeners attaches a click listener to every entry here.
     */
    private List<View> buttons;

    public LineDialog(Activity activity) {
        super(activity, true);
        this.buttons = new ArrayList<>();
    }

    protected View onCreateView(Actions actions) {
        LinearLayout container = new LinearLayout(this.getActivity());
        ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            FrameLayout frame = this.createRow();
            frame.addView(this.createImage(action));
            // The click listener reads the action back from this tag, so the tag must sit on the
            // frame that receives the clicks.
            frame.setTag(action);
            this.buttons.add(frame);
            container.addView(frame);
        }

        return container;
    }

    private FrameLayout createRow() {
        FrameLayout frame = new FrameLayout(this.getActivity());
        ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        frame.setLayoutParams(frameLayoutParams);

        int padding = this.getActivity().getDimensionPixelSize(R.dimen.content_padding);
        frame.setPadding(padding, padding, padding, padding);


        // The selector background gives each row its own pressed feedback.
        Drawable d = ADE.getDrawable(com.zenvozo.carrymap.base.R.drawable.selector_line_button);
        UiUtils.setBackground(d, frame);

        return frame;
    }

    private ImageView createImage(final Action action) {
        final ImageView imageView = new ImageView(this.getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, this.getActivity().getDimensionPixelSize(com.zenvozo.carrymap.base.R.dimen.line_dialog_row_height)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The image ignores touch and focus so taps fall through to the enclosing frame, which
        // holds the listener.
        imageView.setClickable(false);
        imageView.setFocusable(false);
        imageView.setFocusableInTouchMode(false);
        // The image's width is known only after layout, so the drawable is requested here. A
        // LineGridAction first receives the measured width, so its image can be drawn to fit the
        // row. The listener stays registered, so this runs again on each layout pass of the tree.
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (action instanceof LineGridAction) {
                    ((LineGridAction) action).setWidth(imageView.getWidth());
                }
                imageView.setImageDrawable(action.getImage());
            }
        });
        return imageView;
    }

    private void onSetListeners(final ActionHandler actionHandler) {
        for (int i = 0; i < this.buttons.size(); i++) {
            View frame = this.buttons.get(i);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Action action = (Action) v.getTag();
                    // Line actions are performed with a null second argument, unlike ColorDialog,
                    // which passes a color.
                    action.perform(actionHandler, null);
                }
            });
        }
    }

    public void show(Actions buttons, final ActionHandler actionHandler) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = onCreateView(buttons);

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        setMessage(new Message("", ""), alertDialog);
        show(alertDialog);

        // Listeners go on the frames collected by onCreateView, so this has to follow the view
        // creation above.
        onSetListeners(actionHandler);
    }
}
