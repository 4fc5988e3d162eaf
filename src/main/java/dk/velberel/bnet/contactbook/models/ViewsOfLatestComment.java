package dk.velberel.bnet.contactbook.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model for one viewer of a thread's latest comment.
 */
public class ViewsOfLatestComment {
    /**
     * Primitive, so a missing key reads as 0 rather than null.
     */
    @SerializedName("UserObjectId")
    @Expose
    public int userObjectId;
    @SerializedName("UserName")
    @Expose
    public String userName;
    /**
     * Boxed, so it is null when the key is absent and must be checked before unboxing.
     */
    @SerializedName("UserIsEmployee")
    @Expose
    public Boolean userIsEmployee;
    @SerializedName("UserPortraitUrl")
    @Expose
    public String userPortraitUrl;
    /**
     * Parsed by the Gson date format; null if the key is absent.
     */
    @SerializedName("TimeOfView")
    @Expose
    public Date timeOfView;
    /**
     * Kept as a String, unlike the numeric ids in the other models.
     */
    @SerializedName("PostId")
    @Expose
    public String postId;

    /**
     * No args constructor for use in serialization
     * 
     */
    public ViewsOfLatestComment() {
    }

    /**
     * 
     * @return
     *     The postId
     */
    public String getPostId() {
        return postId;
    }

    /**
     * 
     * @return
     *     The timeOfView
     */
    public Date getTimeOfView() {
        return timeOfView;
    }

    /**
     * 
     * @return
     *     The userIsEmployee
     */
    public Boolean getUserIsEmployee() {
        return userIsEmployee;
    }

    /**
     * 
     * @return
     *     The userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 
     * @return
     *     The userObjectId
     */
    public int getUserObjectId() {
        return userObjectId;
    }

    /**
     * 
     * @return
     *     The userPortraitUrl
     */
    public String getUserPortraitUrl() {
        return userPortraitUrl;
    }

    /**
     * 
     * @param postId
     *     The postId
     */
    public void setPostId(String postId) {
        this.postId = postId;
    }

    /**
     * 
     * @param timeOfView
     *     The timeOfView
     */
    public void setTimeOfView(Date timeOfView) {
        this.timeOfView = timeOfView;
    }

    /**
     * 
     * @param userIsEmployee
     *     The userIsEmployee
     */
    public void setUserIsEmployee(Boolean userIsEmployee) {
        this.userIsEmployee = userIsEmployee;
    }

    /**
     * 
     * @param userName
     *     The userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 
     * @param userObjectId
     *     The userObjectId
     */
    public void setUserObjectId(int userObjectId) {
        this.userObjectId = userObjectId;
    }

    /**
     * 
     * @param userPortraitUrl
     *     The userPortraitUrl
     */
    public void setUserPortraitUrl(String userPortraitUrl) {
        this.userPortraitUrl = userPortraitUrl;
    }

    /**
     * 
     * @param userObjectId
     * @param timeOfView
     * @param postId
     * @param userPortraitUrl
     * @param userName
     * @param userIsEmployee
     */
    public ViewsOfLatestComment(int userObjectId, String userName, Boolean userIsEmployee, String userPortraitUrl, Date timeOfView, String postId) {
        this.userObjectId = userObjectId;
        this.userName = userName;
        this.userIsEmployee = userIsEmployee;
        this.userPortraitUrl = userPortraitUrl;
        this.timeOfView = timeOfView;
        this.postId = postId;
    }

}
