package dk.velberel.bnet.sharedmenu;

/**
 * Adapter that is told when a row has been swiped away.
 */
public interface ItemTouchHelperAdapter {
    /**
     * position is the adapter position, which is -1 (NO_POSITION) if the row has already left the
     * adapter.
     */
    void onItemDismiss(int position);
}
