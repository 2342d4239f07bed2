// Stand-in for the V364 SDK (not served here): thrown when the SDK has no Android context.
package com.valmerel.v364coresdk;

public class ContextException extends RuntimeException {
    public ContextException(String message) {
        super(message);
    }
}
