package dk.velberel.bnet.sharedmenu;

/**
 * Row that reacts when a swipe or drag starts on it and when it ends.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    /**
     * Called after ItemTouchHelper's own cleanup in clearView, so resets made here stay.
     */
    void onItemClear();
}
