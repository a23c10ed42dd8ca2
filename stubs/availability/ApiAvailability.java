package availability;

/**
 * Stand-in for Google Play services' API availability checker (not served here): the shared
 * instance.
 */
public final class ApiAvailability {
    public static final ApiAvailability INSTANCE = new ApiAvailability();

    private ApiAvailability() {
    }
}
