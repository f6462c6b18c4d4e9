package com.zenvozo.carrymap.sdk.map.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gets the touches of a map view before the map moves. Handlers with a higher value are asked
 * first; the first that answers true takes the touch.
 */
public abstract class GestureHandler implements Comparable<GestureHandler> {

    private static int counter;

    private final int value;
    /**
     * Keeps handlers of the same value apart in sorted sets, in the order they were made.
     */
    private final int order;

    protected GestureHandler(int value) {
        this.value = value;
        // The counter is shared by all handlers. The lock gives handlers made on different threads
        // distinct orders.
        synchronized (GestureHandler.class) {
            this.order = counter++;
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * @return true if the touch was used and must not reach the other handlers or the map.
     */
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    @Override
    public int compareTo(GestureHandler other) {
        if (value != other.value) {
            return Integer.compare(value, other.value);
        }
        // Compares the order reversed, so the earlier of two handlers with the same value compares
        // larger. With A made before B and both of value 5, A.compareTo(B) is positive.
        return Integer.compare(other.order, order);
    }
}
