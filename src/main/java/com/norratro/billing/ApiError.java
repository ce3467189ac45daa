package com.norratro.billing;

/**
 * A class to represent an error of API call.
 */
public class ApiError {
    /**
     * Both fields are final and set only in the constructor, so an error never changes after it is
     * built.
     */
    private final int code;
    private final String message;
    
    /**
     * Constructs a new error.
     *
     * @param code The error code.
     * @param message The message of the error.
     */
    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
    
    /** Gets the error code. */
    public int getCode() {
        return code;
    }
    
    /** Gets the message of the error. */
    public String getMessage() {
        return message;
    }
}
