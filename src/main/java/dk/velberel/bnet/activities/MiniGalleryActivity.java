/*
 * The media list is handed to an ImagePager on the pager, and the dot row is kept in step with the
 * page shown. Both the starting index and each later page selection go through
 * ViewUtils.changeDot, together with the list size and the "showDots" extra, which defaults to
 * true.
 */
package dk.velberel.bnet.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.gallery.GalleryViewPager;
import dk.velberel.bnet.gallery.ImagePager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

/**
 * Full-screen pager over a list of media, opened at the "index" extra. The list comes as the
 * "items" extra or, when that is absent, from the pref "miniGalleryWrite".
 */
public class MiniGalleryActivity extends BaseActivity {

    public GalleryViewPager pager;
    public LinearLayout dotHolder;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_gallery);

        List<MediaItem> items = (List<MediaItem>) getIntent().getSerializableExtra("items");
        if (items == null) {
            // The pref is read only when the "items" extra is absent.
            items = (List<MediaItem>) PrefUtils.getSerializeable(this, "miniGalleryWrite");
        }
        final int size = items.size();
        final boolean showDots = getIntent().getBooleanExtra("showDots", true);
        int index = getIntent().getIntExtra("index", 0);

        pager = findViewById(R.id.mini_gallery_pager);
        dotHolder = findViewById(R.id.mini_gallery_dotholder);
        pager.setAdapter(new ImagePager(this, items));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ViewUtils.changeDot(size, dotHolder, position, showDots);
            }
        });
        // After moving to the starting page, the dots for it are drawn directly instead of relying
        // on the page listener to fire for it.
        pager.setCurrentItem(index);
        ViewUtils.changeDot(size, dotHolder, index, showDots);
    }
}
