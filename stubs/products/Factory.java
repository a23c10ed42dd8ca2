package products;

/**
 * Stand-in for a library factory interface that MediaHolder implements (the library is not on the
 * classpath): create makes a product.
 */
public interface Factory {
    Product create();
}
