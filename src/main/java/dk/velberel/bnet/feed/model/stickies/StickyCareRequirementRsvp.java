package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;

/**
 * The institution asks whether the children need care in a holiday period; a tap opens the holiday periods.
 */
public class StickyCareRequirementRsvp extends StickyFeedItem {
    @Override
    public Fragment getFragment(Context context) {
        // Opens the holiday periods of all children, since this sticky carries no child id to
        // narrow them.
        return HolidayPeriodFragment.newInstance();
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_care_requirement;
    }
}
