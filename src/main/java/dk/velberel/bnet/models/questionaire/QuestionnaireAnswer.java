package dk.velberel.bnet.models.questionaire;

import java.io.Serializable;

/**
 * The given answer to a questionnaire: Answer 1 is yes.
 */
public class QuestionnaireAnswer implements Serializable {
    public int Answer;
    /**
     * Free text given along with the answer.
     */
    public String Comment;
}
