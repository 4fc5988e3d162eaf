package dk.velberel.bnet.models;

import java.io.Serializable;

/**
 * One answer option of a survey question.
 */
public class SurveyQuestionAnswer implements Serializable {
    /**
     * The id is text, like AnswerId in SurveyUserAnswerModel.
     */
    public String Id;
    public String AnswerText;
}
