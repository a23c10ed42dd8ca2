package billing;

/**
 * Stand-in for Google Play services' client telemetry options that one MediaHolder constructor
 * takes (the library is not served here). No members are used.
 */
public class PurchaseExtras {
}
