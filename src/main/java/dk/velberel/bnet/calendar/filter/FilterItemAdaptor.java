/*
 * Supplies calendar filter choices to a grid adapter, with one cell per CalendarItemType showing a
 * title string and an icon resource. The type list is fixed at construction from a base set of
 * eight types plus two types added by app configuration. Each cell's icon is drawn greyscale and
 * faded when CalendarDayManager reports that type's filter as activated, and in full colour
 * otherwise, so a cell reflects filter state at the moment it is built.
 */
package dk.velberel.bnet.calendar.filter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.util.CalendarDayManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterItemAdaptor extends BaseAdapter
{
    public Context mContext;
    public GridView grid;

    /**
     * Position order of the grid: the eight base types in listed order, then Playdate, then
     * MealPlan, each of the last two only when enabled. With both enabled the count is 10 and
     * MealPlan sits at position 9; with only MealPlan enabled it sits at position 8.
     */
    public List<CalendarItemType> arrFilterElementes = new ArrayList<>();

    public FilterItemAdaptor(Context context)
    {

        mContext = context;
        arrFilterElementes.addAll(Arrays.asList(
                CalendarItemType.Activity,
                CalendarItemType.CheckinStatus,
                CalendarItemType.DailyMessage,
                CalendarItemType.Diary,
                CalendarItemType.Invitation,
                CalendarItemType.ParentDialog,
                CalendarItemType.SleepRegistration,
                CalendarItemType.HealthStatus
        ));

        // Playdate is offered only when the playdate navigation item is among the configured item
        // ids.
        if (AppConfig.hasItem(R.id.nav_playdate,Config.itemIds)){
            arrFilterElementes.add(CalendarItemType.Playdate);
        }

        if(Config.hasMealPlan){
            arrFilterElementes.add(CalendarItemType.MealPlan);
        }
    }

    /**
     * Maps a type to its drawable; Invitation and ParentDialog fall through to the same icon, and
     * a type with no case leaves 0.
     */
    private int getIconForType(CalendarItemType type)
    {
        int iconRes = 0;
        switch(type)
        {
            case Activity:
                iconRes = R.drawable.calendar_filter_icon_activity;
                break;
            case SleepRegistration:
                iconRes = R.drawable.calendar_filter_icon_sleep;
                break;
            case CheckinStatus:
                iconRes = R.drawable.calendar_filter_icon_checkin;
                break;
            case DailyMessage:
                iconRes = R.drawable.calendar_filter_icon_dailymessage;
                break;
            case Invitation:
            case ParentDialog:
                iconRes = R.drawable.calendar_filter_icon_invitation;
                break;
            case Diary:
                iconRes = R.drawable.calendar_diary_icon;
                break;
            case HealthStatus:
                iconRes = R.drawable.calendar_filter_icon_health;
                break;
            case Playdate:
                iconRes = R.drawable.nav_playdate;
                break;
            case MealPlan:
                iconRes= R.drawable.calendar_icon_mealplan;
                break;
        }

        return iconRes;
    }
    /**
     * Maps a type to its string resource; unlike the icons, Invitation and ParentDialog get
     * separate titles, and an unmatched type yields 0.
     */
    private int getTitleForType(CalendarItemType type)
    {
        int titleRes = 0;
        switch(type)
        {
            case Activity:
                titleRes = R.string.calendar_filter_activity;
                break;
            case SleepRegistration:
                titleRes = R.string.calendar_filter_sleep;
                break;
            case CheckinStatus:
                titleRes = R.string.calendar_filter_checkin;
                break;
            case DailyMessage:
                titleRes = R.string.calendar_filter_dailyMessage;
                break;
            case Invitation:
                titleRes = R.string.calendar_filter_invitation;
                break;
            case Diary:
                titleRes = R.string.calendar_filter_diary;
                break;
            case HealthStatus:
                titleRes = R.string.calendar_filter_health;
                break;
            case Playdate:
                titleRes = R.string.calendar_filter_playdate;
                break;
            case MealPlan:
                titleRes = R.string.calendar_filter_mealplan;
                break;
            case ParentDialog:
                titleRes = R.string.calendar_filter_parentdialog;
                break;
        }

        return titleRes;
    }

    @Override
    public int getCount() {
        return arrFilterElementes.size();
    }

    @Override
    public Object getItem(int position) {
        return arrFilterElementes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        CalendarItemType type = arrFilterElementes.get(position);

        // A new cell is inflated on each call with no parent, and convertView is not used.
        View view = LayoutInflater.from(mContext).inflate(R.layout.calendar_filter_item,null);
        TextView txtTitle = (TextView)view.findViewById(R.id.calendar_filter_item_title);
        ImageView iconView = (ImageView)view.findViewById(R.id.calendar_filter_item_icon);

        // An activated filter dims the icon: saturation 0 turns it grey and alpha 0.3 fades it to
        // 30 percent opacity. The else branch explicitly sets no colour filter and alpha 1.
        if(CalendarDayManager.instance(mContext).isFilterTypeActivated(type))
        {

            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0); //0 means grayscale

            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
            ImageView imageColor = (ImageView) view.findViewById(R.id.calendar_filter_item_icon);
            imageColor.setColorFilter(cf);
            imageColor.setAlpha(0.3f);
        }
        else
        {
            ImageView imageColor = (ImageView) view.findViewById(R.id.calendar_filter_item_icon);
            imageColor.setColorFilter(null);
            imageColor.setAlpha(1f);
        }

        int titleId = getTitleForType(type);
        int imageId = getIconForType(type);

        iconView.setImageResource(imageId);
        txtTitle.setText(titleId);

        // The title resource id is stored as the tag, so code holding the cell can tell which type
        // it shows; Invitation and ParentDialog share an icon but not this tag.
        view.setTag(titleId);

        return view;
    }
}
