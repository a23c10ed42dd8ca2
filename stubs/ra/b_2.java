package ra;

/**
 * Stand-in for an obfuscated pointer event type that WrappedTarget passes on. No members are used.
 */
public class b_2 {
}
