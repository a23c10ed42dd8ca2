package j4;

/**
 * Stand-in for a media3 loadable under the obfuscated name WrappedTarget uses (R8 changed the
 * loader callback it belongs to, see i_2). No members are used.
 */
public interface k_2 {
}
