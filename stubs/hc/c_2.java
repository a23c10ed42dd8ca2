package hc;

/**
 * Stand-in for an obfuscated library type (its library is not on the classpath) that one
 * CallbackAdapter constructor takes. No members are used.
 */
public interface c_2 {
}
