package dk.velberel.bnet.utils;

/**
 * What swiping an item in a list does: nothing, archive it or restore it.
 */
public enum SlideType {
    /**
     * Used for lists whose items do nothing when swiped.
     */
    NONE,
    ARCHIVE,
    RESTORE
}
