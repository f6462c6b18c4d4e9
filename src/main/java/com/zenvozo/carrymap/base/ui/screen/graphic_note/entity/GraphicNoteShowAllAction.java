/*
 * Defines a menu action with a fixed icon and label that, when performed, forwards the selected
 * item to the handler's onGraphicNoteShowAll.
 */
package com.zenvozo.carrymap.base.ui.screen.graphic_note.entity;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.base.R;
import com.zenvozo.carrymap.base.core.SimpleIconName;
import com.zenvozo.carrymap.controls.core.action.Action;
import com.zenvozo.carrymap.controls.core.action.ActionHandler;

public class GraphicNoteShowAllAction extends Action {

    public GraphicNoteShowAllAction() {
        super(SimpleIconName.img_menu_action_layer_properties.action(), ADE.getString(R.string.graphic_notes_show_all));
    }

    /**
     * The handler passed in must implement Handler, or this cast throws ClassCastException.
     */
    @Override
    protected void onPerform(ActionHandler handler, Object item) {
        ((Handler) handler).onGraphicNoteShowAll(item);
    }

    public interface Handler<Type> extends ActionHandler {
        void onGraphicNoteShowAll(Type edit);
    }
}
