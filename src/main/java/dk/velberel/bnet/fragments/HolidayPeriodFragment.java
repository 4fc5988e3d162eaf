/*
 * Switches one list view between two modes. showPeriods fills it with every child's holiday
 * periods, and itemClicked swaps in a day adapter for one period. Before the days appear, the
 * child's institution opening hours are fetched and cached, and the top bar is shown. Its accept
 * sends the answer, or returns to the list once the deadline has passed; its cancel returns to the
 * list. Each period is tagged with its child's id, so a later click knows which child and
 * institution it concerns.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriodAdapter;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The institution's holiday periods for each child. A tapped period shows its days by week, where
 * the parent tells for each day whether the child is on vacation or needs care, and when; until
 * the deadline the answer is sent with the top bar's accept.
 */
public class HolidayPeriodFragment extends BaseFragment implements HistoryAdapter.OnItemClick {

    public SwipeRefreshLayout swipeContainer;
    public EmptyRecyclerView history;
    public MenuTopbar topbar;
    public List<ListItem> list = new ArrayList<>();
    public HistoryAdapter adapter;
    /**
     * Set only while a period's days are shown; sendAnswer reads the answers from it.
     */
    public HolidayPeriodAdapter daysAdapter;

    public static HolidayPeriodFragment newInstance() {
        return new HolidayPeriodFragment();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holiday_period, container, false);
        ((TextView) view.findViewById(R.id.dual_header_history_header)).setText(R.string.holiday_periods_title);
        topbar = view.findViewById(R.id.fragment_holiday_period_topbar);
        swipeContainer = view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setColorSchemeResources(R.color.main);
        swipeContainer.setOnRefreshListener(this::showPeriods);

        history = view.findViewById(R.id.dual_header_history_container);
        history.setLayoutManager(new LinearLayoutManager(getActivity()));
        history.setEmptyView((ImageView) view.findViewById(R.id.dual_header_empty));
        // Built once and reused; showPeriods puts it back on the list when leaving a period's
        // days.
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().childList);
        adapter.setOnItemClickedListener(this);

        showPeriods();
        return view;
    }

    /**
     * Nothing reloads on resume; the list refreshes on pull, on creation, when leaving a period
     * and after a successful answer.
     */
    @Override
    public void normalResume() {
    }

    /**
     * Loads the periods of every child into the list.
     */
    public void showPeriods() {
        // Undoes the days mode first: hides the top bar, re-enables pull-to-refresh and restores
        // the period adapter before clearing it.
        topbar.setVisibility(View.GONE);
        swipeContainer.setEnabled(true);
        swipeContainer.setRefreshing(true);
        history.setAdapter(adapter);
        adapter.clear();
        // One request per child, each appending its periods as it arrives, so order follows the
        // replies; the first reply or error stops the spinner while other requests may still be
        // pending.
        for (Child child : Profile.getInstance().getChildList()) {
            new VolleyFeedHandles(getActivity()).getHolidayPeriods(child.id, new NetworkListener<HolidayPeriod[]>() {
                @Override
                public void acceptResponse(HolidayPeriod[] response) {
                    for (HolidayPeriod period : response) {
                        // Tags the period with its child, which itemClicked uses to find the child
                        // and the child's institution.
                        period.relavantFor = child.id;
                        adapter.addItem(period);
                    }
                    adapter.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                }

                @Override
                public void onError(String message, int errorCode) {
                    swipeContainer.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Opens the period's days, once the opening hours of the child's institution the day rows are
     * limited to are in the cache.
     */
    @Override
    public void itemClicked(HistoryItemView holder, int position) {
        final HolidayPeriod period = (HolidayPeriod) adapter.getItem(position);
        final Child child = Profile.getInstance().getChildById(period.relavantFor);
        // !before(now) keeps a period editable up to and including the deadline instant; after it,
        // the days can still be viewed, but accept only returns to the list.
        final boolean editable = !period.Deadline.before(new Date());
        swipeContainer.setRefreshing(true);
        new VolleyFeedHandles(getActivity()).getOpeningHours(child.InstitutionId, new NetworkListener<InstitutionOpeningHours>() {
            @Override
            public void acceptResponse(InstitutionOpeningHours response) {
                // The hours are cached under the institution id before the day adapter is built.
                AppCacheUtils.getInstance(getContext()).putOpeningHours(child.InstitutionId, response);
                // The adapter gets its own copy of the Days list, though the day objects inside
                // are shared with the period.
                daysAdapter = new HolidayPeriodAdapter(new ArrayList<>(period.Days), getContext(), child.id, editable);
                history.setAdapter(daysAdapter);
                swipeContainer.setRefreshing(false);
                // Pull-to-refresh is turned off while the days are shown, because a pull would
                // call showPeriods and drop the unsent edits.
                swipeContainer.setEnabled(false);
                topbar.setVisibility(View.VISIBLE);
                topbar.init(period.Name, new MenuTopbar.HeaderResponse() {
                    @Override
                    public void accept() {
                        if (!editable) {
                            showPeriods();
                            return;
                        }
                        sendAnswer(period, child);
                    }

                    @Override
                    public void cancel() {
                        showPeriods();
                    }
                });
            }

            @Override
            public void onError(String message, int errorCode) {
                // On failure the screen stays on the period list, with only a toast.
                swipeContainer.setRefreshing(false);
                Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendAnswer(HolidayPeriod period, Child child) {
        new VolleyFeedHandles(getActivity()).postCareRequirements(daysAdapter.getCareRequirements(), child.id, period.Id, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                // Both outcomes hide the top bar's progress, but only success returns to the list,
                // so after an error the answers stay on screen for another try.
                topbar.setProgressVisible(false);
                showPeriods();
            }

            @Override
            public void onError(String message, int errorCode) {
                topbar.setProgressVisible(false);
                Toast.makeText(getContext(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
