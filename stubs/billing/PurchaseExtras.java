package billing;

/**
 * Stand-in for Google Play services' client telemetry options that one MediaHolder constructor
 * takes (play-services-base 17.0.0, in the build, has no such class). No members are used.
 */
public class PurchaseExtras {
}
