/*
 * Static helpers shared by the self-service screens. They convert dates to and from the JSON
 * timestamp pattern, parse JSON arrays and objects into Java collections, convert between dp and
 * px, and hand out unique view ids. They also label dates relative to today, size a ListView to
 * fit all its rows, and list the parameter names in a URI query.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"UseSparseArrays", "SimpleDateFormat"})
public class Utils {
    // 86,400,000, small enough to fit in an int.
    public final static int millisecondsInDay = 1000 * 60 * 60 * 24;
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat JSONDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public static String FormatJSONDate(Date date) {
        if (date == null)
            return "null";
        return JSONDateFormat.format(date);
    }

    public static Date ParseJSONDate(String date) {
        try {
            return JSONDateFormat.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }
    public static List<Integer> ParseJsonListOfInt(String json) throws JSONException {
        List<Integer> ret = new ArrayList<Integer>();

        // A null input gives an empty list; anything else must be a JSON array of integers.
        if (json != null) {
            JSONArray jArr = new JSONArray(json);

            for (int i = 0; i < jArr.length(); i++) {
                ret.add(jArr.getInt(i));
            }
        }

        return ret;
    }
    public static Map<Integer, String> ParseJsonMapIntString(JSONObject jObj) throws JSONException {
        Map<Integer, String> ret = new HashMap<Integer, String>();

        if (jObj != null) {
            Iterator<String> i = jObj.keys();
            while (i.hasNext()) {
                String key = i.next();
                // Every key must be an integer in text form, or Integer.valueOf throws
                // NumberFormatException.
                int id = Integer.valueOf(key);
                String value = jObj.getString(String.valueOf(id));

                ret.put(id, value);
            }
        }

        return ret;
    }

    public static int dpToPx(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // The result is truncated toward zero: 3 dp at density 1.5 is 4.5, returned as 4.
        return (int) ((float) dp * density);
    }

    // Starts at 1 and is shared by all callers, so ids are handed out once across the process
    // until the counter wraps.
    public static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    public static int generateViewId() {
        // Compare-and-set loop: if another thread advanced the counter between get and
        // compareAndSet, it retries with the new value, so two callers never get the same id from
        // one step.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Example: when the counter holds 0x00FFFFFF, that value is returned and the counter
            // goes back to 1.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public enum DateRange {
        Yesterday,
        Today,
        Tomorrow,
        Other
    }

    public static DateRange getDateRagne(Date date) {
        // Milliseconds elapsed since local midnight, built from the current time-of-day fields.
        long millisecondsToday = 0;
        Calendar calendar = Calendar.getInstance();
        millisecondsToday += calendar.get(Calendar.MILLISECOND);
        millisecondsToday += calendar.get(Calendar.SECOND) * 1000;
        millisecondsToday += calendar.get(Calendar.MINUTE) * 1000 * 60;
        millisecondsToday += calendar.get(Calendar.HOUR_OF_DAY) * 1000 * 60 * 60;
        long diffCurrentDate = (new Date()).getTime() - date.getTime();
        boolean isFuture = diffCurrentDate < 0;

        // For future dates, compare against the time left of today
        if (isFuture) {
            diffCurrentDate = Math.abs(diffCurrentDate);
            millisecondsToday = millisecondsInDay - millisecondsToday;
        }

        // Example: at 10:00 a date from 08:00 today is 2 hours back, within the 10 elapsed hours,
        // so Today.
        if (diffCurrentDate <= millisecondsToday)
            return DateRange.Today;

        // Example: at 10:00 a date from 08:00 yesterday is 26 hours back, within 10 + 24 hours, so
        // Yesterday; an older one is Other.
        if (diffCurrentDate <= millisecondsToday + millisecondsInDay)
            return !isFuture ? DateRange.Yesterday: DateRange.Tomorrow;

        return DateRange.Other;
    }

    public static String prettyShortDate(Date date) {
        DateRange range = getDateRagne(date);
        switch (range) {
            // Yesterday and Tomorrow get fixed labels, Today gets only the clock time, and Other
            // falls through to a day, month and two-digit year.
            case Yesterday:
                return "I går";
            case Today:
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                return timeFormat.format(date);
            case Tomorrow:
                return "I morgen";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("d.M.yy");
        return dateFormat.format(date);
    }

    public static String prettyLongDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMMM yyyy HH:mm");
        return dateFormat.format(date);
    }
    public static int pxToDp(int px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Truncates like dpToPx, so converting one way and back can lose a pixel or dp.
        return (int) ((float) px / density);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void runTaskParallel(AsyncTask<T, ?, ?> task, T... params) {
        // Runs on the shared thread pool so the task can run at the same time as others, not
        // queued behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = 0;
        View listItem = null;
        // Rows are measured up to the list's current width, so the list must already be laid out
        // for the heights to be right.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);

        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter may reuse
            // one view for every measurement.
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0) listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A height spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its full natural
            // height.
            listItem.measure(desiredWidth, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Account for list requiring space between items, but not at the ends
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int listDivHeight = listView.getDividerHeight();
        totalHeight += ((listAdapter.getCount() - 1) * listDivHeight);

        // The list height is set to the sum of all rows plus dividers, so the list itself does not
        // need to scroll.
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

	public static String getDeviceNameForUser(String other) {
		return other + " på " + Build.MODEL;
	}

	public static Set<String> getQueryParameterNames(Uri otherUri) {
		// Opaque URIs have no query structure to split, so they are rejected.
		if (otherUri.isOpaque()) {
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		}

		String query = otherUri.getEncodedQuery();
		if (query == null) {
			return Collections.emptySet();
		}
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			// Each pass takes one parameter up to the next ampersand, or to the end of the query.
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;
			int separator = query.indexOf('=', start);
			// An equals sign after this parameter's end belongs to a later one, so the name then
			// runs to the end of the parameter.
			if (separator > end || separator == -1) {
				separator = end;
			}
			String name = query.substring(start, separator);
			// The set keeps first-seen order and drops repeats: a=1&b&a=2 gives a and b.
			names.add(Uri.decode(name));
			// Move start past this parameter.
			start = end + 1;
		} while (start < query.length());

		// Callers get a read-only view of the names.
		return Collections.unmodifiableSet(names);
	}
}
