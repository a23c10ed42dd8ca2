package ib;

import java.util.Map;

/**
 * Stand-in for the Firebase JSON encoder configuration (firebase-encoders-json, in the build
 * through Firebase messaging, keeps it package-private), under the obfuscated name WrappedTarget
 * uses: a/b the object and value encoders, c the fallback encoder, d whether default values are
 * skipped.
 */
public class d_2 {
    public Map a;
    public Map b;
    public Object c;
    public boolean d;
}
