package com.zenlerix.Model;

/**
 * The status and message every backend reply carries; status 1 means success. Kotlin callers
 * read these both as properties and through the getters.
 */
public class BaseModel {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
