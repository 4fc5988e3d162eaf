/*
 * Serializable pair of a username and a picture link, set together by the constructor and
 * changeable through setters; the public fields can also be read directly.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

public class LoginItem implements Serializable {

    public String username, pictureLink;

    public LoginItem(String username, String pictureLink) {
        this.username = username;
        this.pictureLink = pictureLink;
    }

    public String getPictureLink() {
        return pictureLink;
    }

    public String getUsername() {
        return username;
    }

    public void setPictureLink(String pictureLink) {
        this.pictureLink = pictureLink;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
