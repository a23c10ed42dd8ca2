package clients;

/**
 * Stand-in for a Google Play services client builder that MediaHolder creates (the library is not
 * served here). No members are used.
 */
public class ClientBuilder {
}
