/*
 * Shows one survey question's answers as a list of checkable items. On forward, it writes the
 * checked ones into the answer list that every survey page shares, then switches to the next page.
 * newInstance and init set the inputs and call keepInArguments, so BaseSurveyFragment.onCreate can
 * restore them after the system recreates the page. getRealView builds mItems from
 * mQuestion.Answers in the same order, marking answers given earlier. Taps change mItems and the
 * adapter redraws. UpdateUserAnswers maps each checked position back to the answer Id at the same
 * index. mAdapterType sets the adapter's way of choosing, and subclasses may replace it along with
 * itemClicked.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.models.SurveyCheckboxItem;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.survey.SurveyCheckboxAdapter;
import dk.velberel.bnet.survey.SurveyMultipleOrSingleChoiceView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A question answered by choosing one of its answers; the multiple choice and rating pages reuse
 * it with their own way of choosing. An optional comment goes with the chosen answers.
 */
public class SurveySingleChoiceFragment extends BaseSurveyFragment implements SurveyCheckboxAdapter.SurveyOnItemClick {

    /**
     * Passed to the adapter in getRealView, so a different type has to be set before the view is
     * built.
     */
    public SurveyCheckboxAdapter.SurveyAdapterType mAdapterType = SurveyCheckboxAdapter.SurveyAdapterType.Single;
    /**
     * Item i stands for mQuestion.Answers.get(i); UpdateUserAnswers relies on this shared index,
     * so the two lists must keep the same order and length.
     */
    public ArrayList<SurveyCheckboxItem> mItems = new ArrayList<>();
    public SurveyCheckboxAdapter mAdapter;
    /**
     * Assigned only in getRealView, so UpdateUserAnswers, which reads it for questions with a
     * comment, needs the view to have been built first.
     */
    public EditText etCommentField;

    /**
     * The system uses this constructor when it recreates the page; the fields then come back from
     * the arguments in onCreate.
     */
    public SurveySingleChoiceFragment() {
        // Required empty public constructor
    }

    public static SurveySingleChoiceFragment newInstance(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int questionSortOrderId, int childId, int[] recipientUserIds) {
        SurveySingleChoiceFragment instance = new SurveySingleChoiceFragment();
        instance.init(answers, questions, questionSortOrderId, childId, recipientUserIds);
        return instance;
    }

    public void init(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int questionSortOrderId, int childId, int[] recipientUserIds) {
        mUserAnswers = answers;
        mQestions = questions;
        // questionSortOrderId is used as a list index, so 0 picks the first question in questions.
        mQuestion = questions.get(questionSortOrderId);
        mChildId = childId;
        mRecipientUserIds = recipientUserIds;
        // Must run after the fields are set, because it copies their current values into the
        // arguments.
        keepInArguments();
    }

    /**
     * Single choice: the tapped answer becomes the only chosen one.
     */
    @Override
    public void itemClicked(SurveyMultipleOrSingleChoiceView view, int position) {
        // All items are cleared before the tapped one is set, so exactly one item is checked after
        // any tap; position must be a valid index into mItems.
        for (SurveyCheckboxItem item : mItems) {
            item.checked = false;
        }
        mItems.get(position).checked = true;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void UpdateUserAnswers() {
        // Earlier answers to any answer of this question are replaced by what the page shows now.
        for (SurveyQuestionAnswer answer : mQuestion.Answers) {
            // Loops over a copy so that removing from mUserAnswers inside the loop does not throw
            // ConcurrentModificationException.
            for (SurveyUserAnswerModel existingUserAnswer : new ArrayList<>(mUserAnswers)) {
                if (answer.Id.equals(existingUserAnswer.AnswerId)) {
                    mUserAnswers.remove(existingUserAnswer);
                }
            }
        }

        // Each checked position i adds one model with Answers.get(i).Id. For example, items
        // [false, true, false] add a single model for the second answer. Several checked items add
        // one model each, all carrying the same comment.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).checked) {
                SurveyUserAnswerModel answerModel = new SurveyUserAnswerModel();
                answerModel.AnswerId = mQuestion.Answers.get(i).Id;
                answerModel.ForUserId = mChildId;
                // ByUserId is the signed-in profile and ForUserId is the child the survey is
                // about.
                answerModel.ByUserId = Profile.getInstance().id;
                // Without a comment field the model's Comment stays unset, and the summary then
                // shows no comment for the question.
                if (mQuestion.HasComment) {
                    answerModel.Comment = etCommentField.getText().toString();
                }
                mUserAnswers.add(answerModel);
            }
        }
    }

    private boolean isAnyItemChecked() {
        for (SurveyCheckboxItem item : mItems) {
            if (item.checked) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_survey_choice, container, false);
        CustomNavigationToolbar customToolbar = rootView.findViewById(R.id.toolbar);
        TextView question = rootView.findViewById(R.id.survey_choice_question_textview);
        RecyclerView recyclerView = rootView.findViewById(R.id.survey_choice_recyclerview);
        etCommentField = rootView.findViewById(R.id.survey_choice_comment);

        // Answers given earlier (the user came back to this page) are shown as chosen.
        mUserAnswers.removeAll(Collections.singleton(null));
        // Cleared so that rebuilding the view, for example after coming back, does not add the
        // answers a second time.
        mItems.clear();
        for (SurveyQuestionAnswer answer : mQuestion.Answers) {
            boolean checked = false;
            for (SurveyUserAnswerModel existingAnswer : mUserAnswers) {
                if (answer.Id.equals(existingAnswer.AnswerId)) {
                    checked = true;
                    // If several earlier answers carry a comment, the last match fills the field.
                    if (existingAnswer.Comment != null) {
                        etCommentField.setText(existingAnswer.Comment);
                    }
                }
            }
            mItems.add(new SurveyCheckboxItem(answer.AnswerText, checked));
        }

        // Questions without a comment hide the field completely, so it takes no space.
        etCommentField.setVisibility(mQuestion.HasComment ? View.VISIBLE : View.GONE);
        question.setText(mQuestion.QuestionText);

        mAdapter = new SurveyCheckboxAdapter(mItems, mAdapterType);
        mAdapter.setOnItemClickedListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        customToolbar.setForwardText(getString(R.string.survey_stickyfeed_next));
        // The header shows SortOrder + 1 and the question count. For example, SortOrder 0 of 5
        // questions gives 1 and 5 as the format's arguments.
        customToolbar.setHeaderText(String.format(getString(R.string.survey_stickyfeed_x_of_y), (mQuestion.SortOrder + 1), mQestions.size()));
        customToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                // Going back does not call UpdateUserAnswers, so choices made on this page since
                // it opened are not saved into mUserAnswers.
                BNetActivity.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                // Moving on needs a chosen answer; the next page (or the summary after the last
                // question) is found by SortOrder + 1.
                if (isAnyItemChecked()) {
                    UpdateUserAnswers();
                    BNetActivity.hideKeyboard(getActivity());
                    // A fresh adapter is built from the current shared lists; its getItem only
                    // supplies the page to switch to.
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions, mUserAnswers, mChildId, mRecipientUserIds);
                    activityCallback.switchFragment(adapter.getItem(mQuestion.SortOrder + 1));
                } else {
                    // With nothing chosen, the page stays and only the toast tells the user.
                    Toast.makeText(getActivity(), getString(R.string.survey_stickyfeed_check_answers), Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }

    /**
     * No refresh is needed on resume, because getRealView rebuilds the list from mUserAnswers.
     */
    @Override
    public void normalResume() {

    }
}
