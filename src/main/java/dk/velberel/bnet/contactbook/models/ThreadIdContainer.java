package dk.velberel.bnet.contactbook.models;

/**
 * Response body of a posted message: the id of the thread comment its attachments are put on.
 */
public class ThreadIdContainer {
    /**
     * The field name is the JSON key, so renaming it breaks parsing.
     */
    public String ThreadCommentId;
}
