package com.zenvozo.carrymap.sdk.geodatabase.row.metadata;

import java.util.Calendar;

/**
 * 保护选项 of a map package: which protections are on, and its start and expiry dates.
 */
public class ProtectionOptions {
    /**
     * Bits of the protection flags.
     */
    public static final int PASSWORD = 1;
    public static final int DEVICE_ID = 2;
    public static final int START_DATE = 4;
    public static final int EXPIRE_DATE = 8;

    private final int flags;
    private final Calendar startDate;
    private final Calendar expireDate;

    public ProtectionOptions(int flags, Calendar startDate, Calendar expireDate) {
        this.flags = flags;
        this.startDate = startDate;
        this.expireDate = expireDate;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isProtectedByPassword() {
        return (flags & PASSWORD) != 0;
    }

    public boolean isProtectedByDeviceId() {
        return (flags & DEVICE_ID) != 0;
    }

    public boolean isProtectedByStartDate() {
        return (flags & START_DATE) != 0;
    }

    public boolean isProtectedByExpireDate() {
        return (flags & EXPIRE_DATE) != 0;
    }

    /**
     * Milliseconds of the start date, null when the package has none. A start date that is on
     * but unreadable is the latest time, so the package never starts.
     */
    public Long getStartDate() {
        if (!isProtectedByStartDate()) {
            return null;
        }
        return startDate != null ? startDate.getTimeInMillis() : Long.MAX_VALUE;
    }

    /**
     * Milliseconds of the expiry date, null when the package has none. An expiry that is on but
     * unreadable is the earliest time, so the package counts as expired.
     */
    public Long getExpireDate() {
        if (!isProtectedByExpireDate()) {
            return null;
        }
        return expireDate != null ? expireDate.getTimeInMillis() : Long.MIN_VALUE;
    }
}
