package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.Survey;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

/**
 * Shows the description of a survey fetched from the backend. Starting the survey switches to the fragment
 * of its first question.
 */
public class SurveyDescriptionFragment extends BaseFragment {

    public int mChildId;
    public String mSurveyId;
    public int[] mRecipientUserIds;

    public Survey mSurveyData;

    public CustomNavigationToolbar mCustomToolbar;
    public LinearLayout mSurveyDescriptionContainer;
    public ProgressBar mProgress;
    public TextView mProgressText;

    public SurveyDescriptionFragment() {
    }

    /**
     * When starting the survey the system will filter out any questions which does not have any answers to display.
     *
     * @param surveyQuestions the entire collection of questions in this survey
     * @return new filtered out collection with new sort order for remaining answers
     */
    private ArrayList<SurveyQuestion> FilterValidSurveyQuestions(ArrayList<SurveyQuestion> surveyQuestions) {
        ArrayList<SurveyQuestion> filteredSurveyQuestions = new ArrayList<>();
        int newSortOrderId = 0;

        // Sort orders are renumbered 0,1,2... over the kept questions, so questions with 0, 2 and
        // 3 answers out of three become orders 0 and 1; later fragments rely on SortOrder being
        // the index into the filtered list.
        for (SurveyQuestion question : surveyQuestions) {
            if (question.Answers.size() == 0)
                continue;

            // This changes the SortOrder of the passed question objects themselves, not of copies.
            question.SortOrder = newSortOrderId;
            filteredSurveyQuestions.add(question);

            newSortOrderId++;
        }

        return filteredSurveyQuestions;
    }

    /**
     * Will get information about the survey from the {@code BNet} rest API connection.
     *
     * @param rootView the base view is needed to allow updating information on the screen
     */
    private void getSurveyData(final View rootView) {
        /**
         * Sets the view in waiting mode because it does not contain data until now.
         */
        toggleProgressBar(this.getResources().getString(R.string.survey_description_fetching_data), true, false);

        VolleyFeedHandles apiConnection = new VolleyFeedHandles(getActivity());
        apiConnection.getSurvey(mSurveyId, new NetworkListener<Survey>() {
            @Override
            public void acceptResponse(Survey response) {
                // If the user left before the survey arrived, nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                mSurveyData = response;
                initViewWithData(response, rootView);

                /**
                 * When all data for the view has been initialized the view can be realized.
                 */
                toggleProgressBar("", false, true);
            }

            // On error the progress bar is hidden and the user gets a general error; the content
            // stays hidden, as mSurveyData stays null.
            @Override
            public void onError(String Message, int HTTPStatus) {
                if (getActivity() == null) {
                    return;
                }
                toggleProgressBar("", false, false);
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inserts data from the fetched survey back to the fragment view contexts.
     *
     * @param survey   fetched information about the initialized survey
     * @param rootView contains the base view to attach the data
     */
    private void initViewWithData(Survey survey, View rootView) {
        TextView description = (TextView) rootView.findViewById(R.id.survey_description_textview);
        description.setText(Html.fromHtml(survey.Description));

        TextView surveyTitle = (TextView) rootView.findViewById(R.id.survey_title_textview);

        if (survey.AnswersAreAnonymous) {
            LinearLayout anonymousContainer = (LinearLayout) rootView.findViewById(R.id.survey_anonymous_textview_container);
            anonymousContainer.setVisibility(View.VISIBLE);
        }

        TextView groupDescriptionTextView = (TextView) rootView.findViewById(R.id.survey_type_description_textview);
        Survey.SurveyAnswerGroupingType type = survey.AnswerGroupingType;
        if (type == Survey.SurveyAnswerGroupingType.OnePerChild)
            groupDescriptionTextView.setText(this.getResources().getString(R.string.survey_stickyfeed_one_per_child));
        else if (type == Survey.SurveyAnswerGroupingType.OnePerParent)
            groupDescriptionTextView.setText(this.getResources().getString(R.string.survey_stickyfeed_one_per_parent));

        surveyTitle.setText(survey.Title);
    }

    /**
     * Creates a new {@code SurveyDescriptionFragment} with the given internals attached.
     *
     * @param surveyId           The id of the survey to fetch
     * @param childId            The child id which will be used to link the answers to
     * @param recipientUserIds   The recipient user ids passed on to the survey questions
     * @return A new instance of the Fragment
     */
    public static SurveyDescriptionFragment newInstance(String surveyId, int childId, int[] recipientUserIds) {
        SurveyDescriptionFragment instance = new SurveyDescriptionFragment();
        instance.init(surveyId, childId, recipientUserIds);
        return instance;
    }

    /**
     * The method will initialize the start of the survey which will begin by first displaying the first question.
     *
     * @param surveyData the data set containing information from the API
     */
    private void startSurvey(final Survey surveyData) {
        //questions without any answers are filtered out
        ArrayList<SurveyQuestion> filteredSurveyQuestions = FilterValidSurveyQuestions(surveyData.Questions);

        // With no question that has answers there is nothing to show, so the user gets a general
        // error and stays on this page.
        if (filteredSurveyQuestions.size() == 0) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The answer list starts empty and is shared by all question fragments created from this
        // adapter.
        ArrayList<SurveyUserAnswerModel> userAnswers = new ArrayList<>();
        SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), filteredSurveyQuestions, userAnswers, mChildId, mRecipientUserIds);
        ((BNetActivity) getActivity()).switchFragment(adapter.getItem(0));
    }

    /**
     * For the duration between getting the data from the API and being able to display the data it will show a progress bar
     * to the user. When data becomes available this method will show the views with the new data.
     *
     * @param progressText this is the text which will be displayed in the center of the progress bar
     * @param show         if the progress bar should be shown
     * @param displayData  when data is available this will show the actual information
     */
    private void toggleProgressBar(final String progressText, boolean show, boolean displayData) {
        // The toolbar hides together with the content, which keeps forwardClick unreachable while
        // mSurveyData is still null.
        mCustomToolbar.setVisibility(displayData ? View.VISIBLE : View.GONE);
        mSurveyDescriptionContainer.setVisibility(displayData ? View.VISIBLE : View.GONE);

        mProgressText.setText(progressText);
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_survey_description, container, false);

        mCustomToolbar = (CustomNavigationToolbar) rootView.findViewById(R.id.toolbar);
        mSurveyDescriptionContainer = (LinearLayout) rootView.findViewById(R.id.survey_description_container);
        mProgress = (ProgressBar) rootView.findViewById(R.id.survey_description_loader_progress);
        mProgressText = (TextView) rootView.findViewById(R.id.survey_description_loader_progress_text);

        mCustomToolbar.setForwardText(this.getResources().getString(R.string.survey_stickyfeed_start));
        mCustomToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                // The drawer button is hidden in onCreate, so it is shown again before leaving
                // this page.
                getActivity().findViewById(R.id.drawerButton).setVisibility(View.VISIBLE);
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                startSurvey(mSurveyData);
            }
        });

        // Loading starts only after the fields above are found, because toggleProgressBar uses
        // them.
        getSurveyData(rootView);
        return rootView;
    }

    /**
     * Initializes the internal values of references, and keeps them in the arguments for a
     * fragment recreated by the system (e.g. on rotation), which gets them back in onCreate.
     */
    public void init(String surveyId, int childId, int[] recipientUserIds) {
        mSurveyId = surveyId;
        mChildId = childId;
        mRecipientUserIds = recipientUserIds;
        Bundle arguments = new Bundle();
        arguments.putString("surveyId", surveyId);
        arguments.putInt("childId", childId);
        arguments.putIntArray("recipientUserIds", recipientUserIds);
        setArguments(arguments);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSurveyId == null) {
            mSurveyId = getArguments().getString("surveyId");
            mChildId = getArguments().getInt("childId");
            mRecipientUserIds = getArguments().getIntArray("recipientUserIds");
        }
        // This hides the drawer button while the survey is open; backClick is the matching place
        // that shows it again. A fragment recreated by the system is created before the
        // activity's views and is not shown (BNetActivity starts over on its start screen), so it
        // leaves the button as it is.
        if (savedInstanceState == null) {
            context.findViewById(R.id.drawerButton).setVisibility(View.GONE);
        }
    }
}
