package parsing;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry). Only the called members.
 */
public enum ParseOptions {
    ALL
}
