package dk.velberel.bnet.fragments.survey;

import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

/**
 * A page of a survey: one question (or the summary) with the answers given so far, which are
 * shared by all pages of the survey and handed back when the user goes back a page.
 */
public abstract class BaseSurveyFragment extends BaseFragment {

    /**
     * One list shared by every page of the survey. Pages edit it in place, so every page sees the
     * same changes.
     */
    public ArrayList<SurveyUserAnswerModel> mUserAnswers;
    /**
     * All questions, looked up by position. Its size is the page count shown in the header.
     */
    public ArrayList<SurveyQuestion> mQestions;
    public SurveyQuestion mQuestion;
    /**
     * The child the answers are about; written as ForUserId.
     */
    public int mChildId;
    public int[] mRecipientUserIds;

    /**
     * Writes what the page shows into mUserAnswers, replacing earlier answers to its question.
     */
    public abstract void UpdateUserAnswers();

    public ArrayList<SurveyUserAnswerModel> getmUserAnswers() {
        return mUserAnswers;
    }

    public void setmUserAnswers(ArrayList<SurveyUserAnswerModel> mUserAnswers) {
        this.mUserAnswers = mUserAnswers;
    }
}
