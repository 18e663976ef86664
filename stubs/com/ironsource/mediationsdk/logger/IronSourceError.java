// Stand-in for IronSource's IronSourceError (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.logger;

/**
 * Unlike IronSource's class, this one has no getErrorCode or getErrorMessage, so only toString
 * shows the code and message.
 */
public class IronSourceError {
    private final int code;
    private final String message;

    public IronSourceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "errorCode:" + code + ", errorMessage:" + message;
    }
}
