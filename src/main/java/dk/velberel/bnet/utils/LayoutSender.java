package dk.velberel.bnet.utils;

/**
 * Told when the layout of a LayoutListener view changes.
 */
public interface LayoutSender {
    void onLayoutChange();
}
