package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one file attached to a contact book post.
 */
public class ContactBookMessageAttachment {
    @SerializedName("Id")
    @Expose
    public String id;
    /**
     * Primitive int, so a missing key reads as 0 rather than null.
     */
    @SerializedName("FileObjectId")
    @Expose
    public int fileObjectId;
    @SerializedName("FileName")
    @Expose
    public String fileName;
    @SerializedName("FileExtension")
    @Expose
    public String fileExtension;
    /**
     * Also reads as 0 when absent, so attachments without an order compare as equal.
     */
    @SerializedName("SortOrder")
    @Expose
    public int sortOrder;
    /**
     * Has no SerializedName or Expose, so it is never filled from the JSON and only holds a value
     * set locally through the full constructor.
     */
    public String filePath;

    /**
     * No args constructor for use in serialization
     *
     */
    public ContactBookMessageAttachment() {
    }

    /**
     *
     * @return
     * The fileExtension
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     *
     * @return
     * The fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     *
     * @return
     * The fileObjectId
     */
    public int getFileObjectId() {
        return fileObjectId;
    }

    /**
     * Null unless the full constructor set it; there is no setter.
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @return
     * The sortOrder
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     *
     * @param fileExtension
     * The fileExtension
     */
    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    /**
     *
     * @param fileName
     * The fileName
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     *
     * @param fileObjectId
     * The fileObjectId
     */
    public void setFileObjectId(int fileObjectId) {
        this.fileObjectId = fileObjectId;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @param sortOrder
     * The sortOrder
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     *
     * @param id
     * @param fileObjectId
     * @param fileName
     * @param fileExtension
     * @param sortOrder
     * @param filePath
     */
    public ContactBookMessageAttachment(String id, int fileObjectId, String fileName, String fileExtension, int sortOrder, String filePath) {
        this.id = id;
        this.fileObjectId = fileObjectId;
        this.fileName = fileName;
        this.fileExtension = fileExtension;
        this.sortOrder = sortOrder;
        this.filePath = filePath;
    }
}
