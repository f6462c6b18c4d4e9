package com.zenvozo.ade.core.validation.validator;

/**
 * Checks a value, typically text the user typed, before it is used.
 */
public interface Validator<T> {

    /**
     * An invalid value is reported through the Result, with an optional message for the user.
     */
    Result validate(T value);
}
