/*
 * Shows the notifications list and forwards the create button and row taps to a listener.
 * onFinishInflate looks up the children, and setNotifications turns each notification into a
 * two-line row and wires row taps back to the matching notification by position. The listener is
 * read at tap time, so setNotificationsListener only has to run before the first tap.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Notification;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Root of nemplads_notification_fragment: the child's notifications and the create button. Child
 * views are looked up in onFinishInflate.
 */
public class NotificationsView extends LinearLayout {
    public NotificationsListener listener;
    public View loading;
    public ListView listView;

    public NotificationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        loading = findViewById(R.id.nemplads_notifications_loading);
        listView = findViewById(R.id.nemplads_notifications_list);
        // The lambda dereferences listener when tapped, so a listener must be set by then.
        findViewById(R.id.nemplads_notifications_create).setOnClickListener(v -> listener.onCreateNotificationClicked());
    }

    public void setNotificationsListener(NotificationsListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Each call builds a new adapter, so it replaces the rows rather than merging them.
     */
    public void setNotifications(final ArrayList<Notification> notifications) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, Config.locale);
        List<String> rows = new ArrayList<>();
        for (Notification notification : notifications) {
            // Row text is the institution name, a line break, then the start date in the long
            // style of Config.locale.
            rows.add(notification.getInstitutionName() + "\n" + format.format(notification.getStartDate()));
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        // Rows were added one per notification in list order, so the clicked position indexes the
        // same notifications list.
        listView.setOnItemClickListener((parent, view, position, id) -> listener.onNotificationClicked(notifications.get(position)));
    }

    public interface NotificationsListener {
        void onCreateNotificationClicked();
        void onNotificationClicked(Notification notification);
    }
}
