/*
 * Shows an array of MediaItem values in a RecyclerView, with one VideoPictureImageView per item
 * that is created in code rather than inflated. Each bind gives the holder both its own item and
 * the whole array, which the holder keeps for its click handling.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.api.image.VideoPictureImageView
import dk.velberel.bnet.feed.model.MediaItem

/**
 * Adapter for media items.
 */
class DialogGalleryAdapter(private val mediaItems: Array<MediaItem>) :
    RecyclerView.Adapter<DialogGalleryMediaHolder>() {

    override fun getItemCount(): Int = mediaItems.size

    override fun onBindViewHolder(holder: DialogGalleryMediaHolder, position: Int) {
        val mediaItem = mediaItems[position] // get the item from the incoming position.

        holder.bindMediaItem(mediaItem, mediaItems) // map data.
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogGalleryMediaHolder {
        // Both dimensions use MATCH_PARENT so each page takes the scroller's full size.
        val scaleImageView: RelativeLayout = VideoPictureImageView(parent.context)
        scaleImageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return DialogGalleryMediaHolder(scaleImageView)
    }
}
