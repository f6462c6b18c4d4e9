/*
 * Carries the single reason a map package refused to open, as an enum value callers can branch on
 * and also inside the exception's message.
 */
package com.zenvozo.carrymap.sdk.cmf;

/**
 * 拒绝访问内容包: why a protected map package may not be opened.
 */
public class AccessException extends RuntimeException {
    private static final long serialVersionUID = 7245839572069351446L;

    public enum Reason {
        START_DATE,
        EXPIRED_DATE,
        INVALID_DEVICE_ID,
        INVALID_PASSWORD
    }

    private final Reason reason;

    public AccessException(Reason reason) {
        super("Access denied: " + reason);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
