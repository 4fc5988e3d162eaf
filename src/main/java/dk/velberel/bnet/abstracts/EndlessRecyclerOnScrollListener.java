package dk.velberel.bnet.abstracts;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.views.EmptyRecyclerView;

/**
 * Paging listener for a RecyclerView driven by a LinearLayoutManager; subclasses get onLoadMore
 * with the next page number once the list nears its end.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "EndlessRecyclerOnScrollListener";
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    public int visibleThreshold = 5;
    // The current offset index of data you have loaded
    public int current_page = 1;
    // The total number of items in the dataset after the last load
    public int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    public boolean loading = true;

    public int firstVisibleItem, visibleItemCount, totalItemCount;

    public LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener (LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public EndlessRecyclerOnScrollListener (LinearLayoutManager linearLayoutManager, int visibleThreshold) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * Returns the page that was loaded last.
     * @return current page.
     */
    public int getCurrentPage() {
        return current_page;
    }

    /**
     * Resets paging back to the first page.
     */
    public void resetCurrentPage() {
        // previousTotal must be reset too, otherwise a shorter reloaded list would never clear the
        // loading flag.
        current_page = 1;
        previousTotal = 0;
    }

    public void goToPage( int page ) {
        current_page = page;
    }

    @Override
    public void onScrolled (final RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScrollChange(dx, dy);

        // Child count of the RecyclerView stands in for the number of visible rows, so the
        // threshold check depends on the adapter attaching only on-screen views.
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // A pending load counts as finished only when the item count grows; if a page returns no
        // items, loading stays true and no further page is requested.
        if ( loading ) {
            if ( totalItemCount > previousTotal ) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example with threshold 5: 40 items, 8 visible, first visible 27 gives 32 <= 32, so the
        // next page is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;

            onLoadMore( current_page );

            // Set after onLoadMore so a second scroll event cannot request the same page twice
            // before items arrive.
            loading = true;
        }
    }

    /**
     * Scrolls to position while maintaining a buffer of 20 px's above.
     * @param recyclerView
     * @param position
     */
    public void smoothScrollToPosition( EmptyRecyclerView recyclerView, int position ){
        /* Make sure we scroll above the selected position */
        recyclerView.scrollToPosition(position);
        // The plain scroll brings the row into range first; the offset call then places it 20 px
        // below the top.
        mLinearLayoutManager.scrollToPositionWithOffset(position, 20);
    }

    /**
     * This call will be called on every scroll so use it with caution.
     * @param dx delta scroll x
     * @param dy delta scroll y
     */
    public abstract void onScrollChange (int dx, int dy);

    /**
     * When scrolled to the end, load the page 'page'.
     * @param page Page to load next.
     */
    public abstract void onLoadMore( int page );
}
