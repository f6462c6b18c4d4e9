package com.zenvozo.web_utils.json;

/**
 * Marks a class as data read from a service's JSON answer (by Gson, through its field
 * annotations).
 */
public interface JData {
}
