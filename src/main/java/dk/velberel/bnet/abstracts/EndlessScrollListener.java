package dk.velberel.bnet.abstracts;

import android.widget.AbsListView;

/**
 * Abstract scroll listener for endlessly loading paged data into a list.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	// The minimum amount of items to have below your current scroll position
	// before loading more.
	public int visibleThreshold = 5;
	// The current offset index of data you have loaded
	public int currentPage = 0;
	// The total number of items in the dataset after the last load
	public int previousTotalItemCount = 0;
	// True if we are still waiting for the last set of data to load.
	public boolean loading = true;
	// Sets the starting page index
	public int startingPageIndex = 0;

	/**
	 * Tracks the last reported first visible position so onScrollChange fires only when it
	 * changes, not on every scroll callback.
	 */
	public int lastVisibileItem = 0;

	public EndlessScrollListener() {
	}

	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	/**
	 * currentPage starts at startPage and is also the value restored when the list shrinks.
	 */
	public EndlessScrollListener(int visibleThreshold, int startPage) {
		this.visibleThreshold = visibleThreshold;
		this.startingPageIndex = startPage;
		this.currentPage = startPage;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		if ( lastVisibileItem != firstVisibleItem ) {
			// Direction is up when the first visible position moved to a smaller index.
			onScrollChange( lastVisibileItem > firstVisibleItem, firstVisibleItem );
			lastVisibileItem = firstVisibleItem;
		}

		// If the total item count has shrunk, assume the list is invalidated
		// and should be reset back to initial state
		if (totalItemCount < previousTotalItemCount) {
			this.currentPage = this.startingPageIndex;
			this.previousTotalItemCount = totalItemCount;
			// Only an empty list re-arms loading here; a shrunk but non-empty list keeps its
			// current loading state.
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}

		// If it's still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the
		// current page
		if (loading && (totalItemCount > previousTotalItemCount)) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			// currentPage counts completed loads, so the request below asks for currentPage + 1.
			currentPage++;
		}

		// If it isn't currently loading, we check to see if we have breached
		// the visibleThreshold
		// and need to reload more
		if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			// The subclass decides whether to wait for data: returning false leaves loading off,
			// so the request may repeat on the next scroll event.
			loading = onLoadMore(currentPage + 1, totalItemCount);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * While scrolling these fields will be updated continuously!
	 * @param up if the scroll direction is now up.
	 * @param visibleItem when returning the item that is now the top item.
	 */
	public abstract void onScrollChange( boolean up, int visibleItem );

	/**
	 * Template for loading more data for endless loading lists.
	 *
	 * @param page
	 *            Current page allows the service to query based a data offset
	 *            for instance.
	 * @param totalItemsCount
	 *            Current total items count in the adapter.
	 * @return True if you want this method to continue refreshing, false if you
	 *         want to stop refreshing
	 */
	public abstract boolean onLoadMore(int page, int totalItemsCount);
}
