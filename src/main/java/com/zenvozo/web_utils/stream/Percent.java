package com.zenvozo.web_utils.stream;

import android.content.Context;

import com.zenvozo.ade.R;

import java.io.Serializable;

/**
 * How much of a transfer is done: the amount so far out of the total (total 0 or less when
 * unknown).
 */
public class Percent implements Serializable {

    private final long current;
    private final long total;

    public Percent(long current, long total) {
        this.current = current;
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public long getTotal() {
        return total;
    }

    /**
     * Whole percent done, 0 to 100; 0 while the total is unknown.
     */
    public int getValue() {
        if (total <= 0) {
            return 0;
        }
        // Multiplies before dividing to keep whole percents, e.g. 42 of 100 gives 42; clamped when
        // current passes total.
        return (int) Math.min(100, Math.max(0, current * 100 / total));
    }

    /**
     * The share done as shown to the user, e.g. "42%"; the zero_percent text while nothing is
     * known to be done.
     */
    public String toString(Context context) {
        int value = getValue();
        // Under one percent also comes out as 0 and shows the zero_percent text.
        return value == 0 ? context.getString(R.string.zero_percent) : value + "%";
    }

    @Override
    public String toString() {
        return getValue() + "%";
    }
}
