package renderers;

/**
 * Stand-in for a library renderer that MediaHolder keeps in its source state (the library is not
 * on the classpath). No members are used.
 */
public class Renderer {
}
