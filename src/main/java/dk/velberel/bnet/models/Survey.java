/*
 * Serializable survey with its title, description, date range and questions, plus whether answers
 * are grouped one per child or one per parent and whether they are anonymous.
 */
package dk.velberel.bnet.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Survey implements Serializable {
    public String Id;
    public int InstitutionId;
    public ArrayList<SurveyQuestion> Questions;
    public Date DateFrom;
    public Date DateTo;
    public String Title;
    public String Description;
    public SurveyAnswerGroupingType AnswerGroupingType;
    public boolean AnswersAreAnonymous;


    public enum SurveyAnswerGroupingType {
        OnePerChild,
        OnePerParent
    }

}
