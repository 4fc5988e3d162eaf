/*
 * Shows one free-text survey question, prefills any comment already given, and stores the typed
 * text as the user's answer before moving on. getRealView looks up an earlier answer to this
 * question in the shared answer list, then initViewWithData fills in the header, the question and
 * the toolbar. Going forward requires non-empty text: UpdateUserAnswers replaces any earlier
 * answer, and a SurveyQuestionAdapter built from the same questions and answers supplies the next
 * fragment. Going back hides the keyboard and lets the activity pop the screen.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Profile;

import java.util.ArrayList;
import java.util.Collections;

public class SurveyFreeTextFragment extends BaseSurveyFragment {

    /**
     * Found by getRealView among the existing answers or created by UpdateUserAnswers; null while
     * the question is unanswered.
     */
    public SurveyUserAnswerModel mCurrentQuestionUserAnswer;
    public EditText etCommentField;

    public SurveyFreeTextFragment() {
        // Required empty public constructor
    }

    /**
     * When the page is loaded the data is already supplied to the instance but will only have to be mapped to the screen
     * during this method.
     */
    private void initViewWithData(View view) {
        CustomNavigationToolbar customToolbar = (CustomNavigationToolbar) view.findViewById(R.id.toolbar);
        TextView question = (TextView) view.findViewById(R.id.survey_free_text_question_textview);
        etCommentField = (EditText) view.findViewById(R.id.free_text_answer);


        //in case an answer already exists for this question its comment is shown
        if(mCurrentQuestionUserAnswer != null) {
            String comment = mCurrentQuestionUserAnswer.Comment;
            if (comment != null) {
                etCommentField.setText(comment);
            }
        }

        question.setText(mQuestion.QuestionText);

        customToolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        // SortOrder counts from zero, so the third of five questions, SortOrder 2, passes 3 and 5
        // to the x-of-y string.
        customToolbar.setHeaderText(String.format(getContext().getResources().getString(R.string.survey_stickyfeed_x_of_y), (mQuestion.SortOrder + 1), mQestions.size()));

        customToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                BNetActivity.hideKeyboard(((BNetActivity) getActivity()));
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                // An empty field keeps the user on this question and shows a prompt instead of
                // saving anything.
                if (etCommentField.getText().length() > 0) {
                    UpdateUserAnswers();
                    BNetActivity.hideKeyboard(((BNetActivity) getActivity()));
                    // SortOrder + 1 indexes the next question because SurveyDescriptionFragment
                    // renumbers the kept questions 0, 1, 2 and onward in list order.
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions, mUserAnswers, mChildId, mRecipientUserIds);
                    ((BNetActivity) getActivity()).switchFragment(adapter.getItem(mQuestion.SortOrder + 1));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.survey_stickyfeed_check_answers), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static SurveyFreeTextFragment newInstance(ArrayList<SurveyUserAnswerModel> mAnswers, ArrayList<SurveyQuestion> questions, int questionSortOrderId, int childId, int[] recipientUserIds) {
        SurveyFreeTextFragment instance = new SurveyFreeTextFragment();
        instance.init(mAnswers, questions, questionSortOrderId, childId, recipientUserIds);
        return instance;
    }

    @Override
    public void UpdateUserAnswers() {
        //any earlier answer to this question is removed from the collection so that
        //the answer always represents the data entered in the view.
        ArrayList<SurveyUserAnswerModel> recentUserAnswers = new ArrayList<SurveyUserAnswerModel>();
        // The loop below removes entries from mUserAnswers, so it walks this copy; removing from
        // the list being iterated would throw ConcurrentModificationException.
        recentUserAnswers.addAll(mUserAnswers);

        for(SurveyQuestionAnswer answer : mQuestion.Answers) {
            for(SurveyUserAnswerModel existingUserAnswer : recentUserAnswers) {
                if(answer.Id == existingUserAnswer.AnswerId)
                {
                    mUserAnswers.remove(existingUserAnswer);
                }
            }

        }

        SurveyUserAnswerModel answerModel = new SurveyUserAnswerModel();
        // A free-text answer is stored against the question's first answer option, which
        // getRealView matches later to find it again, so the question needs at least one option.
        answerModel.AnswerId = mQuestion.Answers.get(0).Id;
        answerModel.ForUserId = mChildId;
        answerModel.ByUserId = Profile.getInstance().id;
        answerModel.Comment = etCommentField.getText().toString();

        mCurrentQuestionUserAnswer = answerModel;
        // Added to the list passed into init, so the change is visible to every holder of that
        // same list.
        mUserAnswers.add(mCurrentQuestionUserAnswer);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_survey_free_text, container, false);

        // Null entries are dropped first, so the match below can read AnswerId from every element.
        mUserAnswers.removeAll(Collections.singleton(null));
        // If several entries match this question's options, the last one found wins.
        for(SurveyUserAnswerModel existingAnswer : mUserAnswers) {
            for(SurveyQuestionAnswer answer : mQuestion.Answers)
            {
                if(answer.Id.equals(existingAnswer.AnswerId))
                {
                    mCurrentQuestionUserAnswer = existingAnswer;
                }
            }
        }

        initViewWithData(rootView);
        return rootView;
    }

    public void init(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int questionSortOrderId, int childId, int[] recipientUserIds) {
        mUserAnswers = answers;
        mQestions = questions;
        // questionSortOrderId is used as a list index and must lie within questions; the answer
        // list is kept by reference, not copied.
        mQuestion = questions.get(questionSortOrderId);
        mChildId = childId;
        mRecipientUserIds = recipientUserIds;
        keepInArguments();
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
