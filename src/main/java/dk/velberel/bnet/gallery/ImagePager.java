/*
 * Supplies pages to a gallery ViewPager, one page per MediaItem in the list given at construction.
 * For each position, instantiateItem inflates a page layout and shows either a zoomable image with
 * a caption or a video thumbnail that opens VideoActivity. It also wires a download button and
 * adds the page to the pager. The inflated page itself serves as the key object, which
 * isViewFromObject and destroyItem rely on. setPrimaryItem hands the visible page's image view to
 * the GalleryViewPager, and downloads run through DownloadTask behind a cancellable progress
 * dialog.
 */
package dk.velberel.bnet.gallery;


import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.image.VideoPictureImageView;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.DownloadTask;
import dk.velberel.bnet.utils.DownloadTaskException;

import java.util.List;

public class ImagePager extends PagerAdapter
{
	public final List<MediaItem> imageItems;
    /**
     * Set from the list size in the constructor only, so getCount keeps reporting that size even
     * if the list changes later.
     */
    public int count = 0;
	public Context context;
	
	public ImagePager(Context context, List<MediaItem> imageItems)
	{
		count = imageItems.size();
		this.imageItems = imageItems;
		this.context = context;
	}

    /**
     * Each tap builds a fresh progress dialog and DownloadTask for this item, passing the image
     * URL and the file name as the task's two arguments.
     */
    private void initDownloadButton(final MediaItem mediaItem, ImageView downloadButton)
    {
        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.contact_book_mini_gallery_downloading_files));
                dialog.setIndeterminate(true);// set it to false if you want to show the progress also
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(true);

                final DownloadTask dt = new DownloadTask(context, dialog, new DownloadTask.onDownloadDoneListener()
                {
                    @Override
                    public void onDownloadDone(String dirPath)
                    {
                        Toast.makeText(context, context.getString(R.string.contact_book_mini_gallery_files_downloaded), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(DownloadTaskException e)
                    {
                        new StringBuilder("DOWNLOAD FAILED IN ImagePager: ").append(e.getStatusCode()).toString();
                    }
                });
                dt.execute(mediaItem.getImageUrl(), mediaItem.getFileName());

                // Because the dialog is cancellable, cancelling it stops the running task with
                // interruption allowed.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        dt.cancel(true);
                    }
                });
            }
        });
    }

	@Override
	public void destroyItem(View container, int position, Object object)
	{
        // container is the ViewPager and object is the page view returned by instantiateItem, so
        // removing it undoes the addView made there.
        ViewPager pager = (ViewPager)container;
        View view = (View)object;
		pager.removeView(view);
	}
	
	@Override
	public int getCount() {
		return this.count;
	}
	
	@Override
	public Object instantiateItem(View container, int position)
	{
        String message = "INSTANTIATE: " + position;
        LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the addView call at the end of this method attaches it to the
        // pager.
        View view = layoutInflater.inflate(R.layout.gallery_image_layout, null);

		ImageViewWithLoading imageView = (ImageViewWithLoading) view.findViewById(R.id.pagerImageView);
        VideoPictureImageView videoPictureImageView = (VideoPictureImageView) view.findViewById(R.id.pager_video_view);
        ImageView downloadIcon = (ImageView) view.findViewById(R.id.pager_download_icon);

        // Download icon visibility follows the global Config.role_has_media_download flag;
        // INVISIBLE still keeps the icon's layout space.
        if (!Config.role_has_media_download) {
            downloadIcon.setVisibility(View.INVISIBLE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
        }

        final MediaItem mediaItem = imageItems.get(position);
        initDownloadButton(mediaItem, downloadIcon);
		// Image items show the zoomable view with the item description as caption. Any other type
		// is treated as video and shows the thumbnail fit-centred with a play icon.
		if (mediaItem.type == MediaItem.MediaType.Image) {
            videoPictureImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
		    imageView.init(mediaItem.getImageUrl(), mediaItem.description);
        } else {
            videoPictureImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            videoPictureImageView.init(mediaItem, MediaItem.Size.FULL);
            videoPictureImageView.setPlayIconVisibility(true);
            videoPictureImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            videoPictureImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the thumbnail opens VideoActivity with the whole MediaItem passed
                    // under the "item" extra.
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("item", mediaItem);
                    context.startActivity(intent);
                }
            });
        }

		((ViewPager)container).addView(view, 0);
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// An identity comparison is enough because instantiateItem returns the page view itself as
		// the key.
		return view == ((View)object);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		super.setPrimaryItem(container, position, object);
		// object is the page root returned by instantiateItem and must be a RelativeLayout, and
		// the container must be a GalleryViewPager, or these casts throw.
		RelativeLayout view = (RelativeLayout) object;
		GalleryViewPager p = (GalleryViewPager) container;
		// instanceof is false when no view has that id, so setCurrentView is never given null.
		// Video pages use the same layout with the image view hidden, so their image view is
		// passed too.
		if(view.findViewById(R.id.pagerImageView) instanceof ImageViewWithLoading)
		{
			ImageViewWithLoading iwl = (ImageViewWithLoading) view.findViewById(R.id.pagerImageView);
			p.setCurrentView(iwl);
		}
	}
	
	@Override
	public Parcelable saveState()
	{
		// No pager state is saved.
		return null;
	}
}
