package com.zenvozo.web_utils.util.code;

import android.text.TextUtils;

/**
 * Short forms of joins that recur across the code.
 */
public class Reduction {

    private Reduction() {
    }

    /**
     * The parts joined with the separator, e.g. join(".", "roads", "zip") is "roads.zip".
     */
    public static String join(String separator, String... parts) {
        // No parts give an empty string; a single part gets no separator.
        return TextUtils.join(separator, parts);
    }
}
