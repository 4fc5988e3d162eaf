package dk.velberel.bnet.models;

/**
 * An attachment of a mail to send.
 */
public class PostSendAttachments {
}
