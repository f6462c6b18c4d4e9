package com.zenvozo.web_utils.exception;

import java.io.IOException;

/**
 * The service was reached but did not give a usable answer to the request.
 */
public class RequestException extends IOException {

    /**
     * Unlike ConnectionException, here the service did answer, but unusably.
     */
    public RequestException() {
        super();
    }

    public RequestException(String message) {
        super(message);
    }
}
