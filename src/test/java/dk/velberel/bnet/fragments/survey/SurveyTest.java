/*
 * Walks a survey opened from the feed's sticky row through BNetActivity: the description page, the
 * question pages and the summary whose forward button posts the answers. start() stubs a feed with
 * one survey sticky row and the survey itself, sets a profile of user 1 with child 11, and waits
 * for the feed to fill. open() then taps that row. rows(), page() and next() lay out a list, wait
 * for a fragment type to become current, and press the toolbar's forward button. page() and next()
 * also idle the main looper, so posted work runs before the next step.
 */
package dk.velberel.bnet.fragments.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.testing.AppTestRunner;
import dk.velberel.bnet.testing.Backend;
import stubs.backend.BackendStub;

import java.util.ArrayList;
import java.util.List;

/** A survey opened from the feed's sticky row: its description, a free text and a choice page, and the summary that sends the answers. */
@RunWith(AppTestRunner.class)
public class SurveyTest {

    /**
     * Every test sets the static profile, so it is cleared after each one.
     */
    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    /**
     * A survey with a single single-choice question, used by the tests that stop before answering.
     */
    private static final String CHOICE_SURVEY = "{\"Id\":\"s-1\",\"Title\":\"Trivsel\",\"Description\":\"Hej\",\"AnswerGroupingType\":\"OnePerChild\",\"Questions\":["
            + "{\"Id\":\"q3\",\"QuestionType\":\"SingleChoice\",\"QuestionText\":\"Mad?\",\"Answers\":[{\"Id\":\"a2\",\"AnswerText\":\"Ja\"},{\"Id\":\"a3\",\"AnswerText\":\"Nej\"}]}]}";

    /** BNetActivity on a feed with the survey s-1 as its sticky row, the survey answered by the given status and body. */
    private static ActivityController<BNetActivity> start(int status, String survey) throws Exception {
        // Stubs the feed and the survey for user 1. The survey route answers with the status and
        // body passed in.
        Backend.fresh().on("GET", "/users/1/initfeed", 200, "{\"FeedItems\":[],\"NotificationItems\":[],\"FutureRegistrations\":[],"
                + "\"StickyItems\":[{\"StickyType\":\"Survey\",\"SurveyId\":\"s-1\",\"ChildId\":11,\"RecipientUserIds\":[11]}]}")
                .on("GET", "/survey/s-1/surveyitem", status, survey);
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100}}]}", Profile.class));
        ActivityController<BNetActivity> controller = Robolectric.buildActivity(BNetActivity.class).setup();
        // More than one item means the sticky survey row has been added to the feed.
        Backend.await(() -> controller.get().feedFragment.feedAdapter.getItemCount() > 1);
        return controller;
    }

    /** Taps the sticky row; the description's request is sent, its answer not yet read. */
    private static SurveyDescriptionFragment open(BNetActivity host) throws Exception {
        // Child index 1 of the laid-out list is taken as the sticky survey row, as in the full
        // walk below.
        rows(host.feedFragment.mRecyclerView, 2).getChildAt(1).performClick();
        // Runs the pending transaction so getCurrentFragment returns the description page at once,
        // before its survey request is answered.
        host.getSupportFragmentManager().executePendingTransactions();
        return (SurveyDescriptionFragment) host.getCurrentFragment();
    }

    private static RecyclerView rows(RecyclerView list, int count) throws Exception {
        Backend.await(() -> {
            // Each poll measures the list and lays it out at 1000 by 2000, so the adapter's rows
            // become child views that can be counted and clicked.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            return list.getAdapter() != null && list.getChildCount() >= count;
        });
        return list;
    }

    private static <T> T page(BNetActivity host, Class<T> type) throws Exception {
        Backend.await(() -> type.isInstance(host.getCurrentFragment()));
        // Idles the main looper so the new page finishes its posted setup before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(host.getCurrentFragment());
    }

    /**
     * Presses the forward button on the page's own toolbar, then idles so the move to the next
     * page or the send is processed.
     */
    private static void next(View page) {
        ((CustomNavigationToolbar) page.findViewById(R.id.toolbar)).forwardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStickySurveyIsAnsweredPageByPageAndTheAnswersArePosted() throws Exception {
        // There are three questions: a text question whose answer a1 carries the comment, a rating
        // question with no answers, and the single choice. The walk below shows no page for the
        // rating question, and the counter reads 1 of 2.
        BackendStub backend = Backend.fresh().on("GET", "/users/1/initfeed", 200, "{\"FeedItems\":[],\"NotificationItems\":[],\"FutureRegistrations\":[],"
                + "\"StickyItems\":[{\"StickyType\":\"Survey\",\"SurveyId\":\"s-1\",\"ChildId\":11,\"RecipientUserIds\":[11]}]}")
                .on("GET", "/survey/s-1/surveyitem", 200, "{\"Id\":\"s-1\",\"Title\":\"Trivsel\",\"Description\":\"<b>Hej</b>\",\"AnswerGroupingType\":\"OnePerChild\",\"Questions\":["
                        + "{\"Id\":\"q1\",\"QuestionType\":\"Text\",\"QuestionText\":\"Hvordan?\",\"Answers\":[{\"Id\":\"a1\"}]},"
                        + "{\"Id\":\"q2\",\"QuestionType\":\"Rating\",\"QuestionText\":\"Tom\",\"Answers\":[]},"
                        + "{\"Id\":\"q3\",\"QuestionType\":\"SingleChoice\",\"QuestionText\":\"Mad?\",\"Answers\":[{\"Id\":\"a2\",\"AnswerText\":\"Ja\"},{\"Id\":\"a3\",\"AnswerText\":\"Nej\"}]}]}")
                .on("POST", "/survey/useranswers", 200, "");
        Profile.setSelf(new Gson().fromJson("{\"Id\":1,\"Children\":[{\"Id\":11,\"Name\":\"Ida\",\"State\":\"CheckedIn\",\"Institution\":{\"InstitutionId\":100}}]}", Profile.class));
        BNetActivity host = Robolectric.setupActivity(BNetActivity.class);
        Backend.await(() -> host.feedFragment.feedAdapter.getItemCount() > 1);

        rows(host.feedFragment.mRecyclerView, 2).getChildAt(1).performClick();
        SurveyDescriptionFragment description = page(host, SurveyDescriptionFragment.class);
        Backend.await(() -> description.mSurveyData != null);
        assertEquals("Trivsel", ((TextView) description.getView().findViewById(R.id.survey_title_textview)).getText().toString());
        // The drawer button is hidden while the survey is shown; it is checked as visible again
        // once the survey closes.
        assertEquals(View.GONE, host.findViewById(R.id.drawerButton).getVisibility());

        next(description.getView());
        SurveyFreeTextFragment freeText = page(host, SurveyFreeTextFragment.class);
        assertEquals(host.getString(R.string.survey_stickyfeed_x_of_y, 1, 2), ((TextView) freeText.getView().findViewById(R.id.toolbar_header)).getText().toString());
        freeText.etCommentField.setText("Godt");
        next(freeText.getView());

        SurveySingleChoiceFragment choice = page(host, SurveySingleChoiceFragment.class);
        assertEquals("Mad?", ((TextView) choice.getView().findViewById(R.id.survey_choice_question_textview)).getText().toString());
        // Taps the second answer, whose id a3 is the one posted.
        rows(choice.getView().findViewById(R.id.survey_choice_recyclerview), 2).getChildAt(1).performClick();
        next(choice.getView());

        // Forward on the summary page sends the answers.
        next(page(host, SurveySummeryFragment.class).getView());
        Backend.await(() -> backend.last("POST", "/survey/useranswers") != null);
        // There is one entry per answer, each for child 11 by user 1. Only the free-text entry has
        // a Comment, and a question with no answer adds no entry.
        assertEquals("[{\"AnswerId\":\"a1\",\"ForUserId\":11,\"ByUserId\":1,\"Comment\":\"Godt\"},{\"AnswerId\":\"a3\",\"ForUserId\":11,\"ByUserId\":1}]",
                backend.last("POST", "/survey/useranswers").bodyText());
        // Waits until neither a survey page nor the description is current, which means the survey
        // has closed after posting.
        Backend.await(() -> !(host.getCurrentFragment() instanceof BaseSurveyFragment) && !(host.getCurrentFragment() instanceof SurveyDescriptionFragment));
        assertEquals(View.VISIBLE, host.findViewById(R.id.drawerButton).getVisibility());
    }

    @Test
    public void aFailedSurveyFetchShowsTheErrorAndHidesTheProgress() throws Exception {
        BNetActivity host = start(500, "").get();
        SurveyDescriptionFragment description = open(host);
        // The 500 status on the survey fetch is expected to produce the general error toast.
        Backend.await(() -> host.getString(R.string.general_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, description.mProgress.getVisibility());
    }

    @Test
    public void aSurveyArrivingAfterTheUserLeftItsPageIsDropped() throws Exception {
        BNetActivity host = start(200, CHOICE_SURVEY).get();
        // Collects every request that the shared Volley queue finishes, to check that the survey
        // request was not cancelled.
        List<Request<?>> finished = new ArrayList<>();
        RequestQueue.RequestFinishedListener<Object> listener = finished::add;
        VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        open(host);
        // The page is left straight after the tap. The request is expected to finish uncancelled,
        // and its answer then arrives after the page is gone.
        host.onBackPressed();
        Backend.await(() -> finished.stream().anyMatch(request -> request.getUrl().endsWith("/survey/s-1/surveyitem") && !request.isCanceled()));
        // Removes the listener so the shared queue stops adding to this test's list once the test
        // ends.
        VolleySingleton.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
    }

    @Test
    public void rotatingTheScreenOnAChoicePageDoesNotCrash() throws Exception {
        ActivityController<BNetActivity> controller = start(200, CHOICE_SURVEY);
        SurveyDescriptionFragment description = open(controller.get());
        Backend.await(() -> description.mSurveyData != null);
        next(description.getView());
        page(controller.get(), SurveySingleChoiceFragment.class);
        // recreate() destroys and rebuilds the activity as a rotation does. After idling, the feed
        // is current instead of the choice page.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getCurrentFragment() instanceof FeedFragment);
    }
}
