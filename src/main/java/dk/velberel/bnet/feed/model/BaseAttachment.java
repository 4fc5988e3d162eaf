package dk.velberel.bnet.feed.model;

import java.io.Serializable;

/**
 * A file attached to an item; Id is appended to the download URL.
 */
public class BaseAttachment implements Serializable {
    /**
     * The JSON key is the field name itself, so renaming the field breaks parsing.
     */
    public String Id;
    public String Title;
    public String FileName;
}
