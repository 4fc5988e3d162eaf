/*
 * Classifies file names and URLs as image, video or audio by their extension, and turns feed
 * attachments into MediaItem objects with download URLs. Both public methods rely on the private
 * extension check. Attachments whose type is Unknown are left out of the result.
 */
package dk.velberel.bnet.utils.MediaUtils

import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.feed.model.MediaItem
import dk.velberel.bnet.feed.model.MediaItem.MediaType

class MediaUtil {

    @JvmField
    val BASE_DOWNLOAD_URL = "https://attachments.example/attachment/"

    private fun pathToMediaType(url: String): MediaType {
        var mediaType = MediaType.Unknown
        val imageExtensionStrings = arrayOf(".jpg", ".jpeg", ".png", ".gif", ".tiff")
        val videoExtensionStrings = arrayOf(".mp4", ".mov", ".mpg", ".mpeg", ".avi")
        val audioExtensionStrings = arrayOf(".wav", ".wave", ".mp3", ".m4a")

        // Everything from the last dot onward is the extension. For example, "photo.JPG" gives
        // ".JPG", which lowercases to ".jpg" and is classed as Image. "clip.mp4?x=1" gives
        // ".mp4?x=1" and stays Unknown.
        val extensionIndex = url.lastIndexOf( "." )
        // no extension at all, so the type cannot be determined
        if ( extensionIndex < 0 ) {
            return mediaType
        }
        val fileExtension = url.substring( extensionIndex )
        val lowercaseFileExtension = fileExtension.toLowerCase()

        // The three lists share no entries, so the order of these checks does not change the
        // result.
        if ( imageExtensionStrings.contains(lowercaseFileExtension)) {
            mediaType = MediaType.Image
        } else if ( videoExtensionStrings.contains(lowercaseFileExtension) ) {
            mediaType = MediaType.Video
        } else if (audioExtensionStrings.contains(lowercaseFileExtension)) {
            mediaType = MediaType.Audio
        }

        return mediaType
    }

    /**
     * The type is taken from Title, while the URLs are built from Id. Input order is kept, and an
     * empty array gives an empty array.
     */
    fun convertAttachmentsToMediaItems(attachments: Array<FeedAttachment>) : Array<MediaItem> {
        val mediaItems = ArrayList<MediaItem>()
        attachments.forEach { attachment ->
            val mediaType = pathToMediaType(attachment.Title);
            // If we don't support the mediaType, we don't add it.
            if ( mediaType != MediaType.Unknown ) {
                val item = MediaItem().apply {
                    // currently both the image-url and thumbnail is the same.
                    this.imageUrl = BASE_DOWNLOAD_URL + attachment.Id
                    this.thumbnailUrl = BASE_DOWNLOAD_URL + attachment.Id
                    this.type = mediaType
                    this.setFileName( attachment.FileName )
                }
                mediaItems.add(item)
            }
        }
        return mediaItems.toTypedArray()
    }

    /**
     * Returns true for any recognised image, video or audio extension, using the same last-dot
     * rule.
     */
    fun isFileMedia(url: String) : Boolean {
        val mediaType = pathToMediaType(url)
        return mediaType != MediaType.Unknown
    }

}
