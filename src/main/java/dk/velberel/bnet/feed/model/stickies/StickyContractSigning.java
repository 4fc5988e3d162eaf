/*
 * Sticky notice for a contract waiting to be signed; its heading and details fall back to the base
 * class's title and teaser.
 */
package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment;

/**
 * A contract waits to be signed; a tap opens the contracts.
 */
public class StickyContractSigning extends StickyFeedItem {
    @Override
    public Fragment getFragment(Context context) {
        // A new fragment is made on each call, and the context argument is not used.
        return ContractSigningChildListFragment.newInstance();
    }

    @Override
    public int getImageResource(Context context) {
        return R.drawable.sticky_contract;
    }
}
