package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.List;

/**
 * Shows up to two recipients of the feed item, with a count of the remaining ones.
 */
public class HeaderProfilePicture extends RelativeLayout {

    //region Properties
    public RoundedNetworkImageView one, two;
    public TextView overlay;
    //endregion

    //region Constructor
    public HeaderProfilePicture(Context context) {
        super(context);
        inflate(context, R.layout.feed_shared_profile_picture, this);
    }

    public HeaderProfilePicture(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_shared_profile_picture, this);
    }
    //endregion

    //region Overrides
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        one = (RoundedNetworkImageView) findViewById(R.id.feed_profile_picture_one);
        two = (RoundedNetworkImageView) findViewById(R.id.feed_profile_picture_two);
        overlay = (TextView) findViewById(R.id.feed_profile_picture_overlay);
    }
    //endregion

    //region Publics
    /**
     * Set images. Inflates the view with the profile images of the recipients.
     */
    public void init(FeedItem item){
        initPictures(item);
    }
    //endregion

    //region Privates

    /**
     * Populates the profile pictures with images from children's ids
     */
    private void initPictures(FeedItem item) {
        //The child ids must match
        List<Child> foundChildren = Profile.getInstance().getChildListById(item.recipientUserIds);

        if (foundChildren.size() > 0) {
            one.setInitials(foundChildren.get(0).getInitials());
            one.setImageUrl(foundChildren.get(0).profileImageUrl, VolleySingleton.getInstance().getImageLoader());
            if (foundChildren.size() == 1) {
                two.setVisibility(GONE);
                overlay.setVisibility(View.GONE);
            } else if (foundChildren.size() == 2) {
                two.setInitials(foundChildren.get(1).getInitials());
                two.setImageUrl(foundChildren.get(1).profileImageUrl, VolleySingleton.getInstance().getImageLoader());
                two.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.GONE);
            } else {
                two.setImageDrawable(null);
                two.setBackground(null);
                two.setVisibility(View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                overlay.setText("+" + (foundChildren.size() - 2));
            }
        }
    }
    //endregion
}
