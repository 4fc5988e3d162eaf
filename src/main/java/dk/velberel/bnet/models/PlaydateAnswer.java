/*
 * Public fields tie an answer id to an invitee and that invitee's parent, with an attending choice
 * from AnswerType and a comment.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;

/** Answer to a playdate invitation */
public class PlaydateAnswer implements Serializable{

    public enum AnswerType{
        NotAttending,
        Attending;
    }

    public int Id;
    public int InviteeId;
    public int InviteeParentId;
    public AnswerType Answer;
    public String Comment;
}
