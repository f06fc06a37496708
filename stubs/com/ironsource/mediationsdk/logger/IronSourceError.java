// Stand-in for IronSource's IronSourceError (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.logger;

/**
 * Holds only a message, while IronSource's class also carries an error code.
 */
public class IronSourceError {
    private final String errorMessage;

    public IronSourceError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
