/*
 * A received mail with its folder, sender, read state and attachments.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A mail in one of the user's mail folders.
 */
public class PostMessage implements Serializable {
    public int MailId;
    public String Subject;
    public String Body;
    public Date TimeStamp;
    public int MailFolder;
    public String FromName;
    public String FromEmail;
    public String ToName;
    public boolean MailOpened;
    public int AttachmentCount;
    /**
     * The attachments themselves, each a BaseAttachment subclass that adds nothing of its own.
     */
    public PostAttachment[] Attachments;
}
