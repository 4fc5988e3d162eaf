package dk.velberel.bnet.feed.dialoggallery

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import dk.velberel.bnet.R
import dk.velberel.bnet.feed.model.MediaItem

/**
 * View showing media items in a horizontally snapping list with a page counter.
 */
class DialogGalleryView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    // Gallery components
    private var mediaScroller: RecyclerView
    private lateinit var galleryAdapter: DialogGalleryAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var pageCount: TextView

    /**
     * Update a TextView displaying the current page / number of pages..
     */
    private fun updatePageLabel(currentPage: Int, totalPages: Int) {
        pageCount.text = "${currentPage}/${totalPages}"
    }

    init {

        // Inflate
        LinearLayout.inflate(context, R.layout.dialog_gallery, this)

        // Bind gallery components.
        mediaScroller = findViewById(R.id.media_pager)
        // Horizontal and not reversed, so position 0 is the leftmost page.
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        mediaScroller.layoutManager = linearLayoutManager
        pageCount = findViewById(R.id.page_count)

        // Create snap helper.
        val snapHelper: SnapHelper = LinearSnapHelper()
        // Snapping lets each scroll settle on one item, which the idle check relies on to count
        // pages.
        snapHelper.attachToRecyclerView(mediaScroller)
    }

    /**
     * Attach media items to the adapter and update corresponding views.
     */
    fun addMediaItems(mediaItems: Array<MediaItem>) {

        this.galleryAdapter = DialogGalleryAdapter(mediaItems)
        mediaScroller.adapter = this.galleryAdapter
        // Every call adds another scroll listener, so calling this repeatedly stacks listeners
        // that each update the label.
        this.galleryAdapter.notifyDataSetChanged()

        // Update the page indication label.
        mediaScroller.addOnScrollListener(object: RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // If new snap stop is reached.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Positions are zero-based while the label is one-based: position 2 of 5 shows
                    // "3/5".
                    val firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition()+1
                    // If no item is visible the position is -1, giving a label of "0/N".
                    updatePageLabel(firstItemPosition, mediaItems.size) // update page.
                }
            }
        })

        // Update the page indication label.
        updatePageLabel(1, mediaItems.size)
    }
}
