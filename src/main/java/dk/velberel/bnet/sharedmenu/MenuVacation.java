/*
 * A form for reporting a vacation for one or more children between a start date and an end date,
 * with a comment. init builds the child rows and keeps the two date pickers consistent. setValues
 * loads an existing Vacation, locks the child selection and enables delete. getVacationData turns
 * the form into one AbsenceData record per selected child.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuVacation extends RelativeLayout {
    public final Context mContext;

    public LinearLayout childHolder;
    public CustomDatePickerButton startDate;
    public CustomDatePickerButton endDate;
    public EditText comment;

    public Button deleteButton;
    public List<Child> childrenWithAccess = new ArrayList<>();

    public MenuVacation(Context context) {
        super(context);
        mContext = context;
        RelativeLayout.inflate(context, R.layout.menu_vacation_report, this);
        // Inflating into this view does not trigger onFinishInflate, so it is called here to look
        // up the child views.
        onFinishInflate();
    }

    public MenuVacation(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        RelativeLayout.inflate(context, R.layout.menu_vacation_report, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        childHolder = (LinearLayout) findViewById(R.id.menu_vacation_child_holder);
        startDate = (CustomDatePickerButton) findViewById(R.id.menu_vacation_startdate);
        endDate = (CustomDatePickerButton) findViewById(R.id.menu_vacation_enddate);
        comment = (EditText) findViewById(R.id.menu_vacation_comments);
        deleteButton = (Button) findViewById(R.id.menu_vacation_delete);
    }

    /**
     * Each call adds one ChildSelectView per child without clearing childHolder, so it should run
     * once per instance.
     */
    public void init(int currentChild, final ViewUtils.SaveResponse saveResponse, List<Child> childrenWithAccess) {
        this.childrenWithAccess = childrenWithAccess;

        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.id.menu_vacation_save || actionId == EditorInfo.IME_NULL) {
                    // Only the down event of a hardware Enter saves; the up event is consumed so
                    // the save does not run twice.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                    saveResponse.save();
                    return true;
                }
                return false;
            }
        });
        for (Child child : this.childrenWithAccess) {
            ChildSelectView view = new ChildSelectView(getContext());
            // A currentChild of 0 selects every child; otherwise only the child with that id
            // starts selected.
            view.init(child, currentChild == 0 || currentChild == child.id);
            childHolder.addView(view);
        }
        startDate.init(getResources().getString(R.string.vacation_menu_date_start), new Date());
        startDate.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                // Keeps the start date no later than the end date: moving the start from 5 May to
                // 9 May when the end is 7 May moves the end to 9 May as well.
                if (startDate.getDate().after(endDate.getDate())) {
                    endDate.setDate(date);
                }
            }
        });
        // The minimum is one second before now, so the default date created a moment earlier in
        // init does not fall below it.
        startDate.setMinDate((System.currentTimeMillis() - 1000));

        endDate.init(getResources().getString(R.string.vacation_menu_date_end), new Date());
        endDate.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged(Date date) {
                // Keeps the end date no earlier than the start date: moving the end to 3 May when
                // the start is 5 May pulls the start back to 3 May.
                if (endDate.getDate().before(startDate.getDate())) {
                    startDate.setDate(date);
                }
            }
        });
        endDate.setMinDate((System.currentTimeMillis() - 1000));

        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Expects init to have run. Only the vacation's own child stays selected, and all rows are
     * disabled.
     */
    public void setValues(final Vacation data, final DeleteListener deleteListener) {
        for (int i = 0; i < childHolder.getChildCount(); i++) {
            ChildSelectView view = (ChildSelectView) childHolder.getChildAt(i);
            view.setSelected(view.getChild().id == data.UserId);
            view.setEnabled(false);
        }

        startDate.setDate(data.FirstAbsentDay);
        endDate.setDate(data.LastAbsentDay);
        comment.setText(data.Comment);

        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.delete();
            }
        });
    }

    public List<Child> getChildren() {
        List<Child> fetchChildren = new ArrayList<>();
        for (int i = 0; i < childHolder.getChildCount(); i++) {
            ChildSelectView view = (ChildSelectView) childHolder.getChildAt(i);
            if (view.getSwitchState()) {
                fetchChildren.add(view.getChild());
            }
        }
        return fetchChildren;
    }


    /**
     * Returns null after a toast when no child is selected. Each record gets the picker dates, the
     * comment and type "DayOff"; no cause is set.
     */
    public AbsenceData[] getVacationData() {
        List<Child> children = getChildren();
        if (children.size() == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.vacation_menu_alert_choose_one_child), Toast.LENGTH_LONG).show();
            return null;
        }
        AbsenceData[] tempData = new AbsenceData[children.size()];

        int i = 0;
        for (Child child : children) {


            AbsenceData data = new AbsenceData();
            data.FirstAbsentDay = startDate.getDate();
            data.LastAbsentDay = endDate.getDate();
            data.Type = "DayOff";
            data.Comment = comment.getText().toString();
            data.UserId = child.id;
            tempData[i] = data;
            i++;
        }
        return tempData;
    }
}
