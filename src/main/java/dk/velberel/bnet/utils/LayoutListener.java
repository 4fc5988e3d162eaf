package dk.velberel.bnet.utils;

/**
 * A view that can tell a LayoutSender when its layout changes.
 */
public interface LayoutListener {
    void setLayoutSender(LayoutSender sender);
}
