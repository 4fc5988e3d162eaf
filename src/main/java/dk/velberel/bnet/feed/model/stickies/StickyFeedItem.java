package dk.velberel.bnet.feed.model.stickies;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.FeedItemType;

/**
 * A notice kept at the top of the feed until the parent has acted on it; a tap opens
 * getFragment.
 */
public abstract class StickyFeedItem extends FeedItem {

    /**
     * Gson matches these constant names against the JSON "StickyType" value, so renaming one
     * breaks parsing.
     */
    public enum StickyType {
        IncompleteIndexCard,
        CareRequirementRsvp,
        UnreadMail,
        Survey,
        ContactBook,
        VoucherExpiration,
        ContractToSign
    }

    @SerializedName("StickyType")
    public StickyType stickyType;

    /**
     * Stickies are always of feed type Sticky, whatever the JSON holds.
     */
    @Override
    public FeedItemType getFeedType() {
        return FeedItemType.Sticky;
    }

    public abstract Fragment getFragment(Context context);

    /** The heading shown: the title, unless a sticky words its own. */
    public String getStickyString(Context context) {
        return title;
    }

    /**
     * The teaser from the feed JSON, unless a sticky words its own details.
     */
    public String getDetails(Context context) {
        return teaser;
    }

    /**
     * No second details line unless a subclass overrides this.
     */
    public String getDetailsSecond(Context context) {
        return null;
    }

    /**
     * @return a drawable resource id
     */
    public abstract int getImageResource(Context context);
}
