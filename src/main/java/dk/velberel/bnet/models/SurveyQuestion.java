/*
 * Serializable survey question with its answer list, sort position, flags for a comment and an
 * other option, and one of four question types.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyQuestion implements Serializable {
    public ArrayList<SurveyQuestionAnswer> Answers;
    public String SurveyId;
    public int SortOrder;
    public boolean HasComment;
    public boolean HasOther;
    public String Id;
    public String QuestionText;
    public SurveyQuestionType QuestionType;

    public enum SurveyQuestionType {
        Rating,
        MultipleChoice,
        SingleChoice,
        Text
    }
}
