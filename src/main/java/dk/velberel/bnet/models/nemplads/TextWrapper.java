package dk.velberel.bnet.models.nemplads;

import com.google.gson.annotations.SerializedName;

/**
 * An HTML text from the server.
 */
public class TextWrapper {
    /**
     * Read from the key Html; the value is markup, not plain text.
     */
    @SerializedName(value = "Html")
    public String html;

    public String getHtml() {
        return html;
    }
}
