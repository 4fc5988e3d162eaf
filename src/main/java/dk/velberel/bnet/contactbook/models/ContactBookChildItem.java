package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model for one child entry in the contact book list. Each field maps to the JSON key named
 * in its SerializedName, so renaming a field is safe but changing the key string breaks parsing.
 */
public class ContactBookChildItem {
    /**
     * Boxed types are used so a key missing from the JSON leaves the field null instead of a
     * default like 0 or false; callers must null-check before unboxing.
     */
    @SerializedName("ObjectId")
    @Expose
    public Integer objectId;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("PortraitUrl")
    @Expose
    public String portraitUrl;
    /**
     * Null when the key is absent, so an unboxing check such as "if (item.hasUnreadMessage)"
     * throws.
     */
    @SerializedName("HasUnreadMessage")
    @Expose
    public Boolean hasUnreadMessage;
    @SerializedName("LastMessage")
    @Expose
    public String lastMessage;
    /**
     * Parsed by whatever date format the Gson instance is configured with; a mismatch fails the
     * whole parse.
     */
    @SerializedName("LastMessageDate")
    @Expose
    public Date lastMessageDate;

    /**
     * No args constructor for use in serialization
     *
     */
    public ContactBookChildItem() {
    }

    /**
     *
     * @return
     * The hasUnreadMessage
     */
    public Boolean getHasUnreadMessage() {
        return hasUnreadMessage;
    }

    /**
     *
     * @return
     * The lastMessage
     */
    public String getLastMessage() {
        return lastMessage;
    }

    /**
     *
     * @return
     * The lastMessageDate
     */
    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return
     * The objectId
     */
    public Integer getObjectId() {
        return objectId;
    }

    /**
     *
     * @return
     * The portraitUrl
     */
    public String getPortraitUrl() {
        return portraitUrl;
    }

    /**
     *
     * @param hasUnreadMessage
     * The hasUnreadMessage
     */
    public void setHasUnreadMessage(Boolean hasUnreadMessage) {
        this.hasUnreadMessage = hasUnreadMessage;
    }

    /**
     *
     * @param lastMessage
     * The lastMessage
     */
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     *
     * @param lastMessageDate
     * The lastMessageDate
     */
    public void setLastMessageDate(Date lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     *
     * @param objectId
     * The objectId
     */
    public void setObjectId(Integer objectId) {
        this.objectId = objectId;
    }

    /**
     *
     * @param portraitUrl
     * The portraitUrl
     */
    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    /**
     *
     * @param objectId
     * @param name
     * @param portraitUrl
     * @param hasUnreadMessage
     * @param lastMessage
     * @param lastMessageDate
     */
    public ContactBookChildItem(Integer objectId, String name, String portraitUrl, Boolean hasUnreadMessage, String lastMessage, Date lastMessageDate) {
        this.objectId = objectId;
        this.name = name;
        this.portraitUrl = portraitUrl;
        this.hasUnreadMessage = hasUnreadMessage;
        this.lastMessage = lastMessage;
        this.lastMessageDate = lastMessageDate;
    }

}
