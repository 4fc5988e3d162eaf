package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;

/**
 * A voucher is about to expire; a tap opens the vouchers.
 */
public class StickyVoucher extends StickyFeedItem {
    @Override
    public Fragment getFragment(Context context) {
        // Passes null, as this sticky carries no voucher or child to open with.
        return VoucherListFragment.newInstance(null);
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_voucher;
    }
}
