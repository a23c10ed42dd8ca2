package loading;

/**
 * Stand-in for a library loader that MediaHolder keeps in its source state (the library is not on
 * the classpath). No members are used.
 */
public class Loader {
}
