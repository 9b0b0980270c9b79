/* Stand-in for the google-inapp-billing library (games.moisoni.google_iab, not served by Maven Central): whether a product is owned. */
package games.moisoni.google_iab.enums;

public enum PurchasedResult {
    YES,
    NO,
    PURCHASED_PRODUCTS_NOT_FETCHED_YET
}
