package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;

import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

/**
 * A page of a survey: one question (or the summary) with the answers given so far, which are
 * shared by all pages of the survey and handed back when the user goes back a page.
 */
public abstract class BaseSurveyFragment extends BaseFragment {

    public ArrayList<SurveyUserAnswerModel> mUserAnswers;
    public ArrayList<SurveyQuestion> mQestions;
    public SurveyQuestion mQuestion;
    public int mChildId;
    public int[] mRecipientUserIds;

    /**
     * Writes what the page shows into mUserAnswers, replacing earlier answers to its question.
     */
    public abstract void UpdateUserAnswers();

    /**
     * Keeps the page's inputs in its arguments as well, so that a page recreated by the system
     * (e.g. on rotation) through the empty constructor gets them back in onCreate.
     */
    public void keepInArguments() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("answers", mUserAnswers);
        arguments.putSerializable("questions", mQestions);
        arguments.putSerializable("question", mQuestion);
        arguments.putInt("childId", mChildId);
        arguments.putIntArray("recipientUserIds", mRecipientUserIds);
        setArguments(arguments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mQestions == null) {
            mUserAnswers = (ArrayList<SurveyUserAnswerModel>) getArguments().getSerializable("answers");
            mQestions = (ArrayList<SurveyQuestion>) getArguments().getSerializable("questions");
            mQuestion = (SurveyQuestion) getArguments().getSerializable("question");
            mChildId = getArguments().getInt("childId");
            mRecipientUserIds = getArguments().getIntArray("recipientUserIds");
        }
    }

    public ArrayList<SurveyUserAnswerModel> getmUserAnswers() {
        return mUserAnswers;
    }

    public void setmUserAnswers(ArrayList<SurveyUserAnswerModel> mUserAnswers) {
        this.mUserAnswers = mUserAnswers;
    }
}
