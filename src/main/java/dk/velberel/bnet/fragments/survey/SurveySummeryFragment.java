/*
 * Builds one summary row per survey question from the shared answers, and on Send posts all of
 * them through VolleyFeedHandles. newInstance fills the inputs without a current question and
 * keeps them in arguments, so a recreated page restores them. getRealView feeds getSummeries into
 * the list adapter. sendAnswers shows progress until the request ends. On success it shows a toast
 * and pops the survey's fragments; on error it shows a toast and stays.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveySummery;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.survey.SurveySummeryAdapter;

import java.util.ArrayList;

/**
 * The last page of a survey: each question with the answers given, and the button that sends
 * them. Once sent, the survey's pages are closed.
 */
public class SurveySummeryFragment extends BaseSurveyFragment {

    public SurveySummeryFragment() {
        // Required empty public constructor
    }

    public static SurveySummeryFragment newInstance(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int childId, int[] recipientUserIds) {
        SurveySummeryFragment instance = new SurveySummeryFragment();
        // mQuestion is left unset because the summary covers every question rather than one.
        instance.mUserAnswers = answers;
        instance.mQestions = questions;
        instance.mChildId = childId;
        instance.mRecipientUserIds = recipientUserIds;
        instance.keepInArguments();
        return instance;
    }

    /**
     * The summary only shows the answers, so there is nothing of its own to write.
     */
    @Override
    public void UpdateUserAnswers() {
    }

    /**
     * One row per question: its text, the chosen answers, and the comment under its heading.
     * A free text question shows its text as the answer.
     */
    private ArrayList<SurveySummery> getSummeries() {
        ArrayList<SurveySummery> summeries = new ArrayList<>();
        for (SurveyQuestion question : mQestions) {
            StringBuilder answers = new StringBuilder();
            String comment = null;
            // Matches every answer Id of the question against every user answer. For a text
            // question the user's comment (the typed text) becomes the answer. For other questions
            // the chosen texts are joined with ", ", so choosing "Ja" then "Nej" gives "Ja, Nej".
            for (SurveyQuestionAnswer answer : question.Answers) {
                for (SurveyUserAnswerModel userAnswer : mUserAnswers) {
                    if (answer.Id.equals(userAnswer.AnswerId)) {
                        if (question.QuestionType == SurveyQuestion.SurveyQuestionType.Text) {
                            answers.append(userAnswer.Comment);
                        } else {
                            answers.append(answers.length() > 0 ? ", " : "").append(answer.AnswerText);
                            // The comment kept is the one on the last matching user answer.
                            comment = userAnswer.Comment;
                        }
                    }
                }
            }
            // A null or empty comment gets no header, so the row shows no comment section.
            String commentHeader = comment != null && !comment.isEmpty() ? getString(R.string.survey_summery_comment) : null;
            summeries.add(new SurveySummery(question.QuestionText, answers.toString(), commentHeader, comment));
        }
        return summeries;
    }

    private void sendAnswers() {
        // Progress is shown before the request; each callback hides it again.
        activityCallback.setProgressVisibility(true);
        new VolleyFeedHandles(getActivity()).postSurveyUserAnswerModels(mUserAnswers, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                activityCallback.setProgressVisibility(false);
                Toast.makeText(context, getString(R.string.survey_summery_sent), Toast.LENGTH_LONG).show();
                // Closes the description, every question and this summary, and brings back the
                // drawer button the description hid.
                context.findViewById(R.id.drawerButton).setVisibility(View.VISIBLE);
                // One removal per question plus two more, so a survey with 3 questions removes 5
                // fragments.
                for (int i = 0; i < mQestions.size() + 2; i++) {
                    activityCallback.removeLastFragment();
                }
            }

            @Override
            public void onError(String message, int statusCode) {
                activityCallback.setProgressVisibility(false);
                // On failure the answers and this page are kept, so Send can be tapped again.
                Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_survey_summery, container, false);
        CustomNavigationToolbar customToolbar = rootView.findViewById(R.id.toolbar);
        RecyclerView recyclerView = rootView.findViewById(R.id.survey_summery_recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new SurveySummeryAdapter(getSummeries()));

        customToolbar.setHeaderText(getString(R.string.survey_summery_title));
        customToolbar.setForwardText(getString(R.string.survey_summery_send));
        customToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                // Goes back to the last question page, which rebuilds its choices from
                // mUserAnswers.
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                sendAnswers();
            }
        });
        return rootView;
    }

    @Override
    public void normalResume() {

    }
}
