package j4;

/**
 * Stand-in for a media3 loader's error action under the obfuscated name WrappedTarget returns. No
 * members are used.
 */
public final class h_2 {
}
