/*
 * Sticky notice for an unanswered survey; a tap hands the survey id, the child and the inherited
 * recipient ids to the survey description.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.survey.SurveyDescriptionFragment;

/**
 * A survey waits for an answer; a tap opens its description.
 */
public class StickySurvey extends StickyFeedItem {
    public String SurveyId;
    public int ChildId;

    @Override
    public Fragment getFragment(Context context) {
        // recipientUserIds is inherited from FeedItem and passed through unchanged.
        return SurveyDescriptionFragment.newInstance(SurveyId, ChildId, recipientUserIds);
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_survey;
    }
}
