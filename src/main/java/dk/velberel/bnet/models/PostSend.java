package dk.velberel.bnet.models;

/**
 * A mail to send; operation 2 is a forward and 3 a reply.
 */
public class PostSend {
    public int operation;
    /**
     * The content to send, whatever the operation.
     */
    public PostSendMessage message;
}
