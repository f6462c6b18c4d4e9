package com.zenvozo.ade.ui.view.list.vertical;

import android.content.Context;
import android.util.AttributeSet;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeTouchListener;

import java.lang.reflect.Field;

/**
 * The vertical list of the screens: a list view with drag and drop and swipe to dismiss.
 */
public class ListView extends DynamicListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The touch listener that swipe to dismiss installed, so swiping can be switched off and on;
     * null until enableSwipeToDismiss was called. The list keeps it in a private field.
     */
    public SwipeTouchListener getSwipeTouchListener() {
        try {
            // The field is looked up by name in the library class. If it is not there, null comes
            // back, as when swiping was never enabled.
            Field field = DynamicListView.class.getDeclaredField("mSwipeTouchListener");
            field.setAccessible(true);
            return (SwipeTouchListener) field.get(this);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
