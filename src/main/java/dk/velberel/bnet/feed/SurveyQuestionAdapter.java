/*
 * Fragment pager adapter that builds one survey page per question and picks the fragment class
 * from that question's type. Every fragment gets the same answer list, question list, child id and
 * recipient ids, plus its own position where it shows a question, so every page works from the
 * lists this adapter holds.
 */
package dk.velberel.bnet.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dk.velberel.bnet.fragments.survey.SurveyFreeTextFragment;
import dk.velberel.bnet.fragments.survey.SurveyMultipleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveyRatingFragment;
import dk.velberel.bnet.fragments.survey.SurveySingleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveySummeryFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

public class SurveyQuestionAdapter extends FragmentPagerAdapter {
    public ArrayList<SurveyQuestion> mQuestions;
    public ArrayList<SurveyUserAnswerModel> mUserAnswers;
    public int mChildId;
    public int[] mRecipientUserIds;

    public SurveyQuestionAdapter(FragmentManager fragmentManager, ArrayList<SurveyQuestion> questions,
                                 ArrayList<SurveyUserAnswerModel> userAnswers, int childId, int[] recipientUserId) {
        // The lists and the array are kept by reference, not copied, so later changes by the
        // caller show up in pages created afterwards.
        super(fragmentManager);
        mQuestions = questions;
        mUserAnswers = userAnswers;
        mChildId = childId;
        mRecipientUserIds = recipientUserId;
    }
    @Override
    public int getCount() {
        // The page count is the number of questions.
        return mQuestions.size();
    }

    @Override
    public Fragment getItem(int position) {

        // A position equal to the question count gets the summary fragment, built from all the
        // questions and answers, instead of a question page.
        if (position == mQuestions.size()) {
            return SurveySummeryFragment.newInstance(mUserAnswers, mQuestions, mChildId, mRecipientUserIds);
        }

        // The question at this position decides the fragment class. The position is also passed
        // in, so the fragment can find its own question in the shared list.
        switch (mQuestions.get(position).QuestionType) {

            case SingleChoice:
                return SurveySingleChoiceFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);

            case MultipleChoice:
                return SurveyMultipleChoiceFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);

            case Rating:
                return SurveyRatingFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);

            case Text:
                return SurveyFreeTextFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);

            // A question type not listed here returns null instead of a fragment.
            default:
                return null;
        }
    }
}
