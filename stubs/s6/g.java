package s6;

/**
 * Stand-in for the Google Play Licensing library's application error codes (the library is not
 * served here), under the obfuscated name CallbackAdapter uses.
 */
public enum g {
    INVALID_PACKAGE_NAME,
    NON_MATCHING_UID,
    NOT_MARKET_MANAGED,
    CHECK_IN_PROGRESS,
    INVALID_PUBLIC_KEY,
    MISSING_PERMISSION
}
