/*
 * Lets a parent host a playdate: a pager picks which of their children with playdate access is the
 * host, date and time buttons set the start and end, and a multi-select picks invitees from that
 * child's playmates. initComponents binds the views and setupComponents wires the date/time
 * listeners, then runs initPager, which sets currentSelectedChild to the first child;
 * fetchPlayMates must come after that because it reads the child's id. playPersonData and the
 * multi-select share positions, so getInvitees turns each selected index back into a person id.
 * The top bar's accept runs isLegalData, then save posts a PlaydateInvitationCreate and the
 * activity finishes when the server accepts it.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.PlaydatePerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupChildPager;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.CustomDatePickerButton;
import dk.velberel.bnet.views.CustomTimePickerButton;
import dk.velberel.bnet.views.MultiSelect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlaydateActivity extends BaseActivity {

    public LinearLayout dotHolder;
    public Child currentSelectedChild;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public ViewPager pager;
    public CustomDatePickerButton dateStart, dateEnd;
    public CustomTimePickerButton timeStart, timeEnd;
    public EditText description;
    public MultiSelect invitees;
    public ImageView background;
    /**
     * Playmates of the current host child, in the same order as the names given to invitees, so
     * selected index i refers to playPersonData[i].
     */
    public PlaydatePerson[] playPersonData;

    /**
     * Callback on creation
     * @param savedInstanceState Instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playdate);
        MenuTopbar header = this.findViewById(R.id.menu_illness_activity_top);
        header.init(this
                        .getResources()
                        .getString(R.string.playdate_activity_toolbar_header),
                new MenuTopbar.HeaderResponse() {
                    @Override
                    public void accept() {
                        // On a validation failure the top bar's progress is hidden again; on
                        // success it stays visible until save's callbacks finish the activity or
                        // hide it. The cache flag is set as soon as the request is started, not
                        // when the server replies.
                        if (isLegalData()) {
                            save();
                            AppCacheUtils.getInstance(PlaydateActivity.this).setIllnessAbsense(true);
                        } else
                            header.setProgressVisible(false);
                    }
                    @Override
                    public void cancel() {
                        finish();
                    }
                });
        initComponents();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Retrieves playdate members from backend
     */
    private void fetchPlayMates() {
        // Needs a non-null currentSelectedChild; it is called from setupComponents only when at
        // least one child has access, and again each time the pager changes page. Each reply
        // re-initialises invitees with the names in server order.
        new VolleyFeedHandles(this)
                .getPlayMates(currentSelectedChild.id, new NetworkListener<PlaydatePerson[]>() {
                    @Override
                    public void acceptResponse(PlaydatePerson[] data) {
                        playPersonData = data;
                        String[] names = new String[data.length];
                        for (int i = 0; i < data.length; i++)
                            names[i] = data[i].Name;
                        invitees.init(names, getString(R.string.playdate_activity_invite_people));
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // On failure the list and the multi-select are both emptied, so no index
                        // chosen for an earlier child can be mapped onto data that no longer
                        // matches.
                        playPersonData = new PlaydatePerson[0];
                        invitees.init(new String[0], getString(R.string.playdate_activity_invite_people));
                        Toast.makeText(PlaydateActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Constructs creation data model
     * @return Model
     */
    private PlaydateInvitationCreate getCreateData() {
        PlaydateInvitationCreate data = new PlaydateInvitationCreate();
        data.HostParentId = Profile.getInstance().id;
        data.HostChildId = currentSelectedChild.id;
        // Start and end each take the day from the date button and the hour and minute from the
        // time button.
        data.DateFrom = getDateFromTimeAndDate(dateStart, timeStart);
        data.DateTo = getDateFromTimeAndDate(dateEnd, timeEnd);
        data.Description = description.getText().toString();
        data.Invitees = getInvitees();
        return data;
    }

    /**
     * Constructs a date from the two date/time buttons
     * @param date Date button
     * @param time Time button
     * @return Date
     */
    private Date getDateFromTimeAndDate(CustomDatePickerButton date, CustomTimePickerButton time) {
        // Takes year, month and day from the date button, then overwrites the hour and minute from
        // the time button and zeroes the seconds. Example: date button 14 March 09:00 and time
        // button 16:30 on any day give 14 March 16:30:00. Milliseconds keep whatever value the
        // date button's Date had.
        Calendar dateCalendar = Calendar.getInstance(Config.locale);
        dateCalendar.setTime(date.getDate());
        Calendar timeCalendar = Calendar.getInstance(Config.locale);
        timeCalendar.setTime(time.getDate());
        dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        dateCalendar.set(Calendar.SECOND, 0);
        return dateCalendar.getTime();
    }

    /**
     * Transforms the selected indices of the multi select into a list of invitee ids
     * @return List
     */
    private List<Integer> getInvitees() {
        List<Integer> array = new ArrayList<>();
        // Each selected index is looked up in playPersonData, so the selection must come from the
        // latest invitees.init; an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        for (Integer i : invitees.getSelectedIndicies())
            array.add(playPersonData[i].Id);
        return array;
    }

    /**
     * Initializes components
     */
    private void initComponents() {
        dateStart = this.findViewById(R.id.activity_playdate_date_start);
        dateEnd = this.findViewById(R.id.activity_playdate_date_end);
        timeStart = this.findViewById(R.id.activity_playdate_time_start);
        timeEnd = this.findViewById(R.id.activity_playdate_time_end);
        description = this.findViewById(R.id.activity_playdate_description);
        invitees = this.findViewById(R.id.activity_playdate_invitees);
        background = this.findViewById(R.id.activity_playdate_background);
        // setupComponents reads every view bound above, so it must run after them.
        setupComponents();
    }

    private void initPager() {
        pager = findViewById(R.id.pickup_pager);
        dotHolder = findViewById(R.id.pickup_pager_dotholder);
        // The same filtered list feeds the adapter, the dots and the page listener, so page index
        // i is always list index i.
        final List<Child> children = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE);
        PickupChildPager ppa = new PickupChildPager(this,
                children, false, 0);
        pager.setAdapter(ppa);
        // With no children the pager is empty and currentSelectedChild stays null; setupComponents
        // then skips fetchPlayMates.
        currentSelectedChild = children.size() == 0 ? null : children.get(0);
        ViewUtils.changeDot(children.size(), dotHolder, 0, true);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                ViewUtils.changeDot(children.size(), dotHolder, i, true);
                currentSelectedChild = children.get(i);
                // The selection is cleared before refetching so that indices chosen for the
                // previous child are not applied to the new child's playmates.
                invitees.clearSelection();
                fetchPlayMates();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Check of valid data
     * @return State
     */
    private boolean isLegalData() {
        // Rebuilds the start moment from the date and time buttons, but uses the default Calendar
        // and does not zero the seconds. A start earlier than now is rejected first, then an empty
        // invitee selection; each failure shows its own toast and returns false. The end time is
        // not checked here.
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(dateStart.getDate());
        Calendar calendarTime = Calendar.getInstance();
        calendarTime.setTime(timeStart.getDate());
        startTime.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        startTime.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        if (startTime.getTime().before(new Date())) {
            Toast.makeText(this, getString(R.string.playdate_activity_error_start_time_in_the_past), Toast.LENGTH_LONG).show();
            return false;
        }
        if (invitees.getSelectedIndicies().size() == 0) {
            Toast.makeText(this, getString(R.string.playdate_activity_error_no_people_invited), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Sends data to backend
     */
    private void save() {
        // The payload is built from the form's state at the moment of the tap. Success closes the
        // activity; an error hides the progress and shows a toast, leaving the form open for
        // another try.
        PlaydateInvitationCreate create = getCreateData();
        new VolleyFeedHandles(this)
                .postPlaydateInvitation(create, new NetworkListener<String>() {
                    @Override
                    public void acceptResponse(String data) {
                        finish();
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // The header is looked up again because the local variable from onCreate
                        // is not in scope here.
                        MenuTopbar header = PlaydateActivity.this.findViewById(R.id.menu_illness_activity_top);
                        header.setProgressVisible(false);
                        Toast.makeText(PlaydateActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sets up the components
     */
    private void setupComponents() {
        // The default start is the next whole hour. Example: at 14:37 the minute is set to 0 and
        // one hour added, giving 15:00; at 23:20 the result is 00:00 on the next day because add
        // rolls the date. Both date buttons use this moment as their minimum.
        Calendar now = Calendar.getInstance(Config.locale);
        now.set(Calendar.MINUTE, 0);
        now.add(Calendar.HOUR_OF_DAY, 1);
        dateStart.init(getString(R.string.playdate_activity_date_start), now.getTime());
        dateStart.setMinDate(now.getTimeInMillis());
        dateEnd.init(getString(R.string.playdate_activity_date_end), now.getTime());
        dateEnd.setMinDate(now.getTimeInMillis());
        dateStart.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                // If the end day now falls before the new start, the end date moves to the start
                // date, and the end time is raised to the start time if it is earlier, so the end
                // does not come before the start.
                if (dateEnd.getCalendar().getTime().before(date)) {
                    dateEnd.setDate(date);
                    if (timeEnd.getDate().before(timeStart.getDate()))
                        timeEnd.setDate(timeStart.getDate());
                }
            }
        });
        dateEnd.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                // An end date before the start pulls the start date back to it. Otherwise, when
                // both dates fall on the same calendar day, the end time is raised to at least the
                // start time.
                if (dateStart.getCalendar().getTime().after(date)) {
                    dateStart.setDate(date);
                    if (timeEnd.getDate().before(timeStart.getDate()))
                        timeEnd.setDate(timeStart.getDate());
                } else if (dateStart.getCalendar().get(Calendar.YEAR) == dateEnd.getCalendar().get(Calendar.YEAR)
                        && dateStart.getCalendar().get(Calendar.DAY_OF_YEAR) == dateEnd.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                    if (timeEnd.getDate().before(timeStart.getDate()))
                        timeEnd.setDate(timeStart.getDate());
                }
            }
        });
        timeStart.init(getString(R.string.playdate_activity_time_start), now.getTime(), false);
        timeEnd.init(getString(R.string.playdate_activity_time_end), now.getTime(), false);
        timeStart.setOnDateChangeListener(new CustomTimePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date startTime, Date endTime) {
                // A later start time pushes the end time forward to match; this check ignores the
                // dates.
                if (timeEnd.getDate().before(startTime))
                    timeEnd.setDate(startTime);
            }
        });
        timeEnd.setOnDateChangeListener(new CustomTimePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date, Date startDate) {
                // The end time pulls the start time back only when the start day is not before the
                // end day; on different days an end clock time earlier than the start clock time
                // is valid.
                if (timeStart.getDate().after(date) &&
                        !dateStart.getCalendar().getTime().before(dateEnd.getCalendar().getTime()))
                    timeStart.setDate(date);
            }
        });
        invitees.setButtonText(getString(R.string.Inviter));
        background.setImageResource(ViewUtils.getBackgroundPicture());
        // initPager sets currentSelectedChild, which fetchPlayMates needs.
        initPager();
        // Uses the same filter as initPager, so the fetch is skipped exactly when the pager has no
        // child to select.
        if (Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE).size() != 0)
            fetchPlayMates();
    }
}
