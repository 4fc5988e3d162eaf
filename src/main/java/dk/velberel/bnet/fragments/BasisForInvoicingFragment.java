/*
 * Shows one child's monthly attendance and overtime for invoicing, with a swipeable child picker
 * and month arrows. onCreate sets the shown month to the one before the device's current month,
 * then getRealView builds the picker, picks a current child, binds the views and loads that month.
 * The month arrows and page swipes change mStartDate/mEndDate or currentUser and call fetchData or
 * fetchDataPager, which request the invoice for that child and date range and pass the answer to
 * initAdapter. mCurrentMonthCal is the shared month state: the month-name and date helpers all
 * move or read it, so their call order matters.
 */
package dk.velberel.bnet.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.invoice.CheckInContractOverviewTimeItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupChildPager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.StickyScrollView;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.klax.InvoiceAttendanceTimeAdapter;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BasisForInvoicingFragment extends BaseFragment {
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_ITEM = 1;

    public boolean onCreateCalled;
    public TextView totalOverTimeText;
    public TextView totalOverTimeSum;
    public TextView currentSelectedMonth;
    public ImageView monthBackImage;
    public ImageView monthForwardImage;
    public RelativeLayout headerLayout;
    public TextView productNameView;
    public TextView emptyContentTextView;
    public EmptyRecyclerView mRecyclerView;
    public InvoiceAttendanceTimeAdapter recycleAdapter;
    public StickyScrollView mainScrollView;
    public LinearLayout childPickerHolder;
    public EmptyRecyclerView mHeaderView;
    public ProgressBar progress, monthProgress;
    public TextView progressText;
    /**
     * Shared month cursor, created from the device date by whichever helper runs first and then
     * changed in place by the month and date helpers.
     */
    public Calendar mCurrentMonthCal;
    public String mCurrentMonth;
    public NestedScrollView headerScrollView;
    public LinearLayoutManager mLinearLayoutManager;
    public View view;
    public CheckInContractOverviewTimeItem mOverviewItem;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public String mProductName, mStartDate, mEndDate;
    public ViewPager pager;
    /**
     * Fetched once, when the fragment object is constructed, and shared by the pager adapter and
     * the page listener, which index into it by page position.
     */
    public List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.TIME_MANAGEMENT);
    public Child currentUser;
    public LinearLayout dotHolder;
    public ImageView background;
    /**
     * Kept from the first getRealView call and reused for later inflations, including the child
     * picker.
     */
    public LayoutInflater mInflater;

    public BasisForInvoicingFragment() {

    }

    public static BasisForInvoicingFragment newInstance() {
        BasisForInvoicingFragment instance = new BasisForInvoicingFragment();
        instance.init();

        return instance;
    }

    public void init() {
    }

    @Override
    public void normalResume() {
    }

    /**
     * Runs for every new view: the holder is emptied first so only one picker sits in it, and the
     * picker is inflated without attaching and then added by hand.
     */
    private void initWithChildPager(View v) {
        mainScrollView = v.findViewById(R.id.fragment_basisforinvoicing_scrollview);

        childPickerHolder = v.findViewById(R.id.fragment_basisforinvoicing_childpickerholder);
        if (childPickerHolder.getChildCount() > 0) {
            childPickerHolder.removeAllViews();
        }

        View view = mInflater.inflate(R.layout.fragment_child_picker, childPickerHolder, false);
        childPickerHolder.addView(view);

        pager = v.findViewById(R.id.fragment_pager);
        dotHolder = v.findViewById(R.id.fragment_pager_dotholder);
        background = v.findViewById(R.id.fragment_pager_background);

        setupPager(v);
    }

    private void setupPager(View v) {

        // The adapter gets the same list the listener indexes, so a page position maps directly to
        // childrenWithAccess.get(position).
        PickupChildPager adapter = new PickupChildPager(getActivity(), childrenWithAccess, false, 0);
        pager.setAdapter(adapter);

        // Restores a child chosen before the view was rebuilt; the listener is added only
        // afterwards, so this jump does not reach onPageSelected or start a second load.
        int pos = 0;
        if (currentUser != null) {
            pos = adapter.getItemPosition(currentUser);
            pager.setCurrentItem(pos);
        }

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe changes the current child, moves the dot and reloads the same month with
                // the full progress view, since the whole content now belongs to another child.
                currentUser = childrenWithAccess.get(position);
                ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, position, true);

                fetchDataPager(v);
                updateData();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);

        // Draws the dots for the starting page here, because the listener is not called for it.
        ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, pos, true);

        background.setImageResource(ViewUtils.getBackgroundPicture());
    }

    // metoden er returnerer View som sættes ind i fragmentet
    // denne metode kaldes i forbindelse med at metoden onCreateView kaldes i BaseFragment
    // den metoden bruges til at "inflate" view og sætte den i et korrekt Android View i henhold til LayoutInflater
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mInflater == null) {
            mInflater = inflater;
        }

        View view = mInflater.inflate(R.layout.fragment_invoice_list, container, false);

        initWithChildPager(view);

        // A child selected before the view was last destroyed (back stack) stays, as the pager
        // shows it. With no children, currentUser stays null and fetchDataPager below throws a
        // NullPointerException on currentUser.InstitutionId.
        if (currentUser == null && childrenWithAccess.size() > 0) {
            currentUser = childrenWithAccess.get(0);
        }

        // Order matters: initView must bind the views that fetchDataPager and updateData use, and
        // currentUser must be set before fetchDataPager reads its ids.
        initView(view);
        fetchDataPager(view);
        updateData();

        monthBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the calendar back one month, then sets it to the first and then the last
                // day of that month, so it ends on the month's last day. Example: from the last
                // day of March, one month back lands on the last day of February because
                // Calendar.add clamps the day, and the range becomes February 1st to that last
                // day.
                mCurrentMonth = getPreviousMonth();
                mStartDate = getFirstDateOfCurrenctMonth();
                mEndDate = getLastDateOfCurrenctMonth();
                // Light reload: content stays visible and only the small month spinner shows; the
                // request reads the mStartDate and mEndDate set just above.
                fetchData(view);

                // Any earlier month has a later one to move to, so the forward arrow is shown
                // again.
                if (monthForwardImage.getVisibility() == View.INVISIBLE) {
                    monthForwardImage.setVisibility(View.VISIBLE);
                }

                updateData();
            }
        });

        monthForwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentMonth = getNextMonth();
                mStartDate = getFirstDateOfCurrenctMonth();
                mEndDate = getLastDateOfCurrenctMonth();
                fetchData(view);
                updateData();

                // Hides the forward arrow once the shown month's MONTH field matches the device's
                // current month, so the user cannot step past it.
                if (mCurrentMonthCal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
                    monthForwardImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so the first view opens on the month before the
        // device's current one; a device in May shows April, with April's first and last dates as
        // the range.
        mCurrentMonth = getPreviousMonth();
        mStartDate = getFirstDateOfCurrenctMonth();
        mEndDate = getLastDateOfCurrenctMonth();
    }

    private void updateData() {
        // Guards against a call before initView has bound the label or before a month has been
        // set.
        if (currentSelectedMonth != null && mCurrentMonth != null) {
            currentSelectedMonth.setText(mCurrentMonth);
        }

        // Only redraws the overtime label; its text is set in initAdapter.
        if (mOverviewItem != null) {
            if (totalOverTimeText != null) {
                totalOverTimeText.invalidate();
            }
        }
    }

    /**
     * text goes to the progress label, progress toggles the spinner and the label together, and
     * content toggles the whole scroll view; for example (text, true, false) hides the content and
     * shows the loading text.
     */
    private void setProgressVisibility(String text, boolean progress, boolean content) {
        mainScrollView.setVisibility(content ? View.VISIBLE : View.GONE);

        progressText.setText(text);
        this.progress.setVisibility(progress ? View.VISIBLE : View.GONE);
        progressText.setVisibility(progress ? View.VISIBLE : View.GONE);
    }

    private void initView(View v) {
        progress = v.findViewById(R.id.fragment_basisforinvoicing_progress);
        monthProgress = v.findViewById(R.id.fragment_basisforinvoicing_load_data);

        progressText = v.findViewById(R.id.fragment_basisforinvoicing_progress_text);

        totalOverTimeText = v.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text);
        totalOverTimeSum = v.findViewById(R.id.fragment_basisforinvoicing_totalovertime_text_sum);
        currentSelectedMonth = v.findViewById(R.id.fragment_basisforinvoicing_current_month);
        monthBackImage = v.findViewById(R.id.fragment_basisforinvoicing_previous_month_arrow);
        monthForwardImage = v.findViewById(R.id.fragment_basisforinvoicing_next_month_arrow);
        headerLayout = v.findViewById(R.id.fragment_basisforinvoicing_header_layout);
        productNameView = v.findViewById(R.id.fragment_basisforinvoicing_productname);
        emptyContentTextView = v.findViewById(R.id.fragment_basisforinvoicing_empty);
        mainScrollView = v.findViewById(R.id.fragment_basisforinvoicing_scrollview);

        currentSelectedMonth.setText(mCurrentMonth);
        emptyContentTextView.setText(getText(R.string.timemanagement_no_data));
        mRecyclerView = v.findViewById(R.id.basis_for_invoice_list);
        mRecyclerView.setNestedScrollingEnabled(false);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * Month names come from SimpleDateFormat with the default locale, so the label's language
     * follows the device.
     */
    private String getPreviousMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance(); //gets current date of device
        }

        // Calendar.add rolls the year over, so one month back from January gives December of the
        // year before, and the day is clamped to the target month's length.
        mCurrentMonthCal.add(Calendar.MONTH, -1); //subtract 1 from current
        return new SimpleDateFormat("MMMM yyyy").format(mCurrentMonthCal.getTime());
    }

    private String getNextMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance(); //gets current date of device
        }

        mCurrentMonthCal.add(Calendar.MONTH, 1); //add 1 to current
        return new SimpleDateFormat("MMMM yyyy").format(mCurrentMonthCal.getTime());
    }

    private String getFirstDateOfCurrenctMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance(); //gets current date of device
        }

        // Moves the shared calendar itself, not a copy, to day 1; the month stays the same, so the
        // following last-date call still works on it.
        mCurrentMonthCal.set(Calendar.DAY_OF_MONTH, mCurrentMonthCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd").format(mCurrentMonthCal.getTime());
    }

    private String getLastDateOfCurrenctMonth() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance(); //gets current date of device
        }

        // getActualMaximum follows the month and leap year, for example 29 for a leap February;
        // the calendar stays on this day until the next helper moves it.
        mCurrentMonthCal.set(Calendar.DAY_OF_MONTH, mCurrentMonthCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd").format(mCurrentMonthCal.getTime());
    }

    private String getMonthAndYear() {
        if (mCurrentMonthCal == null) {
            mCurrentMonthCal = Calendar.getInstance(); //gets current date of device
        }

        return new SimpleDateFormat("MMMM yyyy").format(mCurrentMonthCal.getTime());
    }

    private void fetchData(final View v) {
        // Ids and dates are copied into finals at call time, so the request keeps this child and
        // range even if the user changes them before the reply.
        final int insitutionId = currentUser.InstitutionId;
        final int childId = currentUser.id;
        final String startDate = mStartDate;
        final String endDate = mEndDate;

        monthProgress.setVisibility(View.VISIBLE);
        VolleyFeedHandles handler = new VolleyFeedHandles(getActivity());
        handler.getInvoice(childId, insitutionId, startDate, endDate, true, new NetworkListener<CheckInContractOverviewTimeItem>() {
            @Override
            public void acceptResponse(CheckInContractOverviewTimeItem item) {
                // The reply can arrive after the fragment has left its activity; returning early
                // keeps it from touching the views or using a null context.
                if (getActivity() == null) {
                    return;
                }
                monthProgress.setVisibility(View.GONE);
                mOverviewItem = item;
                // The stored item is shared with updateData, which checks it before touching the
                // overtime label.
                initAdapter(mOverviewItem, v);
            }

            @Override
            public void onError(String message, int errorCode) {
                if (getActivity() == null) {
                    return;
                }
                monthProgress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Child change load: hides the content and shows the full progress text until the response
     * or an error arrives.
     */
    private void fetchDataPager(final View v) {
        final int insitutionId = currentUser.InstitutionId;
        final int childId = currentUser.id;
        final String startDate = mStartDate;
        final String endDate = mEndDate;

        setProgressVisibility(getString(R.string.timemanagement_fetching_data), true, false);

        VolleyFeedHandles handler = new VolleyFeedHandles(getActivity());
        handler.getInvoice(childId, insitutionId, startDate, endDate, true, new NetworkListener<CheckInContractOverviewTimeItem>() {
            @Override
            public void acceptResponse(CheckInContractOverviewTimeItem item) {
                if (getActivity() == null) {
                    return;
                }
                setProgressVisibility(getString(R.string.timemanagement_fetching_data), false, true);

                mOverviewItem = item;
                initAdapter(mOverviewItem, v);
            }

            @Override
            public void onError(String message, int errorCode) {
                if (getActivity() == null) {
                    return;
                }
                setProgressVisibility(getString(R.string.timemanagement_fetching_data), false, true);
                Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null item means no data for this child and month: the list, header and overtime label are
     * hidden and the empty-state text is shown instead.
     */
    private void initAdapter(CheckInContractOverviewTimeItem item, View v) {
        if (item != null) {
            mRecyclerView.setVisibility(View.VISIBLE);
            totalOverTimeText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            productNameView.setVisibility(View.VISIBLE);
            emptyContentTextView.setVisibility(View.GONE);

            // One adapter is created per fragment and reused; later replies set it on the list
            // again, which a rebuilt view no longer holds, and only swap its data through
            // UpdateData.
            if (recycleAdapter == null) {
                recycleAdapter = new InvoiceAttendanceTimeAdapter(item.CheckInTimes, getActivity());
                mRecyclerView.setAdapter(recycleAdapter);
            } else {
                if (recycleAdapter != null) {
                    mRecyclerView.setAdapter(recycleAdapter);
                }
                recycleAdapter.UpdateData(item.CheckInTimes, getActivity());
            }

            // The singular word is used only for exactly 1. A total of 1 shows "+1" with the
            // singular word in red, 0 shows "0" with the plural word in dark gray, and any other
            // total gets a "+" and red.
            String hourLabelToShow2 = getString(item.TotalOvertimeHours == 1 ? R.string.timemanagement_hour : R.string.timemanagement_hours);
            totalOverTimeText.setText(getString(R.string.timemanagement_total_overtime) + ": ");

            if (item.TotalOvertimeHours != 0) {
                totalOverTimeSum.setText("+" + item.TotalOvertimeHours + " " + hourLabelToShow2);
                totalOverTimeSum.setTextColor(Color.RED);
            } else {
                totalOverTimeSum.setText(item.TotalOvertimeHours + " " + hourLabelToShow2);
                totalOverTimeSum.setTextColor(Color.DKGRAY);
            }
            productNameView.setText(item.Product);
        } else {
            emptyContentTextView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            totalOverTimeText.setVisibility(View.GONE);
            productNameView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inner, non-static layout whose performClick runs the normal click handling and then always
     * reports the click as handled.
     */
    public final class ClickableLayout extends RelativeLayout {

        public ClickableLayout(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean performClick() {
            super.performClick();
            return true;
        }
    }
}
