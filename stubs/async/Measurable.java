package async;

/**
 * Stand-in for a Google Play services API key interface that MediaHolder implements (the library is
 * not served here): getName names the API.
 */
public interface Measurable {
    String getName();
}
