package dk.velberel.bnet.postutils;

/**
 * Adapter whose rows are deleted by a swipe to the start edge and archived by one to the end edge.
 */
public interface IPostTouchHelperAdapter {
    /**
     * position is the adapter position of the swiped row.
     */
    void onItemDelete(int position);

    void onItemArchive(int position);
}
