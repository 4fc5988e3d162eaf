/*
 * Shows a child's gallery media, fetched from the network, in a three-column grid. A tap opens an
 * image in a mini gallery or a video in a video player, and a long press enters a selection mode
 * whose selected items are saved through DownloadManager. setChild stores the child and its id in
 * the arguments, and getRealView reads that child, starts the fetch and shows the spinner, which
 * the success callback stops after filling the adapter. The save button calls startDownload, which
 * checks storage permission, enqueues each selected item and sets downloadCount. The onComplete
 * receiver counts that down to one notification, and onDestroy unregisters it.
 */
package dk.velberel.bnet.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.MiniGalleryActivity;
import dk.velberel.bnet.activities.VideoActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.NewMediaItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.newgallery.NewImageAdapter;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class NewGalleryFragment extends BaseFragment implements ChildConsumer {

    public GridView grid;
    /**
     * Always holds a NewImageAdapter, and it is cast back to that type for getAllItems,
     * getSelectedItems and setSelectionMode.
     */
    public ArrayAdapter imageAdapter;

    public Child child;
    public ImageView mSaveButton;
    public SwipeRefreshLayout swipeContainer;

    public final String videoString = "videos";
    public final String imageString = "images";

    /**
     * Toggled by long presses; while true, a tap flips an item's selection instead of opening it.
     */
    public boolean inSelectionMode = false;

    /**
     * Counted down by onComplete once per completion broadcast. lastDownloadCount keeps the batch
     * size for the notification text.
     */
    public int downloadCount = 0;
    public int lastDownloadCount = 0;




    public static NewGalleryFragment newInstance() {
        return new NewGalleryFragment();
    }

    public NewGalleryFragment() {
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(onComplete);
            } catch (IllegalArgumentException e) {
                // Not registered when no download was started.
            }
        }
        super.onDestroy();
    }


    /**
     * When true, longPressPosition returns at once, so long presses never enter selection mode.
     */
    public boolean childSelection = false;

    /**
     * Passed to requestPermissions so onRequestPermissionsResult can tell this request apart and
     * retry the download.
     */
    public static final int CODE_DOWNLOAD_GALLERY_FRAGMENT = 101;
    public DownloadManager dm;

    // base url, media type folder, media id
    public String tempUrl = "%s/%s/%d";

    @Override
    public View getRealView(final LayoutInflater inflater, final ViewGroup container,
                         final Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_new_gallery, container, false);

        swipeContainer = rootView.findViewById(R.id.gallery_fragment_swipe);

        // Created here, so downLoadFile can only enqueue once the view has been built.
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);


        grid = (GridView) rootView.findViewById(R.id.gallery_fragment_grid);

        mSaveButton = (ImageView) rootView.findViewById(R.id.fragment_gallery_header_save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        imageAdapter = new NewImageAdapter(getActivity());

        grid.setAdapter(imageAdapter);
        grid.setNumColumns(3);



        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                MediaItem curItem = (MediaItem) imageAdapter.getItem(position);

                if (inSelectionMode) {
                    // The null check below does not guard this branch, so in selection mode a tap
                    // only flips the flag and redraws.
                    curItem.setSelected(!curItem.isSelected());
                    imageAdapter.notifyDataSetChanged();
                    return;
                }
                if (curItem != null) {
                    ArrayList<MediaItem> allItems = ((NewImageAdapter) imageAdapter).getAllItems();

                    if (curItem.type == MediaItem.MediaType.Image) {

                        Intent intent = new Intent(getActivity(), MiniGalleryActivity.class);

                        // The whole item list goes to preferences under "miniGalleryWrite" rather
                        // than into the intent; only the tapped item's index travels as an extra.
                        PrefUtils.saveSerializeable(getActivity(), "miniGalleryWrite", allItems);
                        intent.putExtra("index", allItems.indexOf(curItem));
                        intent.putExtra("showDots", false);

                        int pos = allItems.indexOf(curItem);

                        String str = "total position: " + pos;
                        startActivity(intent);


                    } else {

                        Intent intent = new Intent(getActivity(), VideoActivity.class);
                        // Videos are handed over as the single item itself, with no list.
                        intent.putExtra("item", curItem);

                        int pos = allItems.indexOf(curItem);

                        String str = "total position: " + pos;
                        startActivity(intent);
                    }
                }

            }
        });


        // Posted to the view's queue so the indicator is set after the layout pass has run.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        swipeContainer.setEnabled(true);


        // setChild must have run before the view is built, because child.id is read here. A
        // fragment recreated by the system finds its child again by the id setChild kept.
        if (child == null) {
            // Uses the id that setChild stored in the arguments, so a recreated fragment can look
            // its child up again in the Profile.
            child = Profile.getInstance().getChildById(getArguments().getInt("childId"));
        }
        getItemsForChild(child);


        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press. Without the download role, nothing is
                // handled here and selection mode is never entered.
                if (Config.role_has_media_download) {
                    longPressPosition(position);
                    return true;
                }
               return false;
            }
        });


        return rootView;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // startDownload runs again whatever grantResults holds; it checks the permission itself
        // and shows the dialog again if it is still missing.
        switch (requestCode) {
            case CODE_DOWNLOAD_GALLERY_FRAGMENT:
                startDownload();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void startDownload() {

        if (!ViewUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Nothing is enqueued on this path. The retry comes through onRequestPermissionsResult
            // after the system dialog.
            ViewUtils.showMessageOKCancel(getContext(), getContext().getString(R.string.permissions_access_write_to_disk), (dialog, which) -> {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CODE_DOWNLOAD_GALLERY_FRAGMENT);
            });
            return;

        }
        ArrayList<MediaItem> items = ((NewImageAdapter) imageAdapter).getSelectedItems();

        // Both counters start at the batch size. With 3 selected items, onComplete counts 3, 2, 1,
        // 0 and the notification reports 3.
        downloadCount = items.size();
        lastDownloadCount = items.size();

        int i = 0;
        // Each item is enqueued and deselected, so after the loop i equals items.size().
        for (MediaItem item : items) {
            downLoadFile(item);
            item.setSelected(false);
            i++;
        }
        Toast.makeText(getActivity(), getString(R.string.gallery_downloading_files) + ": " + i, Toast.LENGTH_LONG).show();
        inSelectionMode = false;
        imageAdapter.notifyDataSetChanged();
    }

    private void downLoadFile(MediaItem item) {
        Uri Download_Uri = Uri.parse(item.getImageUrl());
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

        // The file is saved under the public Pictures folder, named by getTitleWithPrefix.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, item.getTitleWithPrefix());

        // onDestroy unregisters this receiver and swallows the exception thrown when it was never
        // registered.
        getActivity().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        request.addRequestHeader("User-Agent", "NemDialogApp/0.4 (Foobar)");
        // Sends the same session token as the app's Volley requests, so the media server accepts
        // the download.
        request.addRequestHeader("X-SessionToken", VolleySingleton.getInstance().getToken());
        request.setVisibleInDownloadsUi(true);
        //Enqueue a new download
        dm.enqueue(request);
    }

    /**
     * Fires on every ACTION_DOWNLOAD_COMPLETE broadcast. When the counter reaches zero, it posts a
     * notification on the "default" channel.
     */
    public BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            --downloadCount;
            if (downloadCount == 0) {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getActivity(), "default")
                                .setSmallIcon(R.drawable.download_icon)
                                .setContentTitle(getString(R.string.gallery_files_downloaded))
                                .setContentText(getString(R.string.gallery_has_downloaded) + " " + lastDownloadCount + " " + getString(R.string.gallery_files));

                NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id, so a later batch's notification replaces the earlier one.
                int mNotificationId = 1;
                mNotificationManager.notify(mNotificationId, mBuilder.build());
            }
        }
    };

    /**
     * Each long press toggles selection mode, and the pressed item is marked selected in both
     * directions. The save button is shown only while the mode is on.
     */
    private void longPressPosition(final int position) {
        if (childSelection) return;
        inSelectionMode = !inSelectionMode;
        mSaveButton.setVisibility(inSelectionMode ? View.VISIBLE : View.INVISIBLE);
        MediaItem mi = (MediaItem) imageAdapter.getItem(position);
        mi.setSelected(true);
        ((NewImageAdapter) imageAdapter).setSelectionMode(inSelectionMode);
        imageAdapter.notifyDataSetChanged();
    }


    private void getItemsForChild(Child child) {
       VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        // onError is empty, so on failure the grid stays empty.
        vfh.getNewGalleryItems(child.id, new NetworkListener<NewMediaItem[]>() {
            @Override
            public void onError(String error, int errorCode) {

            }

            @Override
            public void acceptResponse(NewMediaItem[] response) {
                // Maps each NewMediaItem to a MediaItem, whose thumbnail uses the same URL as the
                // full image.
                if (response != null) {
                    ArrayList<MediaItem> items = new ArrayList<>();
                    for (NewMediaItem nmi : response) {
                        MediaItem mi = new MediaItem();
                        mi.setDescription(nmi.PhotoDescription);
                        mi.setImageUrl(String.format(tempUrl, "https://media-api.example", nmi.MediaType == 0 ? imageString : videoString, nmi.Id));
                        mi.setThumbnailUrl(mi.getImageUrl());
                        if (nmi.FileName != null) {
                            // Keeps the last backslash-separated part as title and file name, so
                            // "a\b\photo.jpg" gives "photo.jpg"; a name with no backslash is kept
                            // whole.
                            String[] tmp = nmi.FileName.split("\\\\");
                            String name = tmp[tmp.length - 1];
                            mi.setTitle(name);
                            mi.setFileName(mi.getTitle());
                        }
                        mi.setType(nmi.MediaType == 0 ? MediaItem.MediaType.Image : MediaItem.MediaType.Video);
                        items.add(mi);
                    }
                    // Appends to what the adapter already holds; nothing is cleared first.
                    NewGalleryFragment.this.imageAdapter.addAll(items);
                }
                // Runs even when the response is null, so the spinner still stops.
                swipeContainer.setRefreshing(false);
            }


        });
    }

    /**
     * The id goes into a fresh arguments bundle so getRealView can restore the child after
     * recreation; any earlier arguments are replaced.
     */
    @Override
    public void setChild(@NotNull Child child) {
        this.child = child;
        Bundle args = new Bundle();
        args.putInt("childId", child.id);
        setArguments(args);
    }
}
