package link;

/**
 * Stand-in for outside library code merged into LinkSpan (the library is not served by any
 * registry): the type of LinkSpan's second kind of target. Nothing calls that constructor.
 */
public final class ClickTarget {
}
