/*
 * Drives a scrolling form for creating a notification in three steps: pick a date, pick a daycare,
 * then create. After inflation, each button forwards its tap to the single
 * CreateNotificationListener. The owner moves the form along by calling the setters and loading
 * methods, which show or hide the later sections. The daycare section appears only through
 * startLoadingDayCares, and the create section appears only once setSelectedDayCare receives a
 * daycare.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.Date;

public class CreateNotificationView extends ScrollView
{
    public CreateNotificationListener listener;

    public Button btnDatePicker;

    public View rlSelectDayCareView;
    public View pbLoading;
    public View tvSelectDayCareTitle;
    public Button btnDayCarePicker;

    public View rlCreateNotificationItem;
    public Button btnCreateNotification;

    public CreateNotificationView(Context context) {
        super(context);
    }

    public CreateNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreateNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views are looked up here rather than in the constructors because the children exist only
     * after inflation finishes. Each click handler checks the listener, so taps made before
     * setNotificationListener are ignored.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        btnDatePicker = findViewById(R.id.btnDatePicker);
        btnDatePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectDateClicked();
                }
            }
        });

        // Select daycare view
        rlSelectDayCareView = findViewById(R.id.rlSelectDayCareView);
        pbLoading = rlSelectDayCareView.findViewById(R.id.pbLoading);
        tvSelectDayCareTitle = rlSelectDayCareView.findViewById(R.id.tvSelectDayCareTitle);
        btnDayCarePicker = rlSelectDayCareView.findViewById(R.id.btnDayCarePicker);
        btnDayCarePicker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectDayCareClicked();
                }
            }
        });

        // Create notification item view
        rlCreateNotificationItem = findViewById(R.id.rlCreateNotificationItem);
        // This button is looked up from the root view, not from rlCreateNotificationItem, so its
        // id has to be unique across the whole layout.
        btnCreateNotification = findViewById(R.id.btnCreateNotification);
        btnCreateNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateDayCareClicked();
                }
            }
        });
    }

    public void setNotificationListener(CreateNotificationListener createNotificationListener) {
        this.listener = createNotificationListener;
    }

    public void setSelectedDate(Date selectedDate) {
        if (selectedDate != null) {
            // %1$te is the unpadded day of month, %1$tB the full month name and %1$tY the year,
            // all taken from the one argument and formatted in Config.locale. The leading "d. " is
            // literal text. A non-null date does not reveal the daycare section.
            btnDatePicker.setText(String.format(Config.locale, "d. %1$te. %1$tB. %1$tY", selectedDate));
        }
        else {
            btnDatePicker.setText(getResources().getString(R.string.nemplads_notifications_create_date_prompt));
            // Clearing the date also hides the daycare section, so its picker cannot be reached
            // until loading starts again.
            rlSelectDayCareView.setVisibility(GONE);
        }
    }

    public void startLoadingDayCares() {
        rlSelectDayCareView.setVisibility(VISIBLE);
        pbLoading.setVisibility(VISIBLE);

        // INVISIBLE rather than GONE keeps these views' layout space, so the section does not
        // change size while the spinner shows.
        tvSelectDayCareTitle.setVisibility(INVISIBLE);
        btnDayCarePicker.setVisibility(INVISIBLE);
    }

    public void finishLoadingDayCares() {
        pbLoading.setVisibility(GONE);

        tvSelectDayCareTitle.setVisibility(VISIBLE);
        btnDayCarePicker.setVisibility(VISIBLE);
    }

    public void setSelectedDayCare(Institution daycare) {
        if (daycare != null) {
            btnDayCarePicker.setText(daycare.toString());
            rlCreateNotificationItem.setVisibility(VISIBLE);
        }
        else {
            btnDayCarePicker.setText(getResources().getString(R.string.nemplads_notifications_create_select_daycare_prompt));
            rlCreateNotificationItem.setVisibility(GONE);
        }
    }

    public interface CreateNotificationListener
    {
        void onSelectDateClicked();
        void onSelectDayCareClicked();
        void onCreateDayCareClicked();
    }
}
