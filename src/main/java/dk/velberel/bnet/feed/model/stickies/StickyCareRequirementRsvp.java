package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;

import java.util.Date;

/**
 * A holiday period asks whether the child needs care; a tap opens the holiday periods.
 */
public class StickyCareRequirementRsvp extends StickyFeedItem {
    public int ChildId;
    public String Name;
    public Date Deadline;

    @Override
    public Fragment getFragment(Context context) {
        return HolidayPeriodFragment.newInstance();
    }

    @Override
    public String getStickyString(Context context) {
        return context.getString(R.string.sticky_care_requirement_title, getChildName(ChildId));
    }

    @Override
    public String getDetails(Context context) {
        return Name;
    }

    @Override
    public String getDetailsSecond(Context context) {
        return Deadline == null ? null : context.getString(R.string.sticky_care_requirement_deadline, android.text.format.DateFormat.getDateFormat(context).format(Deadline));
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_care_requirement;
    }
}
