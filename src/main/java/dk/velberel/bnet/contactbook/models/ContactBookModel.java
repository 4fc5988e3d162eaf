/*
 * Holds one child's contact book as read from JSON: the child's id and name, the list of posts and
 * the views of the latest comment, plus a display string for viewers that has no JSON key. Gson
 * builds it through the no-args constructor. clearViewsOfLatestComment empties the views list in
 * place, so anyone holding the list from getViewsOfLatestComment sees it empty too.
 */
package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactBookModel {
    /**
     * An int, so it reads as 0 when the "ChildObjectId" key is absent, while the list fields stay
     * null.
     */
    @SerializedName("ChildObjectId")
    @Expose
    public int childObjectId;
    @SerializedName("ChildName")
    @Expose
    public String childName;

    @SerializedName("Posts")
    @Expose
    public List<ContactBookMessagePost> contactBookMessagePosts = null;

    @SerializedName("ViewsOfLatestComment")
    @Expose
    public List<ViewsOfLatestComment> viewsOfLatestComment = null;



    /**
     * Capitalized and without a JSON key, it stays null until setViewersOfLatestMessageString is
     * called.
     */
    public String ViewersOfLatestMessageString;

    /**
     * No args constructor for use in serialization
     *
     */
    public ContactBookModel() {
    }

    public void clearViewsOfLatestComment(){
        // The check covers a missing "ViewsOfLatestComment" key, which leaves the field null; a
        // non-null list is emptied rather than replaced, and an unmodifiable list would throw
        // UnsupportedOperationException.
        if (viewsOfLatestComment != null)
            viewsOfLatestComment.clear();
    }

    /**
     *
     * @return
     * The childName
     */
    public String getChildName() {
        return childName;
    }

    /**
     *
     * @return
     * The childObjectId
     */
    public int getChildObjectId() {
        return childObjectId;
    }

    /**
     *
     * @return
     * The contactBookMessagePosts
     */
    public List<ContactBookMessagePost> getContactBookMessagePosts() {
        return contactBookMessagePosts;
    }

    public String getViewersOfLatestMessageString() {
        return ViewersOfLatestMessageString;
    }

    /**
     *
     * @return
     * The viewsOfLatestComment
     */
    public List<ViewsOfLatestComment> getViewsOfLatestComment() {
        return viewsOfLatestComment;
    }

    /**
     *
     * @param childName
     * The childName
     */
    public void setChildName(String childName) {
        this.childName = childName;
    }

    /**
     *
     * @param childObjectId
     * The childObjectId
     */
    public void setChildObjectId(int childObjectId) {
        this.childObjectId = childObjectId;
    }

    /**
     *
     * @param contactBookMessagePosts
     * The contactBookMessagePosts
     */
    public void setContactBookMessagePosts(List<ContactBookMessagePost> contactBookMessagePosts) {
        this.contactBookMessagePosts = contactBookMessagePosts;
    }

    public void setViewersOfLatestMessageString(String viewersOfLatestMessageString) {
        // No this. is needed because the field name differs from the parameter in the case of its
        // first letter.
        ViewersOfLatestMessageString = viewersOfLatestMessageString;
    }

    /**
     *
     * @param viewsOfLatestComment
     * The viewsOfLatestComment
     */
    public void setViewsOfLatestComment(List<ViewsOfLatestComment> viewsOfLatestComment) {
        this.viewsOfLatestComment = viewsOfLatestComment;
    }

    /**
     *
     * @param childObjectId
     * @param childName
     * @param contactBookMessagePosts
     * @param viewsOfLatestComment
     */
    public ContactBookModel(int childObjectId, String childName, List<ContactBookMessagePost> contactBookMessagePosts, List<ViewsOfLatestComment> viewsOfLatestComment) {
        this.childObjectId = childObjectId;
        this.childName = childName;
        this.contactBookMessagePosts = contactBookMessagePosts;
        this.viewsOfLatestComment = viewsOfLatestComment;
    }

}
