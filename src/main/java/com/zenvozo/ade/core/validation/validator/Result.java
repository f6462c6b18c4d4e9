package com.zenvozo.ade.core.validation.validator;

import com.zenvozo.ade.core.message.Message;

/**
 * Outcome of a validation: valid, or invalid with an optional message that tells the user why.
 */
public class Result {

    /**
     * Valid results carry nothing, so one instance serves all; invalid ones are new each time, so
     * compare with isValid, not ==.
     */
    private static final Result VALID = new Result(true, null);

    private final boolean valid;
    private final Message message;

    private Result(boolean valid, Message message) {
        this.valid = valid;
        this.message = message;
    }

    public static Result valid() {
        return VALID;
    }

    public static Result invalid() {
        return new Result(false, null);
    }

    public static Result invalid(Message message) {
        return new Result(false, message);
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Why the value is invalid; null for a valid value or when no reason was given.
     */
    public Message getMessage() {
        return message;
    }
}
