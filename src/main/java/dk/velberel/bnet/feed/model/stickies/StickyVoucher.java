package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Profile;

import java.util.Date;

/**
 * A child's voucher is about to expire; a tap opens the child's vouchers.
 */
public class StickyVoucher extends StickyFeedItem {
    public int ChildId;
    public Date ExpirationDate;

    @Override
    public Fragment getFragment(Context context) {
        return VoucherListFragment.newInstance(new UserObjectModel<>(Profile.getInstance().getChildById(ChildId)));
    }

    @Override
    public String getStickyString(Context context) {
        return context.getString(R.string.sticky_voucher_title);
    }

    @Override
    public String getDetails(Context context) {
        return getChildName(ChildId);
    }

    @Override
    public String getDetailsSecond(Context context) {
        return ExpirationDate == null ? null : context.getString(R.string.sticky_voucher_expires, android.text.format.DateFormat.getDateFormat(context).format(ExpirationDate));
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_voucher;
    }
}
