/*
 * Works out the normal pickup for one day from a schedule split into dated attendance periods,
 * each with its own rotating list of weeks. getNormalPickup finds the period that contains the
 * day. It picks the week by counting calendar weeks since the period's start, modulo the length of
 * the rotation, and then takes that week's day entry. The departure time, schedule day and picker
 * are written into the PickupDay as both current and normal values. It returns false as soon as a
 * step finds no data.
 */
package dk.velberel.bnet.fragments.pickup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.GenericPickup;
import dk.velberel.bnet.models.PickupPerson;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.schedule.ScheduleDays;
import dk.velberel.bnet.models.schedule.SchedulePeriod;
import dk.velberel.bnet.models.schedule.ScheduleWeeks;
import dk.velberel.bnet.pickup.models.PickupDay;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.Calendar;
import java.util.List;

public class PickupFragmentWithPeriods extends PickupFragment
{
	/**
	 * Returns the first attendance period whose range contains the day, or null if none does;
	 * where periods overlap, the one earlier in the array wins.
	 */
	private SchedulePeriod getAttandancePeriod(PickupDay pd)
	{
		for (SchedulePeriod sp : super.schedule.AttendancePeriods)
		{
			if (isInRange(pd, sp)) return sp;
		}

		return null;
	}

	/**
	 * before and after are both strict, so each bound is widened by a second: fc is one second
	 * before FromDate and tc is one second before the day after ToDate. With FromDate 1 March
	 * 00:00 and ToDate 31 March 00:00, days at 1 March 00:00 and 31 March 12:00 are in range, but
	 * 1 April 00:00 is not.
	 */
	private boolean isInRange(PickupDay pd, SchedulePeriod sp)
	{
		Calendar fc = Calendar.getInstance(Config.locale);
		fc.setTime(sp.getFromDateCalendar().getTime());
		fc.add(Calendar.SECOND, -1);

		Calendar tc = Calendar.getInstance(Config.locale);
		tc.setTime(sp.getToDateCalendar().getTime());
		tc.add(Calendar.DAY_OF_YEAR, 1);
		tc.add(Calendar.SECOND, -1);

		return pd.getCalendar().before(tc) && pd.getCalendar().after(fc);
	}

	public static PickupFragment newInstance() {
		PickupFragment fragment = new PickupFragmentWithPeriods();
		fragment.init();
		return fragment;
	}

	public boolean getNormalPickup(PickupDay pd, int index)
	{
		if (super.schedule == null || super.schedule.AttendancePeriods == null)
		{
			return false;
		}

		SchedulePeriod sp = getAttandancePeriod(pd);

		if (sp == null || sp.Weeks == null || sp.Weeks.length == 0)
		{
			return false;
		}

		List<ScheduleWeeks> weeksList = createAndSortList(sp.Weeks);

		Calendar firstDate1 = Calendar.getInstance(Config.locale);
		firstDate1.setTime(sp.FromDate);

		// Moving both dates to the first day of their week makes the count depend only on calendar
		// weeks, not on which weekday the period started.
		firstDate1.set(Calendar.DAY_OF_WEEK, firstDate1.getFirstDayOfWeek());

		Calendar currentDate1 = Calendar.getInstance(Config.locale);
		currentDate1.setTime(pd.getCalendar().getTime());

		currentDate1.set(Calendar.DAY_OF_WEEK, currentDate1.getFirstDayOfWeek());

		long weeksBetween1 = ViewUtils.getWeeksBetween(firstDate1.getTime(), currentDate1.getTime());

		// The rotation repeats every weeksList.size() weeks: with three weeks and seven weeks
		// since the period start, 7 % 3 = 1 selects the second week.
		ScheduleWeeks swNormal = weeksList.get((int)(weeksBetween1 % weeksList.size()));

		if (swNormal.Days == null)
		{
			return false;
		}

		// The day entry is looked up at (index + 1) % 7, so index 6 wraps to 0.
		ScheduleDays sdNormal = swNormal.getDay((index + 1) % 7);

		if (sdNormal == null)
		{
			return false;
		}

		Calendar departureVal = Calendar.getInstance(Config.locale);
		departureVal.setTime(pd.getCalendar().getTime());

		// Departs is read as "hours:minutes"; a value without a colon or with non-numeric parts
		// throws here instead of returning false.
		String[] departureTime = sdNormal.Departs.split(":");

		departureVal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(departureTime[0]));
		departureVal.set(Calendar.MINUTE, Integer.parseInt(departureTime[1]));

		// The same Calendar instance is stored as both the current and the normal time.
		pd.setTime(departureVal);

		pd.setNormalCalendar(departureVal);

		pd.setScheduleDay(sdNormal);
		pd.setNormalScheduleDay(sdNormal);

		int pickerId = sdNormal.ProxyId;

		// A ProxyId of 0 builds the picker from Alternate with id -1. Otherwise the person is
		// looked up, and a null lookup leaves the previous picker in place while still returning
		// true.
		if (pickerId == 0)
		{
			pd.setPicker(new PickupPerson(sdNormal.Alternate, -1));
			pd.setNormalPicker(new PickupPerson(sdNormal.Alternate, -1));
		}
		else
		{
			GenericPickup pp = getPickupPerson(pickerId);

			if (pp != null)
			{
				pd.setPicker(pp);
				pd.setNormalPicker(pp);
			}
		}

		return true;
	}

	public String getWeekName(Calendar firstDate)
	{
		return "";
	}

	public void initFab(View v)
	{
		// Clicks on the button are delivered to this fragment as its listener.
		FloatingActionButton fab = (FloatingActionButton) v.findViewById(R.id.pickup_fab_overwrite);
		fab.setTitle(context.getString(R.string.CheckInAndOut));
		fab.setOnClickListener(this);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the periods layout; setupView then binds the inflated views.
		View v = inflater.inflate(R.layout.fragment_pickup_periods, container, false);
		setupView(v);
		return v;
	}
}
