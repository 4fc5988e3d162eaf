/*
 * Describes one media attachment such as an image, video or audio clip. Its JSON fields are named
 * by the SerializedName annotations, and two flags with no annotation track selection and whether
 * the item is local. Title and FileName are inherited and read or written here through accessors.
 * Two values are derived: a file name is invented when none is set, and the title can be prefixed
 * with a formatted date.
 */
package dk.velberel.bnet.feed.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MediaItem extends BaseAttachment implements Serializable {

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    @SerializedName("Type") public MediaType type;

    @SerializedName("ImageUrl") public String imageUrl;

    @SerializedName("ThumbnailUrl") public String thumbnailUrl;

    @SerializedName("Description") public String description;

    @SerializedName("FileSize") public long fileSize;

    @SerializedName("UploadDate") public Date uploadDate;

    /**
     * Both flags start false.
     */
    public boolean selected = false;
    public boolean isLocal = false;

    public MediaItem() {

    }

    /**
     * With no file name set, returns a random UUID plus .jpg; the result is not stored, so each
     * call returns a different name, whatever the media type.
     */
    public String getFileName() {
        if (FileName != null) {
            return FileName;
        }
        return UUID.randomUUID().toString() + ".jpg";
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTitle() {
        return Title;
    }

    /**
     * Builds dd-MM-yyyy, an underscore and the title, using the upload date or the current date
     * when none is set; a null Title is appended as the text null.
     */
    public String getTitleWithPrefix() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String date = getUploadDate() != null ? sdf.format(getUploadDate()) : sdf.format(new Date());

        return date + "_" + Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public enum Size {
        THUMBNAIL,
        FULL
    }

    public enum MediaType {
        Image,
        Video,
        Audio,
        PhotoSound,
        Unknown
    }
}
