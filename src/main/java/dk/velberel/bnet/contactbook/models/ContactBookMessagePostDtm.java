/*
 * Gathers the text, child id and institution id of a new contact book message, with an optional
 * thread comment id set afterwards.
 */
package dk.velberel.bnet.contactbook.models;

import java.io.Serializable;

public class ContactBookMessagePostDtm implements Serializable {
    public String ThreadCommentId;
    public String Message;
    public int ChildId;
    public int InstitutionId;

    public ContactBookMessagePostDtm(String message, int childId, int instId){
        this.Message = message;
        this.ChildId = childId;
        this.InstitutionId = instId;
    }

    public String getThreadCommentId() {
        return ThreadCommentId;
    }

    /**
     * ThreadCommentId stays null until it is set here.
     */
    public void setThreadCommentId(String threadId) {
        this.ThreadCommentId = threadId;
    }
}
