package com.zenvozo.carrymap.controls.core.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.carrymap.controls.core.security.model.Password;
import com.zenvozo.carrymap.sdk.Native;

/**
 * Keeps the passwords of protected maps per file uid, and the id of this device that protected
 * maps are bound to. A stored password is handed back only for the file version it was entered
 * for; the engine still decides whether it opens the map.
 */
public class SecurityManager {

    /**
     * Per file uid: the uid key holds the text, uid + ":time" the modification time, uid + ":kind"
     * the kind.
     */
    private static final String PREFERENCES = "map_passwords";
    private static final String SUFFIX_TIME = ":time";
    private static final String SUFFIX_KIND = ":kind";

    /** Id of this device as the engine computes it. */
    public static class DeviceID {
        private final String label;

        DeviceID(String label) {
            // Null from the engine becomes an empty label.
            this.label = label == null ? "" : label;
        }

        public String getLabel() {
            return label;
        }
    }

    private SharedPreferences getPreferences() {
        return ADE.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public DeviceID getDeviceID() {
        return new DeviceID(Native.ComputeDeviceId());
    }

    /**
     * The password stored for the file, or an empty one when none is stored or it was entered for
     * another modification time.
     */
    public Password getPassword(String uid, long modifyTime) {
        SharedPreferences preferences = getPreferences();
        String value = preferences.getString(uid, null);
        Password.Kind kind = Password.Kind.CMF;
        try {
            // A missing or unknown stored kind leaves CMF.
            kind = Password.Kind.valueOf(preferences.getString(uid + SUFFIX_KIND, kind.name()));
        } catch (IllegalArgumentException ignored) {
        }
        // A stored password whose time differs from the one asked for yields an empty password,
        // still of the stored kind.
        if (value == null || preferences.getLong(uid + SUFFIX_TIME, Long.MIN_VALUE) != modifyTime) {
            return new Password(kind, "", modifyTime);
        }
        return new Password(kind, value, modifyTime);
    }

    /** Stores the password of the file; null forgets it. */
    public void putPassword(String uid, Password password) {
        SharedPreferences.Editor editor = getPreferences().edit();
        if (password == null) {
            editor.remove(uid).remove(uid + SUFFIX_TIME).remove(uid + SUFFIX_KIND);
        } else {
            // The text is what toString returns, never null.
            editor.putString(uid, password.toString())
                    .putLong(uid + SUFFIX_TIME, password.getModifyTime())
                    .putString(uid + SUFFIX_KIND, password.getKind().name());
        }
        // apply writes to disk later but updates the preferences in memory at once, so a following
        // getPassword already sees the change.
        editor.apply();
    }
}
