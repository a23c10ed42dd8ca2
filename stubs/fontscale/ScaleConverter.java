package fontscale;

/**
 * Stand-in for outside library code merged into MiscUtils (the library is not served by any
 * registry): a non-linear font scale table, sp to dp. Only the called members.
 */
public interface ScaleConverter {
    float convert(float sp);
}
