/*
 * Holds one public static array of seven integer identifiers for shared lookup.
 */
package app.ui;

public final class StyleableIds {
    public static final int[] attrIds = {2130903073, 2130903346, 2130903488, 2130903489, 2130903490, 2130903491, 2130903492};
}
