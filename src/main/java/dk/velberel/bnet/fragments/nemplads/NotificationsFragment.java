/*
 * Lists a child's notifications and lets the user add or remove them. onActivityCreated reads
 * childId and fetches the list. Creating opens CreateNotificationFragment for the same child.
 * Tapping an entry opens a delete dialog, and when the delete succeeds the list is fetched again.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.views.nemplads.NotificationsView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p/>
 * Notifications is lookup for changes made to institutions and/or offers.
 */

public class NotificationsFragment extends Fragment implements NotificationsView.NotificationsListener
{
    public NotificationsView notificationsView;
    /**
     * Read from the arguments in onActivityCreated; updateNotifications and the create action both
     * depend on it being set first.
     */
    public int childId;

    private void updateNotifications() {
        VolleyFeedHandles api = new VolleyFeedHandles(getActivity());
        // Success replaces the whole list and clears the loading indicator; on error a toast
        // is shown and the indicator is cleared.
        api.nemplads_getNotifications(childId, new NetworkListener<Notification[]>() {
                    @Override
                    public void onError(String errorMessage, int errorCode) {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                        notificationsView.setLoading(false);
                    }

                    @Override
                    public void acceptResponse(Notification[] response) {
                        // Copied into a new ArrayList, because Arrays.asList gives a fixed-size
                        // view of the array.
                        final ArrayList<Notification> tmp = new ArrayList<>(Arrays.asList(response));
                        notificationsView.setNotifications(tmp);
                        notificationsView.setLoading(false);
                    }
                });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before updateNotifications, which sends this id.
        this.childId = getArguments().getInt("childId");

        updateNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateNotificationClicked() {
        // Go to the create notification view
        Bundle b = new Bundle();
        // The create screen gets only the child id.
        b.putInt("childId", childId);

        Fragment f = new CreateNotificationFragment();
        f.setArguments(b);
        ((BNetActivity) getActivity()).switchFragment(f);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final NotificationsFragment hostFragment = this;
        notificationsView = (NotificationsView)inflater.inflate(R.layout.nemplads_notification_fragment, container, false);

        notificationsView.setNotificationsListener(hostFragment);
        // Loading is on until the first fetch returns. A refresh after a delete does not turn it
        // back on.
        notificationsView.setLoading(true);

        return notificationsView;
    }

    @Override
    public void onNotificationClicked(Notification notification) {

        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // The dialog gets the tapped notification. A delete error is silently ignored; only
        // success triggers a refetch.
        DeleteNotificationDialogFragment frag = DeleteNotificationDialogFragment.newInstance(notification);
        frag.setCallback(new NetworkListener<Answer>() {
            @Override
            public void onError(String errorMessage, int errorCode) {

            }

            @Override
            public void acceptResponse(Answer response) {
                // updates the list of notifications and disables the loading sign
                updateNotifications();
            }
        });

        // Shown through a new transaction under the tag "removeDialog".
        frag.show(ft, "removeDialog");
    }


}
