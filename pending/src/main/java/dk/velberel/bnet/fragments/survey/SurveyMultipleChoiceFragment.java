package dk.velberel.bnet.fragments.survey;

import dk.velberel.bnet.models.SurveyCheckboxItem;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.survey.SurveyCheckboxAdapter;
import dk.velberel.bnet.survey.SurveyMultipleOrSingleChoiceView;

import java.util.ArrayList;

/**
 * A question answered by choosing any number of its answers (at least one).
 */
public class SurveyMultipleChoiceFragment extends SurveySingleChoiceFragment {

    public SurveyMultipleChoiceFragment() {
        mAdapterType = SurveyCheckboxAdapter.SurveyAdapterType.Multiple;
    }

    public static SurveyMultipleChoiceFragment newInstance(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int questionSortOrderId, int childId, int[] recipientUserIds) {
        SurveyMultipleChoiceFragment instance = new SurveyMultipleChoiceFragment();
        instance.init(answers, questions, questionSortOrderId, childId, recipientUserIds);
        return instance;
    }

    /**
     * Multiple choice: a tap toggles the answer.
     */
    @Override
    public void itemClicked(SurveyMultipleOrSingleChoiceView view, int position) {
        SurveyCheckboxItem item = mItems.get(position);
        item.checked = !item.checked;
        mAdapter.notifyItemChanged(position);
    }
}
