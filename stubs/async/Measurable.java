package async;

/**
 * Stand-in for a Google Play services API key interface that MediaHolder implements (internal: the
 * Play services libraries in the build don't expose it): getName names the API.
 */
public interface Measurable {
    String getName();
}
