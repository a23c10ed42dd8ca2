package products;

/**
 * Stand-in for a library product that MediaHolder creates (the library is not on the classpath).
 */
public interface Product {
}
