/*
 * Supplies ViewPager pages of child profile pictures, either one page per child or with a leading
 * page that shows all children side by side. instantiateItem inflates a container, fills it with
 * rounded images, adds it to the ViewPager and returns the view as the page key, which
 * isViewFromObject compares by identity. getItemPosition turns a child into its page index,
 * allowing for the leading page.
 */
package dk.velberel.bnet.pickup;

import common.util.debug.log.DebugLogger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Converter;

import java.util.List;

public class PickupChildPager extends PagerAdapter {

    /**
     * With exactly one child there is no extra "all children" page. For example, 1 child gives 1
     * page and 3 children give 4. Note that getCount uses this value when hasAllChildItem is set.
     */
    public final int count;
    public final List<Child> childList;
    public Context context;
    public final boolean hasAllChildItem;
    /**
     * When nonzero, this width is used instead of the display width to decide whether the
     * all-children images fit.
     */
    public int showWidth = 0;

    public PickupChildPager(Context context, List<Child> childList, boolean hasAllChildrenItem, int showWidth) {
        count = childList.size() == 1 ? childList.size() : childList.size() + 1;
        this.childList = childList;
        this.context = context;
        hasAllChildItem = hasAllChildrenItem;
        this.showWidth = showWidth;
    }

    /**
     * Removes the page view that instantiateItem returned as the key.
     */
    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override@SuppressLint("InflateParams")
    public Object instantiateItem(View collection, int position) {
        if (hasAllChildItem) {
            return handleWithAllChildItem(collection, position);
        } else {
            return handleWithOutAllChildItem(collection, position);
        }
    }

    private View handleWithAllChildItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View containerView = inflater.inflate(R.layout.feed_meta_image_container, null);

        // With no children, an empty container is returned without being added to the pager.
        if (childList.size() == 0) {
            return containerView;
        }

        /** Fill Container  with Header Images*/
        LinearLayout container = (LinearLayout) containerView.findViewById(R.id.feed_meta_image_container);
        container.removeAllViews();
        int iterator =0;

        /** All child image*/
        if(position ==0 && count !=1){
            for (Child child : childList) {

                View layLay = inflater.inflate(R.layout.feed_meta_image_layout, null);
                ImageView icon = (ImageView) layLay.findViewById(R.id.feed_meta_icon);
                icon.setVisibility(View.GONE);
                // iterator advances in step with the loop, so childIm is the same child as child.
                Child childIm = childList.get(iterator);


                RoundedNetworkImageView imageView =  layLay.findViewById(R.id.pagerImageView);

                // Available width is showWidth if set, otherwise the display's width in pixels.
                Point p = new Point();
                if(showWidth !=0){
                    p = new Point(showWidth,0);
                }else{
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getSize(p);
                }

                Integer extra = Converter.dpToPx(context,20) * childList.size();
                // Each image is budgeted 160dp plus 20dp. Example at density 2 with 3 children: 3
                // × (320 + 40) = 1080 px.
                Integer size = Converter.dpToPx(context,160) * childList.size() + extra;

                LinearLayout.LayoutParams params;
                if(layLay.getLayoutParams() != null){
                    params = (LinearLayout.LayoutParams) layLay.getLayoutParams();
                }else{
                    params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }


                int margin = Converter.dpToPx(context,5);

                params.setMargins(margin, 0, margin, 0);
                // If the images don't fit, each becomes a square of (width − n × 2 × margin) / n.
                // Example: width 720, n = 3 and margin 10 px give (720 − 60) / 3 = 220 px.
                if (size > p.x) {
                    new StringBuilder("size to large: ").append(size).append(" - ").append(p.x).toString();

                    int widthSize = (p.x - (childList.size()*(margin*2)))/ childList.size();

                    DebugLogger.logValue("widthSize: ", widthSize);
                    params.height = widthSize;
                    params.width = widthSize;
                }


                layLay.setLayoutParams(params);
                setupRoundedImageView(imageView, childIm.profileImageUrl, childIm.getInitials());

                container.addView(layLay);
                iterator++;
            }

            /** add Page View*/
            ((ViewPager) collection).addView(containerView, 0);
            // A second pass starts the image loads after the page is attached. Children are taken
            // by index from the profile's child list, not from childList.
            iterator = 0;
            for (int i = 0; i < container.getChildCount(); i++) {
                View view = container.getChildAt(i);
                RoundedNetworkImageView imageView = view.findViewById(R.id.pagerImageView);
                if (imageView != null) {
                    Child childIm = Profile.getInstance().getChildList().get(iterator);
                    DebugLogger.loadImage(imageView, childIm.profileImageUrl);
                }
                iterator++;
            }
        }else{

            View layLay = inflater.inflate(R.layout.feed_meta_image_layout, null);
            ImageView icon = (ImageView) layLay.findViewById(R.id.feed_meta_icon);
            icon.setVisibility(View.GONE);
            // A single child always maps to index 0; otherwise the leading page is skipped.
            // Example: with 3 children, page 2 shows childList[1].
            position = count == 1 ? 0 : position-1;
            Child child = childList.get(position);

            RoundedNetworkImageView imageView = layLay.findViewById(R.id.pagerImageView);
            setupRoundedImageView(imageView, child.profileImageUrl, child.getInitials());

            container.addView(layLay);
            /** add Page View*/
            ((ViewPager) collection).addView(containerView, 0);
            DebugLogger.loadImage(imageView, child.profileImageUrl);
        }

        return containerView;
    }

    /**
     * Without the all-children page, page index and child index are the same.
     */
    private View handleWithOutAllChildItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) collection.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View containerView = inflater.inflate(R.layout.feed_meta_image_container, null);

        if (childList.size() == 0) {
            return containerView;
        }

        /** Fill Container  with Header Images*/
        LinearLayout container = (LinearLayout) containerView.findViewById(R.id.feed_meta_image_container);
        container.removeAllViews();

        View layLay = inflater.inflate(R.layout.feed_meta_image_layout, null);
        ImageView icon = (ImageView) layLay.findViewById(R.id.feed_meta_icon);
        icon.setVisibility(View.GONE);
        Child child = childList.get(position);

        RoundedNetworkImageView imageView = layLay.findViewById(R.id.pagerImageView);
        setupRoundedImageView(imageView, child.profileImageUrl, child.getInitials());

        container.addView(layLay);


        /** add Page View*/
        ((ViewPager) collection).addView(containerView, 0);

        return containerView;
    }

    /**
     * Sets a 5dp white border, loads the URL through the shared Volley image loader and sets the
     * initials.
     */
    private void setupRoundedImageView(RoundedNetworkImageView imageView, String url, String initials) {
        imageView.setBorderWidth(Converter.dpToPx(context, 5));
        imageView.setBorderColor(Color.WHITE);
        imageView.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
        imageView.setInitials(initials);
    }
    

    @Override
    public int getCount() {
        // With the all-children page this is count (n + 1, or 1 for a single child); otherwise it
        // is one page per child.
        return hasAllChildItem ? count : childList.size();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved.
        return null;
    }

    /**
     * Example: with the leading page and 3 children, the child at index 1 is on page 2. A child
     * not in the list maps to page 0.
     */
    public int getItemPosition(Child child) {
        int position = childList.indexOf(child);
        if (position < 0) {
            return 0;
        }
        return hasAllChildItem && count != 1 ? position + 1 : position;
    }
}
