/*
 * Builds a confirmation dialog for one Notification passed in via newInstance under the
 * "Notification" argument. The delete button sends the notification to the delete endpoint through
 * the shared create/delete request, then dismisses the dialog; the cancel button just closes it.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Notification;

import java.util.Locale;

/**
 * Dialog for deleting the notification.
 * <p>
 * Contains the logic for actually deleting the notification as well.
 */
public class DeleteNotificationDialogFragment extends DialogFragment {
    /**
     * Receives the server's answer to the delete request; it is read when the delete button is
     * tapped, so it has to be set before then or null is passed on.
     */
    public NetworkListener<Answer> callback;

    public static DeleteNotificationDialogFragment newInstance(Notification notification) {
        DeleteNotificationDialogFragment fragment = new DeleteNotificationDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("Notification", notification);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 makes the dialog use the default theme for the normal style.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The cast relies on newInstance having stored a Notification under this key.
        final Notification notification = (Notification) getArguments().getSerializable("Notification");

        builder.setTitle(getString(R.string.nemplads_notification_delete_dialog_title));
        Locale locale = Config.locale;

        builder.setMessage(getString(R.string.nemplads_notification_delete_dialog_message)
        );

        builder.setPositiveButton(getString(R.string.Slet), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new request handler is made per tap; the endpoint path chooses delete rather
                // than create.
                new VolleyFeedHandles(getActivity())
                        .nemplads_createDeleteNotification(notification, callback, "api/notification/deletenotification");
                dialog.dismiss();
            }
        });

        // A null listener means the button only closes the dialog.
        builder.setNegativeButton(getString(R.string.nemplads_notification_delete_dialog_cancel), null);

        return builder.create();
    }

    public void setCallback(NetworkListener<Answer> callback) {
        this.callback = callback;
    }
}
