/*
 * Hosts a calendar that switches between day, week and month fragments through a segmented
 * control, and filters calendar items by child and item type. On creation it shows a spinner,
 * places a day fragment, and asks the shared CalendarDayManager for days from 100 days before to
 * 100 days after now. When the manager reports the content is ready, the spinner is hidden and the
 * current fragment is refreshed. The filter dialog writes child and type selections into the same
 * manager, then tells the current fragment through filterChanged so it can redraw. Results from
 * other screens either update a detail fragment or reload the whole interval.
 */
package dk.velberel.bnet.calendar;

import common.util.debug.log.DebugLogger;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.calendar.filter.FilterItemAdaptor;
import dk.velberel.bnet.calendar.hubfragments.CalendarDayFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarMonthFragment;
import dk.velberel.bnet.calendar.hubfragments.CalendarWeekFragment;
import dk.velberel.bnet.calendar.interfaces.CalendarHubFragment;
import dk.velberel.bnet.calendar.models.CalendarDayManagerListener;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.util.CalendarDayManager;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupChildPager;
import dk.velberel.bnet.utils.MyContextWrapper;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.Date;

public class CalendarHubActivity extends AppCompatActivity implements CalendarDayManagerListener {

    /**
     * UNKNOWN is only the starting value of hubMode, so the first request for DAY differs from the
     * current mode and builds a fragment.
     */
    public enum CalendarHubMode {
        DAY, WEEK, MONTH, UNKNOWN;
        CalendarHubMode() { }
    }

    public CalendarHubMode hubMode = CalendarHubMode.UNKNOWN;


    public LinearLayout loadingBar;
    public ImageView btnFilter;

    public RadioRealButtonGroup segmentedController;

    public LinearLayout dotHolder;
    public ImageView background;
    public ViewPager pager;

    public GridView filterGrid;

    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * The fragment last placed in the container, which receives refresh, activation and
     * filter-change calls; it is null until the first switchCalendarMode call succeeds.
     */
    public CalendarHubFragment currentCalendarFragment;
    /**
     * Set after a result with request code 201 so that the next switchCalendarMode call, which the
     * ready callback makes, refreshes the existing fragment instead of replacing it.
     */
    public boolean fromActivityCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);
        ViewUtils.setActivityLanguage(this);

        loadingBar = findViewById(R.id.fragment_details_progress);
        loadingBar.setVisibility(View.VISIBLE);

        segmentedController = findViewById(R.id.fragment_calendar_segment);
        segmentedController.setPosition(0);
        // hubMode is still UNKNOWN here, so this builds the day fragment; the later ready callback
        // asks for DAY again and only refreshes it.
        switchCalendarMode(CalendarHubMode.DAY);

        segmentedController.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(RadioRealButton button, int position) {
                // Button positions 0, 1 and 2 map to day, week and month; other positions are
                // ignored.
                if (position == 0)
                    switchCalendarMode(CalendarHubMode.DAY);
                else if (position == 1)
                    switchCalendarMode(CalendarHubMode.WEEK);
                else if (position == 2)
                    switchCalendarMode(CalendarHubMode.MONTH);
            }
        });

        btnFilter = findViewById(R.id.fragment_calendar_filter_button);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });

        // The interval runs from 100 days before to 100 days after the current moment; the outcome
        // comes back through requestedCalendarContentReady or requestedCalendarContentFailed,
        // because this activity is passed as the listener.
        CalendarDayManager.instance(this).requestDayInterval(DateUtil.addDays(-100, new Date()), DateUtil.addDays(100, new Date()), this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the manager's state when the activity is destroyed, so a new instance starts its
        // own request.
        CalendarDayManager.instance(this).resetManager();
    }

    private void showFilter() {
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.calendar_filter_layout);


        // With more than one child the pager gains an extra first page that stands for all
        // children, so dot counts and indexes shift by one.
        final boolean multipleChildren;
        multipleChildren = Profile.getInstance().getChildList().size() > 1;

        pager = (ViewPager) dialog.findViewById(R.id.pickup_pager);
        dotHolder = (LinearLayout) dialog.findViewById(R.id.pickup_pager_dotholder);
        background = (ImageView) dialog.findViewById(R.id.calendar_filter_background);

        PickupChildPager pickupChildPager = new PickupChildPager(this, Profile.getInstance().getChildList(), true, 600);
        pager.setAdapter(pickupChildPager);

        if (multipleChildren) {
            // The manager supplies the page to open, which keeps the dialog in step with the
            // filter chosen earlier.
            int childIndex = CalendarDayManager.instance(this).childFilterIndexToShow();
            // Inject the "All Childred" theme as 1st pager item
            ViewUtils.changeDot(Profile.getInstance().getChildList().size()+1, dotHolder, childIndex, true);
            pager.setCurrentItem(childIndex);
        } else {
            ViewUtils.changeDot(Profile.getInstance().getChildList().size(), dotHolder, 0, true);
        }

        int back = ViewUtils.getBackgroundPicture();
        background.setImageResource(back);

        filterGrid = (GridView) dialog.findViewById(R.id.calendar_filter_gridview);

        // Clearing the adapter first makes the grid drop any views it held before the new adapter
        // is attached.
        filterGrid.setAdapter(null);
        filterGrid.setAdapter(new FilterItemAdaptor(this));


        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 selects every child; any other page selects the single child at position
                // minus one, so with three children page 2 shows four dots and selects the child
                // at index 1.
                if (position ==0) {
                    // Reset dot holder
                    if (multipleChildren)
                        ViewUtils.changeDot(Profile.getInstance().getChildList().size()+1, dotHolder, position, true);
                    else
                        ViewUtils.changeDot(Profile.getInstance().getChildList().size(), dotHolder, position, true);
                    // Select all children
                    CalendarDayManager.instance(CalendarHubActivity.this).clearFilterChildred();
                    CalendarDayManager.instance(CalendarHubActivity.this).addFilterChildAsSelected(Profile.getInstance().getChildList());
                } else {
                    // This branch uses size plus one because a page above 0 only exists in the
                    // multiple-children layout, where the all-children page is also counted.
                    ViewUtils.changeDot(Profile.getInstance().getChildList().size()+1, dotHolder, position, true);
                    CalendarDayManager.instance(CalendarHubActivity.this).clearFilterChildred();
                    CalendarDayManager.instance(CalendarHubActivity.this).addFilterChildAsSelected(Profile.getInstance().getChildList().get(position-1));
                }

                // The icon is updated after the filter change so that isAnyFilterActive sees the
                // new selection.
                updateFilterButtonIcon();
                currentCalendarFragment.filterChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        pager.addOnPageChangeListener(pageChangeListener);


        filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The icon look is chosen from the state read before toggleFilterType flips it
                // below, so the order of these two steps decides which look each state gets.
                CalendarItemType itemType = (CalendarItemType) parent.getAdapter().getItem(position);
                if (CalendarDayManager.instance(CalendarHubActivity.this).isFilterTypeActivated(itemType)) {
                    // Show item as ON
                    ImageView imgItem = view.findViewById(R.id.calendar_filter_item_icon);
                    imgItem.setColorFilter(null);
                    imgItem.setAlpha(1.0f);


                } else {
                    // Show item as OFF
                    ColorMatrix matrix = new ColorMatrix();
                    // A saturation of 0 turns the icon grey, and together with alpha 0.3 it marks
                    // the type as off.
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

                    ImageView imgItem = view.findViewById(R.id.calendar_filter_item_icon);
                    imgItem.setColorFilter(filter);
                    imgItem.setAlpha(0.3f);
                }

                // Each tap flips the stored state for the type, so two taps on the same item bring
                // it back to where it started.
                CalendarDayManager.instance(CalendarHubActivity.this).toggleFilterType(itemType);
                updateFilterButtonIcon();
                currentCalendarFragment.filterChanged();
            }
        });

        dialog.show();
    }

    private void updateFilterButtonIcon() {
        // The button icon reflects the manager's combined filter state, not any one child or item
        // type.
        if (CalendarDayManager.instance(CalendarHubActivity.this).isAnyFilterActive()) {
            btnFilter.setImageResource(R.drawable.calendar_filter_icon_on);
        } else {
            btnFilter.setImageResource(R.drawable.calendar_filter_icon_off);
        }
    }


    public void activateMonth() {
        // Child 2 of the group is the month button, matching position 2 in the click listener.
        segmentedController.getChildAt(2).setEnabled(true);
    }

    public void deactivateMonth() {
        segmentedController.getChildAt(2).setEnabled(false);
    }

    public void switchCalendarMode(CalendarHubMode mode) {

        // If mode is exactly same refresh and return
        if (hubMode == mode || fromActivityCallback) {
            fromActivityCallback = false;
            currentCalendarFragment.refreshHubFragment();
            return;
        }

        BaseFragment fragment = null;
        CalendarHubFragment hubFragment = null;
        switch (mode) {
            case DAY:
                hubMode = CalendarHubMode.DAY;
                CalendarDayFragment dayFragment = CalendarDayFragment.newInstance(this);
                fragment = dayFragment;
                hubFragment = dayFragment;
                // setPosition keeps the segmented control matching the mode when the switch is
                // made from code rather than by a tap.
                segmentedController.setPosition(0);
                break;
            case WEEK:
                hubMode = CalendarHubMode.WEEK;
                CalendarWeekFragment weekFragment = CalendarWeekFragment.newInstance(this);
                fragment = weekFragment;
                hubFragment = weekFragment;
                segmentedController.setPosition(1);
                break;
            case MONTH:
                hubMode = CalendarHubMode.MONTH;
                CalendarMonthFragment monthFragment = CalendarMonthFragment.newInstance(this);
                fragment = monthFragment;
                hubFragment = monthFragment;
                segmentedController.setPosition(2);
                break;
            case UNKNOWN:
                break;
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container held, and the transaction is not added
        // to the back stack.
        t.replace(R.id.calendar_hub_container, fragment);
        t.commit();
        currentCalendarFragment = hubFragment;
        // activatedFromHub is called once for each new fragment, right after the commit is
        // scheduled.
        currentCalendarFragment.activatedFromHub();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale held by ApplicationContext, so resources load in
        // the chosen language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }

    @Override
    public void requestedCalendarContentReady() {
        // Callback to indicate we can finally stop to show the loading spinner!
        loadingBar.setVisibility(View.GONE);

        // Initially we show the day calendar
        switchCalendarMode(CalendarHubMode.DAY);
    }

    @Override
    public void requestedCalendarContentFailed() {

    }

    public void startSpinner() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void stopSpinner() {
        loadingBar.setVisibility(View.GONE);
    }

    public void refresh() {
        // recreate runs onDestroy, which resets the manager, and then onCreate, which requests the
        // interval again.
        this.recreate();

    }

    // If we return from the activity feed detail screen we get the updated activity feed item announced
    // from the activity feed... which we apply to our own/local list
    // If we return from a calendar item we might have CHANGED the calendar item... so we must refresh
    // our calendar list with any changes made
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs the request code of every result before any code check.
        DebugLogger.log("result from activity BnetActivity: ", requestCode);

        if (resultCode == RESULT_OK) {
            // Code 200 carries an updated ActivityFeedItem in the "result" extra, which is handed
            // to the detail fragment found by its tag, if one is showing.
            if (requestCode == 200) {
                ActivityFeedItem item = (ActivityFeedItem) data.getSerializableExtra("result");
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("ActivityCalendarDetailsFragment");
                if (currentFragment instanceof CalendarDetailsFragment) {
                    CalendarDetailsFragment activityCalendarDetailsFragment = (CalendarDetailsFragment) currentFragment;
                    activityCalendarDetailsFragment.updateActivity(item);

                    // Detaching and reattaching forces the fragment to rebuild its view with the
                    // new data; commitAllowingStateLoss lets this run even after the activity's
                    // state may have been saved.
                    getSupportFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();

                }

            }
            else if (requestCode == 201) {
                // Code 201 discards the loaded days and requests the same 100-day window around
                // now again; the spinner stays up until the ready callback hides it.
                startSpinner();
                CalendarDayManager.instance(this).resetManager();
                CalendarDayManager.instance(this).requestDayInterval(DateUtil.addDays(-100, new Date()), DateUtil.addDays(100, new Date()), this);

                // Set after the request starts so that the ready callback leaves the current mode
                // in place and only refreshes it.
                fromActivityCallback = true;

            }

        }
    }

    @Override
    public void onBackPressed() {

        // The manager is reset only when back leaves the activity; popping a fragment keeps the
        // loaded data.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) { // root activity
            CalendarDayManager.instance(this).resetManager();
            super.onBackPressed();
        } else {
            // Just proceed as normal - pop backstack
            super.onBackPressed();
        }
    }
}
