/*
 * Builds a "read by" row: a label, then up to maxLength round portraits of viewers with initials
 * and a portrait URL, then a "+N" text when there are more viewers than portraits shown. Every
 * child is added to the container found in the inflated layout. Nothing is removed first, so each
 * init call appends another full set.
 */
package dk.velberel.bnet.contactbook.customviews;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.utils.GeneralUtils;

import java.util.List;

public class ContactBookSeenByView extends LinearLayout {

    public RoundedNetworkImageView mSeenByPortrait;
    public TextView mExtraViewersTextView;
    public LinearLayout mSeenByContainer;

    public ContactBookSeenByView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contactbook_seen_by, this);
    }


    public LinearLayout getSeenByLayoutContainer() {
        return mSeenByContainer;
    }

    public void init(List<ViewsOfLatestComment> views, int maxLength) {
        mSeenByContainer = findViewById(R.id.contactbook_seen_layout);

        // Density is cast to int before the multiply, so fractional densities truncate: 2.625
        // becomes 2, giving an 8 px margin rather than about 10.
        int maxLengthAsPx = (int) getContext().getResources().getDisplayMetrics().density * 4;

        // Example: 7 viewers with maxLength 5 gives extraViews 2, five portraits and "+2"; 3
        // viewers gives extraViews -2, so maxLength drops to 3 and no extra text appears.
        int extraViews = views.size() - maxLength;
        if (extraViews < 0) {
            maxLength =  views.size();
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,maxLengthAsPx,0);

        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(getContext().getResources().getText(R.string.contact_book_read_by));

        mSeenByContainer.addView(textView);


        // maxLength has been capped to the list size above, so views.get(i) stays in range.
        for(int i = 0 ; i < maxLength; i++) {

            // The field keeps only the last portrait created.
            mSeenByPortrait = new RoundedNetworkImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mSeenByPortrait.setLayoutParams(params);
            // Width and height are set after the params are attached, which still works because
            // the view holds this same object; the 60, 4 and 3 are raw pixels, not scaled by
            // density.
            params.width = 60;
            params.height = 60;
            params.setMargins(4,0, 3,0);

            mSeenByPortrait.setInitials(GeneralUtils.getInitials(views.get(i).getUserName()));
            DebugLogger.loadPortrait(mSeenByPortrait,  views.get(i).getUserPortraitUrl());

            mSeenByContainer.addView(mSeenByPortrait);
        }

        if (extraViews > 0) {
            mExtraViewersTextView = new TextView(getContext());
            maxLengthAsPx = (int) getContext().getResources().getDisplayMetrics().density * 4;
            LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textparams.setMargins(maxLengthAsPx, 0, 0, 0);
            mExtraViewersTextView.setLayoutParams(textparams);
            // Shows how many viewers were left out, for example "+2".
            mExtraViewersTextView.setText("+" + extraViews);
            mSeenByContainer.addView(mExtraViewersTextView);
        }
    }
}
