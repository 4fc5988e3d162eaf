/*
 * A form for reporting a child's illness. It lets the user pick children, a return date, a symptom
 * from a sorted list of localized names, and a free-text comment. The form then produces one
 * AbsenceData record per selected child, with the symptom stored under its locale-independent
 * name. init must run first, because it fills the child rows and the symptom adapter that
 * setValues and getIllnessData rely on. setValues loads an existing Illness into the form, locks
 * the child selection, and wires the delete, extend and well-again buttons to the caller's
 * listeners.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MenuIllness extends RelativeLayout {

    public final Context mContext;

    public LinearLayout childHolder;
    public CustomDatePickerButton endDate;
    public TextView comments;
    public SpinnerWithDefaultText symptoms;

    public ArrayAdapter<String> adapter;
    public Button deleteButton;
    public Button extendButton;
    public Button wellAgainButton;

    /**
     * Starts empty and is replaced by the list passed to init.
     */
    public List<Child> childrenwithAccess = new ArrayList<>();


    public MenuIllness(Context context) {
        super(context);
        mContext = context;
        // Inflating into this view does not run onFinishInflate, so it is called here to look up
        // the child views that init and setValues rely on.
        RelativeLayout.inflate(context, R.layout.menu_illness_report, this);
        onFinishInflate();
    }

    /**
     * When this view is built from XML, the inflater calls onFinishInflate itself after
     * construction, so the child views are looked up there rather than here.
     */
    public MenuIllness(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        RelativeLayout.inflate(context, R.layout.menu_illness_report, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        childHolder = (LinearLayout) findViewById(R.id.menu_illness_child_holder);
        endDate = (CustomDatePickerButton) findViewById(R.id.menu_illness_enddate);
        comments = (TextView) findViewById(R.id.menu_illness_comments);
        symptoms = (SpinnerWithDefaultText) findViewById(R.id.menu_illness_symptoms);
        deleteButton = (Button) findViewById(R.id.menu_illness_delete);
        extendButton = (Button) findViewById(R.id.menu_illness_extend);
        wellAgainButton = (Button) findViewById(R.id.menu_illness_well_again);
    }


    /**
     * Each call adds one ChildSelectView per child without clearing childHolder, so calling it
     * twice would show every child twice.
     */
    public void init(int currentChild, final ViewUtils.SaveResponse saveResponse, List<Child> childrenwithAccess) {
        this.childrenwithAccess = childrenwithAccess;
        final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        comments.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.id.menu_illness_save || actionId == EditorInfo.IME_NULL) {
                    // A hardware Enter produces a down and an up event; only the down event saves,
                    // and the up event is consumed so it does not trigger a second save.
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
        for (Child child : childrenwithAccess) {
            ChildSelectView view = new ChildSelectView(getContext());
            // A child starts selected if its id equals currentChild, or if it is the only child;
            // with a single child whose id is 7 and currentChild 3, that child is still selected.
            view.init(child, child.id == currentChild||this.childrenwithAccess.size() == 1);
            childHolder.addView(view);
        }


        Calendar cal = Calendar.getInstance(Config.locale);
        // The return date defaults to now, and the minimum is taken from the same Calendar, so the
        // default sits exactly on the lower bound.
        endDate.init(getResources().getString(R.string.illness_menu_returning), cal.getTime());
        endDate.setMinDate(cal.getTimeInMillis());

        String[] reasons = getResources().getStringArray(R.array.illnesses);

        ArrayList<String> reasonList = new ArrayList<>();
        Collections.addAll(reasonList, reasons);
        // Sorting changes only the display order; lookups between the localized and default names
        // search by name, so they do not depend on this order.
        Collections.sort(reasonList);

        adapter = new ArrayAdapter<String>(mContext, R.layout.dropdown_view_layout, reasonList);
        adapter.setDropDownViewResource(R.layout.dropdown_item_layout);
        symptoms.setAdapter(adapter);
        symptoms.setPrompt(mContext.getString(R.string.Symptomer));

        // The action buttons stay hidden for a new report; setValues or setButtonVisibility shows
        // them.
        deleteButton.setVisibility(View.GONE);
        extendButton.setVisibility(View.GONE);
        wellAgainButton.setVisibility(View.GONE);
    }

    public void setButtonVisibility(boolean viewVisible) {
        deleteButton.setVisibility(viewVisible ? View.VISIBLE : View.GONE);
        extendButton.setVisibility(viewVisible ? View.VISIBLE : View.GONE);
        wellAgainButton.setVisibility(viewVisible ? View.VISIBLE : View.GONE);

    }

    /**
     * Expects init to have run, so that childHolder holds ChildSelectView rows and adapter is set.
     */
    public void setValues(final Illness data, final DeleteListener deleteListener, final ModifyListener modifyListener) {
        for (int i = 0; i < childHolder.getChildCount(); i++) {
            ChildSelectView view = (ChildSelectView) childHolder.getChildAt(i);
            // Only the child the illness belongs to stays selected, and every row is disabled so
            // the child cannot be changed while editing.
            view.setSelected(view.getChild().id == data.UserId);
            view.setEnabled(false);
        }

        Calendar cal = Calendar.getInstance(Config.locale);
        cal.setTime(data.LastAbsentDay);
        endDate.setDate(cal.getTime());


        if (data.Cause.isEmpty()) {
            symptoms.setPrompt(mContext.getString(R.string.Symptomer));
        } else {
            // Cause holds the locale-independent name, so it is first mapped to the displayed name
            // and then looked up in the sorted adapter to find the position to select.
            symptoms.setSelection(adapter.getPosition(getLanguageVersion(data.Cause)));
        }

        comments.setText(data.Comment);


        final Calendar todayCal = Calendar.getInstance(Config.locale);

        Calendar firstAbsentCal = Calendar.getInstance(Config.locale);
        firstAbsentCal.setTime(data.FirstAbsentDay);

        // Compares the calendar year and the day of the year, so a first day of 2 March at 23:00
        // counts as today at 00:30 on 2 March, but not on 3 March.
        boolean createdToday = todayCal.get(Calendar.YEAR) == firstAbsentCal.get(Calendar.YEAR) && todayCal.get(Calendar.DAY_OF_YEAR) == firstAbsentCal.get(Calendar.DAY_OF_YEAR);

        // Delete is offered only for a report whose first day is today; otherwise the button's
        // visibility is left as it was.
        if (createdToday) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.delete();
                }
            });
        }
        extendButton.setVisibility(View.VISIBLE);
        wellAgainButton.setVisibility(View.VISIBLE);
        extendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The modify listener may be null, in which case extend and well-again do nothing
                // when clicked.
                if (modifyListener!=null) {
                    modifyListener.extend();
                }
            }
        });
        wellAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifyListener!=null) {
                    modifyListener.wellAgain();
                }
            }
        });
    }

    // Maps a localized symptom name to its locale-independent name
    private String getDefaultSymptomsString(String localName, String[] enArray, String[] currentArray) {
        // A null selection, meaning no symptom was chosen, becomes an empty cause.
        if (localName == null) {
            return "";
        }
        // If no localized name matches, position stays 0 and the first default name is returned.
        int position = 0;
        for (int i = 0; i < currentArray.length; i++) {
            if (currentArray[i].equalsIgnoreCase(localName)) {
                position = i;
                break;
            }
        }
        return enArray[position];
    }

    /**
     * Does the reverse of getDefaultSymptomsString. It relies on both arrays listing the same
     * illnesses in the same order, and falls back to the first entry if nothing matches.
     */
    private String getLanguageVersion(String enName) {
        String[] currentArray = getResources().getStringArray(R.array.illnesses);
        String[] enArray = getDefaultStrings();
        int position = 0;
        for (int i = 0; i < currentArray.length; i++) {
            if (enArray[i].equalsIgnoreCase(enName)) {
                position = i;
                break;
            }
        }
        return currentArray[position];
    }

    // Reads the illness names from the locale-independent resources
    public String[] getDefaultStrings(){
        Resources res = mContext.getResources();

        Locale currentLocale = res.getConfiguration().locale;

        AssetManager am = res.getAssets();

        DisplayMetrics metrics = res.getDisplayMetrics();

        // Works on a copy of the configuration set to the root locale, so the new Resources reads
        // the default, unlocalized string array.
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = Locale.ROOT;

        res = new Resources(am, metrics, conf);

        String[] enArray = res.getStringArray(R.array.illnesses);

        conf.locale = currentLocale;
        res = new Resources(am, metrics, conf);

        return enArray;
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
     * Returns null and shows a toast when no child is selected; otherwise it returns one record
     * per selected child, all with the same dates, comment and cause.
     */
    public AbsenceData[] getIllnessData() {
        if (getChildren().size() == 0) {
            Toast.makeText(mContext, getResources().getString(R.string.illness_menu_alert_choose_one_child), Toast.LENGTH_LONG).show();
            return null;
        }
        AbsenceData[] tempData = new AbsenceData[getChildren().size()];

        int i = 0;
        Calendar endCalendar = Calendar.getInstance(Config.locale);
        endCalendar.setTime(endDate.getDate());
        String[] currentArray = getResources().getStringArray(R.array.illnesses);
        String[] enArray = getDefaultStrings();

        for (Child child : getChildren()) {
            AbsenceData data = new AbsenceData();
            data.Type = "Illness";
            data.UserId = child.id;
            // The illness always starts now; only the last day comes from the picker.
            data.FirstAbsentDay = new Date();
            data.LastAbsentDay = endCalendar.getTime();
            data.Comment = comments.getText().toString();
            // The displayed symptom is converted back to its default name before it is sent.
            data.Cause = getDefaultSymptomsString(((String) symptoms.getSelectedItem()), enArray, currentArray);
            tempData[i] = data;
            i++;
        }
        return tempData;
    }

    /**
     * Callbacks for the extend and well-again buttons set up in setValues.
     */
    public interface ModifyListener {
        void extend();
        void wellAgain();
    }
}
