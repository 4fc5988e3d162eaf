package dk.velberel.bnet.models.questionaire;

/**
 * An answer to a questionnaire sent for a child: Answer 1 is yes.
 */
public class PutQuestionaireAnswer {
    /**
     * 0 is no, the value YesNoItem.getAnswer gives for no.
     */
    public int Answer;
    public String text;
    public int ChildId;
}
