/*
 * Holds the title, filename and rounded picture views of one child report row and fills them from
 * a ChildReport. init looks up the child by ChildId in the Profile singleton and loads its profile
 * image. It shows the report type as the title and puts the formatted timestamp in the filename
 * field.
 */
package dk.velberel.bnet.childreport;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.text.SimpleDateFormat;

public class ChildReportView extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView filename;
    public final RoundedNetworkImageView image;
    public final Context mContext;

    public ChildReportView(View v, Context context) {
        super(v);
        mContext = context;
        this.title = (TextView) v.findViewById(R.id.history_child_report_title);
        this.filename = (TextView) v.findViewById(R.id.history_child_report_filename);
        this.image = (RoundedNetworkImageView) v.findViewById(R.id.history_child_report_picture);
    }

    public void init(ChildReport item) {
        Child c = Profile.getInstance().getChildById(item.ChildId);
        DebugLogger.loadImage(image, c.profileImageUrl);
        this.title.setText(item.ReportType);
        // The pattern gives a two-digit day and month and a four-digit year, separated by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        this.filename.setText(sdf.format(item.TimeStamp));
    }
}
