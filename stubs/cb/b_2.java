package cb;

/**
 * Stand-in for Crashlytics' settings object (Crashlytics is not served here), under the
 * obfuscated name CallbackAdapter uses. No members are used.
 */
public class b_2 {
}
