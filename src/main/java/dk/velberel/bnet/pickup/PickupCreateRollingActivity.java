/*
 * Builds a screen for creating or editing a child's rolling weekly pickup plan. Setup reads the
 * child, buses and an optional existing week from the intent. It then loads opening hours, then
 * pickup persons (from the cache first, else from the network), then builds seven day rows from
 * Monday to Sunday, filling them from the existing week when editing. The topbar's accept collects
 * the rows into a PostPickupWeek and posts a new plan or puts the edited one, closing on success.
 * Either fetch failing shows an error and closes the screen.
 */
package dk.velberel.bnet.pickup;


import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupBus;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.pickup.models.PostPickupWeek;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.MyContextWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PickupCreateRollingActivity extends BaseActivity {


    /**
     * Read from the intent and used only when pickup persons come from the cache; the network
     * branch uses the buses in the response.
     */
    public PickupBus[] pickupBuses;
    public Child child;
    public EditText title;

    public LinearLayout dayContainer;
    /**
     * Null means a new plan is being created; non-null means an existing week is being edited.
     */
    public ScheduleWeeks item;
    public PickupPerson[] pickupPersons;
    public InstitutionOpeningHours institutionOpeningHours;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a profile id of 0, no layout is set and nothing is loaded.
        if(Profile.getInstance().id !=0){
            setupOnCreate();
        }

    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale, so resources resolve in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, ApplicationContext.getInstance().getLocale()));
    }


    private void setupOnCreate() {
        setContentView(R.layout.activity_pickup_create_rolling);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        MenuTopbar topbar = (MenuTopbar) findViewById(R.id.create_rolling_topbar);
        topbar.init( getString(R.string.PickUp), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                PostPickupWeek postPickupWeek = getWeekPlan();

                new StringBuilder("length: ").append(postPickupWeek.Days.length).toString();

                // Chooses between POST (create) and PUT (update) by whether an existing week was
                // passed in.
                if (item == null) {
                    postPickupWeek(postPickupWeek);
                } else {
                    putPickupWeek(postPickupWeek);
                }
            }

            @Override
            public void cancel() {
                finish();
            }
        });


        dayContainer = (LinearLayout) findViewById(R.id.create_rolling_container);
        title = (EditText) findViewById(R.id.create_rolling_title);

        // The default 0 means no child lookup, which leaves child null.
        int childId = getIntent().getIntExtra("childId", 0);
        pickupBuses =(PickupBus[])getIntent().getSerializableExtra("pickupBuses");

        if(childId !=0){
            child = Profile.getInstance().getChildById(childId);
        }

        item = getIntent().getSerializableExtra("item") == null ? null : (ScheduleWeeks) getIntent().getSerializableExtra("item");

        // Starts the load chain. Opening hours must arrive first, because each day row is built
        // with that day's business hours.
        getPickupHours();
    }

    private void getPickupHours() {
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(this);
        feedHandles.getOpeningHours(child.InstitutionId, new NetworkListener<InstitutionOpeningHours>() {
            @Override
            public void acceptResponse(InstitutionOpeningHours response) {
                institutionOpeningHours = response;
                // Pickup persons are fetched only once the opening hours are set, because the row
                // building reads them.
                fetchPickupPersons();
            }

            @Override
            public void onError(String errorMessage, int statusCode) {
                Toast.makeText(PickupCreateRollingActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void fetchPickupPersons() {
        // The cache is keyed by child id, and a hit builds the rows without any network call.
        if(AppCacheUtils.getInstance(this).getPickupPersons(child.id) != null){
            pickupPersons = AppCacheUtils.getInstance(this).getPickupPersons(child.id);
            int weekday = 0;
            while (weekday < 7) {
                PickupCreateRollingDay pickupDay = new PickupCreateRollingDay(this);
                // weekday is incremented before the mapping, so it runs 1 to 7: 1 gives 2, 6 gives
                // 7 and 7 gives 7 % 7 + 1 = 1.
                weekday++;
                // Rows start on Monday (2) and end on Sunday (1)
                int dayOfWeek = weekday % 7 + 1;
                pickupDay.init(dayOfWeek, pickupPersons, pickupBuses, child.id, institutionOpeningHours.getBusinessHours(dayOfWeek));
                dayContainer.addView(pickupDay);
            }
            setUpPreviousData();
        }else{
            VolleyFeedHandles feedHandles = new VolleyFeedHandles(this);
            feedHandles.getPickupPersons(child.id, child.InstitutionId, new NetworkListener<PickupOptionsContainer>() {
                @Override
                public void acceptResponse(PickupOptionsContainer response) {
                    pickupPersons = response.Proxies;
                    int weekday = 0;
                    while (weekday < 7) {
                        PickupCreateRollingDay pickupDay = new PickupCreateRollingDay(PickupCreateRollingActivity.this);
                        weekday++;
                        // Uses the same Monday-to-Sunday mapping as the cached branch.
                        int dayOfWeek = weekday % 7 + 1;
                        pickupDay.init(dayOfWeek, response.Proxies, response.Busses, child.id, institutionOpeningHours.getBusinessHours(dayOfWeek));
                        dayContainer.addView(pickupDay);
                    }
                    setUpPreviousData();
                }

                @Override
                public void onError(String errorMessage, int statusCode) {
                    Toast.makeText(PickupCreateRollingActivity.this, getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    private void setUpPreviousData() {

        if(item!=null){
            title.setText(item.Title);
            for (int i = 0; i < dayContainer.getChildCount() ;i++) {
                PickupCreateRollingDay day = (PickupCreateRollingDay) dayContainer.getChildAt(i);
                // Row i (0 = Monday) asks the week for day (i + 1) % 7, so rows 0 to 5 map to 1 to
                // 6 and the Sunday row maps to 0. This numbering differs from the Calendar values
                // the rows were built with.
                ScheduleDays schedule = item.getDay((i+1) % 7);
                if (schedule != null) {
                    day.setData(schedule);
                }

            }
        }
    }

    private PostPickupWeek getWeekPlan() {
        PostPickupWeek pickupWeek = new PostPickupWeek();
        pickupWeek.Title = title.getText().toString();
        List<ScheduleDays> days = new ArrayList<>();
        for (int i = 0; i < dayContainer.getChildCount(); i++) {
            PickupCreateRollingDay day = (PickupCreateRollingDay) dayContainer.getChildAt(i);
            ScheduleDays scheduleDay = day.getScheduleDay();
            // Rows that return null are left out, so Days can hold fewer than seven entries.
            if(scheduleDay !=null){
                days.add(scheduleDay);
            }
        }

        pickupWeek.Days = days.toArray(new ScheduleDays[days.size()]);
        return pickupWeek;
    }



    /**
     * Closes the screen on success; on error the screen stays open.
     */
    private void postPickupWeek(PostPickupWeek postPickupWeek) {
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(this);
        feedHandles.postWeekPickupPlan(postPickupWeek, child.id, new NetworkListener<PostPickupWeek>() {
            @Override
            public void acceptResponse(PostPickupWeek response) {
                finish();
            }

            @Override
            public void onError(String errorMessage, int statusCode) {

            }
        });
    }

    private void putPickupWeek(PostPickupWeek postPickupWeek) {
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(this);
        // Updates the existing week by its Id for this child and closes on success.
        feedHandles.putRollingWeek(item.Id, child.id, postPickupWeek, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject response) {
                finish();
            }

            @Override
            public void onError(String errorMessage, int statusCode) {

            }
        });
    }
}
