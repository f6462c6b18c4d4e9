package com.zenvozo.ade.core;

import com.zenvozo.ade.core.message.Message;

/**
 * Outcome of a piece of work: either its data, or a message for the user and/or the exception
 * that stopped it.
 */
public class Result<Data> {

    private final Data data;
    private final Message message;
    private final Exception exception;

    /**
     * A success even when data is null: only a message or an exception makes an error.
     */
    public Result(Data data) {
        this.data = data;
        this.message = null;
        this.exception = null;
    }

    public Result(Message message) {
        this(message, null);
    }

    public Result(Exception exception) {
        this(null, exception);
    }

    /**
     * Data is always null here, so an error result never carries data.
     */
    public Result(Message message, Exception exception) {
        this.data = null;
        this.message = message;
        this.exception = exception;
    }

    public Data getData() {
        return data;
    }

    public Message getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * A null message and a null exception make a valid result, whatever the data.
     */
    public boolean isError() {
        return message != null || exception != null;
    }

    public boolean isValid() {
        return !isError();
    }
}
