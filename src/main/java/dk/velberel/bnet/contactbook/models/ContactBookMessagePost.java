/*
 * Carries one post of a contact book thread: Gson fills the publisher fields, message, publish
 * date and attachment list from their JSON keys, while the fields with no key hold display state
 * set by app code, namely a formatted date string, a translation, a last-message flag and bitmaps.
 * getCustomBitmapList creates its list on first use, so unlike getAttachments it never returns
 * null.
 */
package dk.velberel.bnet.contactbook.models;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.translation.Translated;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactBookMessagePost {

    @SerializedName("PublishedById")
    @Expose
    public Integer publishedById;
    @SerializedName("PublisherName")
    @Expose
    public String publisherName;
    @SerializedName("PublisherIsEmployee")
    @Expose
    public Boolean publisherIsEmployee;
    @SerializedName("PublisherPortrait")
    @Expose
    public String publisherPortrait;

    /**
     * Not tied to a JSON key, so it stays null until setPublishDateString is called;
     * publishDateTime holds the date parsed from "PublishDate".
     */
    public String publishDateString;

    @SerializedName("Message")
    @Expose
    public String message;

    /**
     * Gson parses this into a Date, and the text format it accepts depends on how the Gson
     * instance is configured.
     */
    @SerializedName("PublishDate")
    @Expose
    public Date publishDateTime;


    /**
     * Stays null rather than empty when the JSON has no "Attachments" key; getAttachments and
     * setAttachments read and write it under the JSON name instead of the field name.
     */
    @SerializedName("Attachments")
    @Expose
    public List<ContactBookMessageAttachment> contactBookMessageAttachment = null;


    public Translated translated;
    /**
     * Defaults to false and has no JSON key, so only app code can set it.
     */
    public boolean isLastMessage = false;

    public List<Bitmap> customBitmapList;

    /**
     * No args constructor for use in serialization
     *
     */
    public ContactBookMessagePost() {
    }

    /**
     *
     * @return
     * The attachments
     */

    public List<ContactBookMessageAttachment> getAttachments() {
        return contactBookMessageAttachment;
    }

    public List<Bitmap> getCustomBitmapList() {
        // Lazily creates an empty list so callers can add bitmaps without a null check; later
        // calls return that same list, and after setCustomBitmapList(null) the next call creates a
        // fresh empty one.
        if(customBitmapList == null){
            customBitmapList = new ArrayList<>();
        }
        return customBitmapList;
    }

    /**
     *
     * @return
     * The message
     */
    public String getMessage() {
        return message;
    }

    public String getPublishDateString() {
        return publishDateString;
    }


    public Date getPublishDateTime() {
        return publishDateTime;
    }

    /**
     *
     * @return
     * The publishedById
     */
    public Integer getPublishedById() {
        return publishedById;
    }

    /**
     *
     * @return
     * The publisherIsEmployee
     */
    public Boolean getPublisherIsEmployee() {
        return publisherIsEmployee;
    }

    /**
     *
     * @return
     * The publisherName
     */
    public String getPublisherName() {
        return publisherName;
    }

    /**
     *
     * @return
     * The publisherPortrait
     */
    public String getPublisherPortrait() {
        return publisherPortrait;
    }

    /**
     *
     * @param contactBookMessageAttachment
     * The attachments
     */
    public void setAttachments(List<ContactBookMessageAttachment> contactBookMessageAttachment) {
        this.contactBookMessageAttachment = contactBookMessageAttachment;
    }

    public void setCustomBitmapList(List<Bitmap> customBitmapList) {
        this.customBitmapList = customBitmapList;
    }

    /**
     *
     * @param message
     * The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setPublishDateString(String publishDateString) {
        this.publishDateString = publishDateString;
    }

    public void setPublishDateTime(Date publishDateTime) {
        this.publishDateTime = publishDateTime;
    }

    /**
     *
     * @param publishedById
     * The publishedById
     */
    public void setPublishedById(Integer publishedById) {
        this.publishedById = publishedById;
    }

    /**
     *
     * @param publisherIsEmployee
     * The publisherIsEmployee
     */
    public void setPublisherIsEmployee(Boolean publisherIsEmployee) {
        this.publisherIsEmployee = publisherIsEmployee;
    }

    /**
     *
     * @param publisherName
     * The publisherName
     */
    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    /**
     *
     * @param publisherPortrait
     * The publisherPortrait
     */
    public void setPublisherPortrait(String publisherPortrait) {
        this.publisherPortrait = publisherPortrait;
    }

    /**
     *
     * @param publishedById
     * @param publisherName
     * @param publisherIsEmployee
     * @param publisherPortrait
     * @param message
     * @param contactBookMessageAttachment
     */
    public ContactBookMessagePost(Integer publishedById, String publisherName, Boolean publisherIsEmployee, String publisherPortrait, String message, List<ContactBookMessageAttachment> contactBookMessageAttachment) {
        // publishDateTime, publishDateString, translated and customBitmapList stay null here and
        // isLastMessage stays false, so they must be set afterwards if needed.
        this.publishedById = publishedById;
        this.publisherName = publisherName;
        this.publisherIsEmployee = publisherIsEmployee;
        this.publisherPortrait = publisherPortrait;
        this.message = message;
        this.contactBookMessageAttachment = contactBookMessageAttachment;
    }

}
