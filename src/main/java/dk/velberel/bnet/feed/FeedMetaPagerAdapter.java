package dk.velberel.bnet.feed;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.views.OnChildPagerItemClickListener;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.Converter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a list of children: with one child there is a single page, otherwise page 0 shows
 * every child side by side and page n shows child n-1.
 */
public class FeedMetaPagerAdapter extends PagerAdapter {

    public ImageView imgCreateprofileImg;
    public Context context;
    public ArrayList<ChildPictureConnection> pictures;
    public final List<Child> childList;
    public OnChildPagerItemClickListener pagerItemClickListener;
    public int count = 0;
    /**
     * The status listener the constructor registers with each child; removeStatusListeners takes it
     * off them again.
     */
    public Child.ChildStatusChangeListener listener = new Child.ChildStatusChangeListener() {
        @Override
        public void onStatusChanged(Child changedChild, Status newStatus) {

            for (dk.velberel.bnet.feed.FeedMetaPagerAdapter.ChildPictureConnection connection : pictures) {
                // Matches by id, so every stored connection for that child is updated, both its
                // overview tile and its own page.
                if(connection.child.id == changedChild.id) {
                    ImageView icon = (ImageView) connection.picture.findViewById(R.id.feed_meta_icon);
                    // Uses the connection's stored child, not the changedChild argument, so the
                    // icon reflects whatever status that object currently holds.
                    icon.setImageResource(connection.child.getStatus().getIcon(connection.child.getStatus().getStatusType()));
                }
            }
        }
    };

    public void setPageClickListner(OnChildPagerItemClickListener pagerItemClickListener) {
        this.pagerItemClickListener = pagerItemClickListener;
    }

    /**
     * With three children count is 4: an overview page plus pages 1 to 3. An empty list gives
     * count 1.
     */
    public FeedMetaPagerAdapter(Context context, List<Child> childList) {
        //one page per child, plus a first page showing all children when there is more than one
        this.count = childList.size() == 1 ? 1 : childList.size()+1;
        this.childList = childList;
        this.context = context;
        pictures = new ArrayList<>();
        for(Child child : childList) {
            // The children outlive the adapter, so its one listener is added here and taken off
            // again by removeStatusListeners when the feed is gone.
            child.addChildStatusChangeListener(listener);
        }
    }

    /**
     * Takes this adapter's status listener off its children, so they no longer keep it and its
     * views.
     */
    public void removeStatusListeners() {
        for(Child child : childList) {
            child.listeners.remove(listener);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are identified by their root view, which instantiateItem returns as the key
        // object.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        return count;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View collection, final int position) {

        Child mChild = null;
        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewContainerLayout = inflater.inflate(R.layout.feed_meta_image_container, null);

        // An empty child list gives a blank page and skips the click wiring below, which would
        // otherwise read a null child.
        if (childList.size() == 0) {
            return viewContainerLayout;
        }
        LinearLayout container = viewContainerLayout.findViewById(R.id.
                feed_meta_image_container);

        // Removing any old views that might be in the linear layout (If the ViewPager is re used).
        container.removeAllViews();

        //If we are in the first view
        if (position == 0 && count != 1) {

            //Setting up each child in their own view.

            for (int i = 0, length = childList.size(); i < length; i++) {
                View viewFeedLayout = inflater.inflate(R.layout.feed_meta_image_layout, null);
                imgCreateprofileImg = (ImageView) viewFeedLayout.findViewById(R.id.feed_meta_make_profile_image);
                mChild = childList.get(i);
                toggleCreateProfileImage(mChild, imgCreateprofileImg);
                // Overview tiles occupy indexes 0 to size-1 of pictures.
                addChildPictureToList(mChild, viewFeedLayout, position, i);
                ImageView icon = changeStatus(viewFeedLayout, mChild, collection.getContext());

                RoundedNetworkImageView picture = (RoundedNetworkImageView) viewFeedLayout.findViewById(R.id.pagerImageView);

                //Get screen size, and calculate the size of each child icon.
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                // Estimated row width, e.g. three children: 3*160dp + 3*20dp = 540dp, converted to
                // pixels and compared with the screen width.
                int margin_padding = Converter.dpToPx(context, 20) * childList.size();
                int imageSize = Converter.dpToPx(context, 160) * childList.size();
                int overall_size = imageSize + margin_padding;

                LinearLayout.LayoutParams params;
                if (viewFeedLayout.getLayoutParams() != null) {
                    params = (LinearLayout.LayoutParams) viewFeedLayout.getLayoutParams();
                } else {
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                int padding = Converter.dpToPx(context, 5);
                params.setMargins(padding, 0, padding, 0);

                //If the total size of all the pictures are to large, make sizes smaller.
                if (overall_size > size.x) {
                    // Both calls write the same params, so the second only repeats the tile size
                    // and resizes the create-profile button.
                    resizeSatelliteIcons(size, padding, params, icon);
                    resizeSatelliteIcons(size, padding, params, imgCreateprofileImg);
                }

                viewFeedLayout.setLayoutParams(params);
                setupRoundedImageView(picture, mChild.getInitials());
                container.addView(viewFeedLayout);

                // Clicking a child's picture selects that child's page.
                setupImageClickListener(viewFeedLayout, mChild, i + 1);
                setupCreateProfileClickListener(imgCreateprofileImg, mChild);
            }

            ((ViewPager) collection).addView(viewContainerLayout, 0);

            for (int i = 0; i < container.getChildCount(); i++) {
                View sdws = container.getChildAt(i);
                RoundedNetworkImageView pdc = sdws.findViewById(R.id.pagerImageView);
                if (pdc != null) {
                    // Images are taken by tile index from the Profile singleton's child list, so
                    // that list must be in the same order as childList.
                    Child child = Profile.getInstance().getChildList().get(i);
                    DebugLogger.loadImage(pdc, child.profileImageUrl);
                }
            }
        } else {
            //A page for a single child.
            View addView = inflater.inflate(R.layout.feed_meta_image_layout, null);
            imgCreateprofileImg = (ImageView) addView.findViewById(R.id.feed_meta_make_profile_image);
            // Page n shows child n-1; with a single child page 0 shows child 0.
            mChild = childList.get(count == 1 ? 0 : position - 1);
            // Single-child pages go after the overview tiles in pictures; see
            // addChildPictureToList.
            addChildPictureToList(mChild, addView, position, 0);
            changeStatus(addView, mChild, collection.getContext());

            RoundedNetworkImageView pagerItemImage = (RoundedNetworkImageView) addView.findViewById(R.id.pagerImageView);
            setupRoundedImageView(pagerItemImage, mChild.getInitials());
            container.addView(addView);
            ((ViewPager) collection).addView(viewContainerLayout, 0);

            DebugLogger.loadImage(pagerItemImage, mChild.profileImageUrl);
            toggleCreateProfileImage(mChild, imgCreateprofileImg);
            setupCreateProfileClickListener(imgCreateprofileImg, mChild);
        }

        return viewContainerLayout;
    }

    /**
     * Sets up the create profile image button's clickListener for its own child.
     */
    private void setupCreateProfileClickListener(ImageView button, final Child child) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pagerItemClickListener must be set through setPageClickListner before a click,
                // or this throws.
                pagerItemClickListener.onCreatedProfileImage(child);
            }
        });
    }

    /**
     * Sets up a clickListener that selects the child's page.
     */
    private void setupImageClickListener(View viewFeedLayout, final Child child, final int position) {

        viewFeedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerItemClickListener.selectPage(child, position);
            }
        });
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager restores no adapter state.
        return null;
    }

    /**
     * Position 0 is the overview page and has no single child; page n maps to child n-1.
     */
    public Child getItemAtPosition(int position) {
        if(position == 0) return null;
        return childList.get(position-1);
    }

    /**
     * Adds the child to a array in order to easily access it later on.
     *
     * @param child    the child to be added
     * @param rootView the root view of the view that contains the image
     * @param position the position in the pager
     * @param index    The index of the feed_meta_image_layout
     */
    private void addChildPictureToList(Child child, View rootView, int position, int index) {
        // Overview tiles keep their given index; page n goes to index size+n-1, e.g. two children:
        // page 1 to 2, page 2 to 3.
        if (position != 0) {
            index = childList.size() + position - 1;
        }
        // An existing slot is replaced so re-instantiated pages do not duplicate entries. An index
        // beyond the end is skipped, so pages created out of order are not stored.
        if (pictures.size() > index) {
            pictures.remove(index);
            pictures.add(index, new ChildPictureConnection(child, rootView));
        } else if (pictures.size() == index) {
            pictures.add(index, new ChildPictureConnection(child, rootView));
        }
    }

    /**
     * Resizes the satellite icons to make sure they fit on the screen.
     */
    private void resizeSatelliteIcons(Point size, int padding, LinearLayout.LayoutParams params, ImageView icon) {
        // Splits screen width evenly after each tile's margins, e.g. 1080px, 4 children, 10px
        // padding: (1080 - 4*20)/4 = 250px tiles with 62px icons.
        int w = (size.x - (childList.size() * (padding * 2))) / childList.size();
        params.height = w;
        params.width = w;
        // The icon must sit in a RelativeLayout or this cast fails.
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        l.height = w / 4;
        l.width = w / 4;
        icon.setLayoutParams(l);
    }

    /**
     * Shows the create profile image button when the child has access to profile images and has none yet.
     *
     * @param invisible the child
     * @param v         - the image view
     */
    private void toggleCreateProfileImage(Child invisible, ImageView v) {
        // Without the profile image feature the button is always hidden.
        if (!Profile.getInstance().doesChildHasAccess(invisible.id, ConfigUtils.CustomerFeatureType.PROFILE_IMAGE)) {
            v.setVisibility(View.GONE);
            return;
        }

        // Shown only when the child has no profile image URL yet.
        if (invisible.profileImageUrl == null) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the RoundedNetworkImageView
     */
    private void setupRoundedImageView(RoundedNetworkImageView picture_view, String initials) {
        picture_view.setBorderWidth(Converter.dpToPx(context, 5));
        picture_view.setBorderColor(Color.WHITE);
        picture_view.setInitials(initials);
    }

    public ImageView changeStatus(View rootView, final Child child, final Context context) {
        final ImageView icon = (ImageView) rootView.findViewById(R.id.feed_meta_icon);
        // When the status icon is not configured, no status request is made.
        if (!AppConfig.hasItem(R.id.feed_meta_icon, Config.itemIds)) {
            icon.setVisibility(View.GONE);
            return icon;
        }
        icon.setVisibility(View.VISIBLE);
        // Shows the cached status at once, then the request below replaces it.
        if (child.getStatus() != null) {
            icon.setImageResource(child.getStatus().getIcon(child.getStatus().getStatusType()));
        }
        // Fetches status for one child; errors are ignored and leave the cached icon.
        new VolleyFeedHandles(context).getStatus(child.id, new NetworkListener<Status>() {
            @Override
            public void onError(String error, int code) {

            }

            @Override
            public void acceptResponse(Status response) {
                if (response != null) {
                    String title = response.status;
                }
                if (response != null) {
                    icon.setImageResource(response.getIcon(response.getStatusType()));
                    // Storing the status may notify the child's listeners, which update its other
                    // views.
                    child.setStatus(response);
                }
            }
        });

        return icon;
    }

    /**
     * Refetches status for every stored tile and page.
     */
    public void checkStatus(Context context) {
        if (pictures == null) return;
        for (dk.velberel.bnet.feed.FeedMetaPagerAdapter.ChildPictureConnection connection : pictures) {
            changeStatus(connection.picture, connection.child, context);
        }
    }

    public class ChildPictureConnection {
        public Child child;
        public View picture;

        public ChildPictureConnection(Child child, View picture) {
            this.child = child;
            this.picture = picture;
        }
    }
}
