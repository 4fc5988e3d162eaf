package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * The answer a parent gives for a child to one answer option of a survey.
 */
public class SurveyUserAnswerModel implements Serializable {
    public String AnswerId;
    /**
     * ForUserId is the child answered for; ByUserId is the one answering.
     */
    public int ForUserId;
    public int ByUserId;
    public String Comment;
}
