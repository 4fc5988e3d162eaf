/*
 * Displays one MediaItem in a VideoPictureImageView and decides what a tap opens. bindMediaItem
 * stores the item and the full array and hands the item to the view, and onClick then reads the
 * view's media type and URL. Video, PhotoSound and Audio open VideoActivity with only the matched
 * item, while anything else opens MiniGalleryActivity with the whole list and a start index.
 * bindMediaItem must run before a click, since allItems is lateinit.
 */
package dk.velberel.bnet.feed.dialoggallery

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.activities.MiniGalleryActivity
import dk.velberel.bnet.activities.VideoActivity
import dk.velberel.bnet.api.image.VideoPictureImageView
import dk.velberel.bnet.feed.model.MediaItem

import java.io.Serializable

/**
 * ViewHolder for a media item in the dialog gallery.
 */
class DialogGalleryMediaHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

    private lateinit var allItems: Array<MediaItem>
    private var mediaItem: MediaItem? = null

    // View references
    private var view: VideoPictureImageView = v as VideoPictureImageView

    companion object { const val MEDIA_ITEM_KEY = "MEDIAITEMKEY" }

    /**
     * Returns the first index whose URL equals the given one, comparing thumbnailUrl for Image
     * items and imageUrl for every other type. It falls back to 0 when nothing matches, so both
     * launch paths then open the first item.
     */
    private fun findIndex(url: String?): Int {
        allItems.forEachIndexed { index, mediaItem ->
            val curUrl = if (mediaItem.type == MediaItem.MediaType.Image) mediaItem.thumbnailUrl else mediaItem.imageUrl
            if(url == null && url == curUrl) {
                return index
            } else if(url != null && url == curUrl) {
                return index
            }
        }
        return 0
    }

    /**
     * Map data from the position to the correct views.
     */
    fun bindMediaItem(specificItem: MediaItem, allItems: Array<MediaItem>) {
        this.mediaItem = specificItem
        this.allItems = allItems
        this.view.presentAttachmentMedia(mediaItem)
    }

    /**
     * On click open the video player for playable media, otherwise the mini gallery.
     */
    override fun onClick(v: View?) {
        val intent = Intent(view.context, MiniGalleryActivity::class.java)
        val clickedOnVideo = v is VideoPictureImageView
            if(clickedOnVideo){
                val videoPictImageView = v as VideoPictureImageView
                if(videoPictImageView.mediaType == MediaItem.MediaType.Video
                    || videoPictImageView.mediaType == MediaItem.MediaType.PhotoSound
                    || videoPictImageView.mediaType == MediaItem.MediaType.Audio){
                    val newIntent = Intent(view.context, VideoActivity::class.java)
                    val itemIndex = findIndex(v.imageURL)
                    newIntent.putExtra("item", allItems[itemIndex])
                    view.context.startActivity(newIntent)
                    return
                }
            }
        intent.putExtra("items", allItems.asList() as Serializable)
        if (clickedOnVideo)
            // The index extra is added only when the tapped view is a VideoPictureImageView.
            intent.putExtra("index", findIndex((v as VideoPictureImageView).imageURL))

        view.context.startActivity(intent)
    }

    init {
        v.setOnClickListener(this)
    }

}
