package t9;

/**
 * Stand-in for an obfuscated library function interface that CallbackAdapter implements (its
 * library is not on the classpath): b maps a value.
 */
public interface a_2 {
    Object b(Object value);
}
