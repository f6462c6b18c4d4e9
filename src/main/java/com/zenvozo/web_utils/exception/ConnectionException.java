package com.zenvozo.web_utils.exception;

import java.io.IOException;

/**
 * The service could not be reached (no network, host down, no answer).
 */
public class ConnectionException extends IOException {

    /**
     * An IOException, so callers catching IOException catch this too.
     */
    public ConnectionException() {
        super();
    }

    public ConnectionException(String message) {
        super(message);
    }
}
