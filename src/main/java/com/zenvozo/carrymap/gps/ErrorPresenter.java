package com.zenvozo.carrymap.gps;

import android.content.Context;
import android.widget.Toast;

import com.zenvozo.carrymap.base.R;

/**
 * Shows the error carried by a {@link Result} to the user.
 */
public class ErrorPresenter {

    private final Context context;

    public ErrorPresenter(Context context) {
        this.context = context;
    }

    /**
     * @return true if the result held an error and it was shown; false for a plain fix.
     */
    public boolean tryPresentError(Result result) {
        // A null result or one without an error shows nothing.
        if (result == null || !result.isError()) {
            return false;
        }
        // Without a context nothing is shown, but true is still returned so the caller treats the
        // error as handled.
        if (context != null) {
            int message;
            switch (result.getError()) {
                case PERMISSION_DENIED:
                case PROVIDERS_DISABLED:
                    message = R.string.msg_gps_settings;
                    break;
                // Every other error shows the connection-lost message.
                default:
                    message = R.string.msg_bad_elf_connection_lost;
                    break;
            }
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return true;
    }
}
