/*
 * Shows one row per RegionMetaModel in a RecyclerView. Each row holds the region's name, a beacon
 * or GPS icon, and the times the region was entered, exited and last notified. onCreateViewHolder
 * inflates the row layout into a ChildCheckInLocationItem, whose constructor loads its titles and
 * placeholder text from the adapter's context. onBindViewHolder then hands the model at that
 * position to the holder's bind method. Tapping a row that is not a beacon opens its coordinates
 * in a map application, and updateAdapter swaps in a new list and redraws every row.
 */
package dk.velberel.bnet.fragments.settings.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.settings.Models.RegionMetaModel;
import dk.velberel.bnet.utils.DateTimeUtils;
import dk.velberel.bnet.views.CustomDisplayInfoView;

import java.util.List;
import java.util.Locale;

/**
 * This adapter is used to view beacons and geofence ranges that have/is listening to notification calls
 */
public class CheckinNotificationLocationRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every count and bind, so it must not be null; updateAdapter replaces it.
     */
    public List<RegionMetaModel> mDataList;
    /**
     * Supplies the holders' string resources and starts the map activity from row clicks.
     */
    public Context mContext;

    public CheckinNotificationLocationRecycleAdapter(List<RegionMetaModel> dataList, Context context) {
        this.mDataList = dataList;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RegionMetaModel model = mDataList.get(position);
        // The cast holds because onCreateViewHolder only ever returns a ChildCheckInLocationItem.
        ChildCheckInLocationItem childCheckInLocationItem = (ChildCheckInLocationItem) holder;
        childCheckInLocationItem.bind(model);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.checkin_notification_location_item, parent, false);
        return new ChildCheckInLocationItem(view);
    }

    public class ChildCheckInLocationItem extends RecyclerView.ViewHolder {

        public CustomDisplayInfoView lastNotification, regionEntered, regionExited;
        public TextView regionName;
        public ImageView locationIcon;

        public String regionEnteredTitle;
        public String regionExitTitle;
        public String regionNotificationTitle;
        public String noInfoText;

        public ChildCheckInLocationItem(View itemView) {
            super(itemView);
            // Runs before the views are looked up; bind relies on these strings already being set.
            initTextResources();
            lastNotification = (CustomDisplayInfoView) itemView.findViewById(R.id.fragment_checkin_notification_last_notification);
            regionEntered = (CustomDisplayInfoView) itemView.findViewById(R.id.fragment_checkin_notification_region_entered);
            regionExited = (CustomDisplayInfoView) itemView.findViewById(R.id.fragment_checkin_notification_region_exited);
            regionName = (TextView) itemView.findViewById(R.id.fragment_checkin_notification_textview_region_name);
            locationIcon = (ImageView) itemView.findViewById(R.id.fragment_checkin_notification_imageview_gps_location);
        }

        private void bind(final RegionMetaModel model) {
            regionName.setText(model.getRegionName());

            if (!model.isBeacon()) {
                // opens the region's coordinates in a map application
                itemView.setOnClickListener(v -> {
                    // Locale.ENGLISH keeps a dot as the decimal separator whatever the device
                    // language, which the geo URI needs. %f writes six decimals, so latitude
                    // 55.676 and longitude 12.568 give
                    // geo:55.676000,12.568000?z=18&q=55.676000,12.568000, centring the map at zoom
                    // 18 with a pin on the same point.
                    final String data = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%f,%f", model.getLatitude(), model.getLongitude(), 18, model.getLatitude(), model.getLongitude());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                    mContext.startActivity(intent);
                });
            }

            // Each time starts as the placeholder text and is replaced only when the model holds a
            // date, so a region never entered or exited shows the placeholder.
            String regionEnteredTime = noInfoText;
            String regionExitedTime = noInfoText;
            String lastNotificationTime = noInfoText;
            if (model.getDateEnterRegion() != null)
                regionEnteredTime = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", model.getDateEnterRegion());
            if (model.getDateExitRegion() != null)
                regionExitedTime = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", model.getDateExitRegion());
            if (model.getDateLastNotification() != null)
                lastNotificationTime = DateTimeUtils.getDateAsString("dd MMM yyyy - HH:mm:ss", model.getDateLastNotification());

            regionEntered.init(regionEnteredTitle, regionEnteredTime);
            regionExited.init(regionExitTitle, regionExitedTime);
            lastNotification.init(regionNotificationTitle, lastNotificationTime);

            // The icon is set on every bind in both branches, so a reused row never keeps the
            // previous model's icon.
            if (model.isBeacon())
                locationIcon.setImageResource(R.drawable.ic_beacon);
            else
                locationIcon.setImageResource(R.drawable.ic_gps);
        }

        private void initTextResources() {
            noInfoText = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_exited_no_info);
            regionEnteredTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_entered);
            regionExitTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_exited);
            regionNotificationTitle = mContext.getResources().getString(R.string.settings_beacon_notification_section_date_notification);
        }
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position. onCreateViewHolder receives a distinct viewType per row, which it ignores.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void updateAdapter(List<RegionMetaModel> dataList) {
        this.mDataList = dataList;
        // Nothing is diffed: every row is rebound from the new list.
        notifyDataSetChanged();
    }
}
