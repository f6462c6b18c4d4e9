package com.zenvozo.carrymap.base.core.manager.explorer.gallery.response;

import java.io.Serializable;

/**
 * Answer of the gallery server: the data asked for, or the error text the server gave.
 */
public class ResponseData<T> implements Serializable {

    private static final long serialVersionUID = 7953400436962470914L;

    private T data;
    private String error;

    /**
     * Both values may be null. Nothing here makes sure only one of them is set.
     */
    public ResponseData(T data, String error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    /** Error text of the server; null or empty when there was none. */
    public String getError() {
        return error;
    }
}
