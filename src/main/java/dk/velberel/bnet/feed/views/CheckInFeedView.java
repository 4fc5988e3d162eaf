/*
 * Shows a check-in or check-out prompt for one child in a feed row and posts the matching change
 * to the server when asked. init looks up the item's child in the shared Profile and makes the row
 * visible only when that child and its status exist. setStatus picks the text and background color
 * from that status. changeStatus swaps the button for a progress bar and sends the request. On
 * success it updates the child's status and tells the caller through OnRemoveItem, so the row can
 * be dropped.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.Status.StatusType;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class CheckInFeedView extends FeedView {

    public final Context mContext;
    public final TextView checkInTV;
    public final ImageView image;
    public final ProgressBar progressBar;
    public final View mView;

    /**
     * Set by init and read by changeStatus and getItem. It stays null until init runs, and until
     * then changeStatus does nothing.
     */
    public CheckInFeedItem cifi;

    public final int checkInColor = Color.argb(255, 77, 192, 161);
    public final int checkOutColor = Color.RED;

    public boolean isListening = false;
    /**
     * Called only after a check-in or check-out request succeeds; the owner decides what removal
     * means.
     */
    public interface OnRemoveItem {
        void onRemove();
    }

    public CheckInFeedView(View v, Context c) {
        super(v);
        mContext = c;

        checkInTV = v.findViewById(R.id.feed_row_checkin_checkin);
        image = v.findViewById(R.id.feed_row_checkin_button);
        progressBar = v.findViewById(R.id.feed_row_checkin_progress);
        mView = v;

        // Kept hidden until init finds a child with a status, so an unmatched item never shows an
        // empty prompt.
        mView.setVisibility(View.GONE);

    }

    /**
     * Restores the idle look after a failed request or a rebind: button shown, spinner hidden,
     * background set. The spinner uses INVISIBLE, so it keeps its space in the layout.
     */
    private void resetView(int color) {
        image.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        mView.setBackgroundColor(color);
    }

    /**
     * Sleeping counts like CheckedIn, so it offers a check-out on a red background. Any other
     * status offers a check-in on the green color. Each string resource has a format slot that is
     * filled with the child's display name.
     */
    private void setStatus(StatusType statusType, Child c) {
        if (statusType == StatusType.CheckedIn || statusType == StatusType.Sleeping) { // Barnet er Checked In - Tilbyd Checked Out
            String text = mContext.getString(R.string.feed_checkin_check_person_out);
            String finalText = String.format(text, c.getDisplayName());

            checkInTV.setText(finalText);

            resetView(checkOutColor);
        } else { // Barnet er Checked Out - Tilbyd Checked In
            String text = mContext.getString(R.string.feed_checkin_check_person_in);
            String finalText = String.format(text, c.getDisplayName());

            checkInTV.setText(finalText);

            resetView(checkInColor);

        }
    }

    public void changeStatus(final OnRemoveItem orm) {
        if (cifi != null) {
            final Child child = Profile.getInstance().getChildById(cifi.getChildId());

            // A child missing from the Profile gets no request, and the button stays as it is.
            if (child == null) {
                return;
            }

            // From here until a callback runs, the spinner replaces the button.
            image.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            VolleyFeedHandles vfh = new VolleyFeedHandles(mContext);

            // CheckedIn and Sleeping post a check-out here, matching what setStatus shows.
            StatusType currentType = child.getStatus().getStatusType();
            if (currentType == StatusType.CheckedIn || currentType == StatusType.Sleeping) {
                // Check Out
                vfh.postCheckOut(child.id, child.institution.InstitutionId, new NetworkListener<String>() {
                    @Override
                    public void onError(String message, int httpCode) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();

                        resetView(checkInColor);

                        String errorMsg = "error"+message;
                    }

                    @Override
                    public void acceptResponse(String s) {
                        // The local status is updated before the row is removed, so a later init
                        // for this child reads CheckedOut and offers a check-in.
                        Status status = child.getStatus();
                        status.setStatus(StatusType.CheckedOut);
                        child.setStatus(status);
                        orm.onRemove();
                    }
                });

            } else {
                vfh.postCheckIn(child.id, child.institution.InstitutionId, new NetworkListener<String>() {
                    @Override
                    public void onError(String message, int httpCode) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();

                        resetView(checkInColor);
                        String errorMsg = "error"+message;
                    }

                    @Override
                    public void acceptResponse(String s) {
                        // Mirrors the check-out branch: the local status becomes CheckedIn before
                        // the owner removes the row.
                        Status status = child.getStatus();
                        status.setStatus(StatusType.CheckedIn);
                        child.setStatus(status);
                        orm.onRemove();
                    }
                });
            }
        }
    }

    public CheckInFeedItem getItem() {
        return cifi;
    }

    @Override
    public void init(FeedItem fi) {
        cifi = ((CheckInFeedItem) fi);
        mView.setVisibility(View.GONE);

        Profile p = Profile.getInstance();
        Child c = p.getChildById(cifi.getChildId());

        if (c != null) {
            if (c.getStatus() != null) {
                setStatus(c.getStatus().getStatusType(), c);
                mView.setVisibility(View.VISIBLE);
            }
        }
    }
}
