package results;

/**
 * Stand-in for a Google Play services result holder that MediaHolder creates (the library is not
 * served here). No members are used.
 */
public class ResultHolder {
}
