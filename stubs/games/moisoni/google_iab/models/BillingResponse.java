/* Stand-in for the google-inapp-billing library (games.moisoni.google_iab, not served by Maven Central): a billing error report. */
package games.moisoni.google_iab.models;

import games.moisoni.google_iab.enums.ErrorType;

public class BillingResponse {
    private final ErrorType errorType;

    public BillingResponse(ErrorType errorType, String debugMessage) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
