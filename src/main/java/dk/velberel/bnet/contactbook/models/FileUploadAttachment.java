/*
 * Carries one file for upload: its name, its extension and its raw bytes under the JSON key
 * "ImageData", plus the id of the post it belongs to, which the constructor leaves null until
 * setThreadPostId is called.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileUploadAttachment {
    @SerializedName("ThreadPostId")
    @Expose
    public String threadPostId;
    @SerializedName("FileName")
    @Expose
    public String fileName;
    @SerializedName("ImageData")
    @Expose
    public byte[] fileData;
    @SerializedName("FileExtension")
    @Expose
    public String fileExtension;

    public FileUploadAttachment(String fileName, String fileExtension, byte[] imageData) {
        this.fileName = fileName;
        // Stores the caller's array itself, not a copy, so later changes to that array show up in
        // this object.
        this.fileData = imageData;
        this.fileExtension = fileExtension;
    }

    public byte[] getFileData() {
        return fileData;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getThreadPostId() {
        return threadPostId;
    }

    /**
     *
     * @param imageData
     * The imageData
     */
    public void setFileData(byte[] imageData) {
        // The bytes go into fileData but are serialized under "ImageData" whatever the file type.
        this.fileData = imageData;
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
     * @param threadPostId
     * The threadPostId
     */
    public void setThreadPostId(String threadPostId) {
        this.threadPostId = threadPostId;
    }
}
