package hc;

/**
 * Stand-in for an obfuscated library function (its library is not on the classpath) that
 * CallbackAdapter calls: g applies it to a value.
 */
public interface e_2 {
    Object g(Object receiver, Object value);
}
