package t8;

/**
 * Stand-in for an obfuscated class of the Picasso image library (its Picasso instance) that
 * R8 merged into the app; only KifuStats' unused Picasso-Stats constructor and toStats() refer to
 * it. Only the member they touch: r, the memory cache (a com.squareup.picasso.LruCache). Picasso 2.8
 * is on the classpath, but Picasso's cache field is package-private, so the app can't reach it.
 */
public class o2_2 {
    public Object r;
}
