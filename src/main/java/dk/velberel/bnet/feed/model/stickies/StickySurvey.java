package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.survey.SurveyDescriptionFragment;
import dk.velberel.bnet.models.Survey;

/**
 * A survey waiting for an answer, for one child or for the parent; a tap starts the survey.
 */
public class StickySurvey extends StickyFeedItem {
    public String SurveyId;
    public int ChildId;
    public Survey.SurveyAnswerGroupingType AnswerGroupingType;

    @Override
    public Fragment getFragment(Context context) {
        return SurveyDescriptionFragment.newInstance(SurveyId, ChildId, recipientUserIds);
    }

    @Override
    public String getStickyString(Context context) {
        return title;
    }

    @Override
    public String getDetails(Context context) {
        return context.getString(AnswerGroupingType == Survey.SurveyAnswerGroupingType.OnePerChild ? R.string.survey_stickyfeed_one_per_child : R.string.survey_stickyfeed_one_per_parent);
    }

    @Override
    public String getDetailsSecond(Context context) {
        return AnswerGroupingType == Survey.SurveyAnswerGroupingType.OnePerChild ? getChildName(ChildId) : null;
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_survey;
    }
}
