package dk.velberel.bnet.fragments.survey;

import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

/**
 * A question answered with a rating: its answers are the steps of the scale, one of which is
 * chosen.
 */
public class SurveyRatingFragment extends SurveySingleChoiceFragment {

    public static SurveyRatingFragment newInstance(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int questionSortOrderId, int childId, int[] recipientUserIds) {
        SurveyRatingFragment instance = new SurveyRatingFragment();
        instance.init(answers, questions, questionSortOrderId, childId, recipientUserIds);
        return instance;
    }
}
