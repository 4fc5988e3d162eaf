package dk.velberel.bnet.models;

/**
 * The content of a mail to send.
 */
public class PostSendMessage {
    /**
     * The mail address the message goes to.
     */
    public String toEmail;
    public String subject;
    public String body;
    public PostSendAttachments[] attachments;
}
