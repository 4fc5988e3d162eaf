/*
 * Binds a list of CheckInTime entries to rows inflated from invoice_attendance_time_item, and each
 * row's three TextViews are held by a TimeHolder. The list and the Activity come in through the
 * constructor and can be swapped with UpdateData, which redraws every row. The Activity serves as
 * the context for inflating rows. For each row, onBindViewHolder shows either the absence name or
 * a check-in to check-out span.
 */
package dk.velberel.bnet.utils.klax;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.invoice.CheckInContractOverviewTimeItem.CheckInTime;
import dk.velberel.bnet.models.invoice.InvoiceAbsenceTypes;
import dk.velberel.bnet.utils.DateTimeUtils;

import java.util.List;

/**
 * One row per day of the invoicing month: the date, the check-in and check-out times or the
 * absence, and the day's overtime.
 */
public class InvoiceAttendanceTimeAdapter extends RecyclerView.Adapter<InvoiceAttendanceTimeAdapter.TimeHolder> {
    public List<CheckInTime> checkInTimes;
    public Activity activity;

    public InvoiceAttendanceTimeAdapter(List<CheckInTime> checkInTimes, Activity activity) {
        this.checkInTimes = checkInTimes;
        this.activity = activity;
    }

    /**
     * Replaces the list reference without copying it, then notifyDataSetChanged rebinds every
     * visible row and reads getItemCount again.
     */
    public void UpdateData(List<CheckInTime> checkInTimes, Activity activity) {
        this.checkInTimes = checkInTimes;
        this.activity = activity;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeHolder(LayoutInflater.from(activity).inflate(R.layout.invoice_attendance_time_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimeHolder holder, int position) {
        CheckInTime time = checkInTimes.get(position);
        holder.date.setText(DateTimeUtils.getDateAsString("EEE dd-MM", time.Date));
        // An absence wins over times: any AbsenceType other than null or None shows the enum
        // constant's name as written, and CheckIn and CheckOut are then ignored.
        if (time.AbsenceType != null && time.AbsenceType != InvoiceAbsenceTypes.None) {
            holder.value.setText(time.AbsenceType.name());
        } else {
            // A missing side leaves its half blank but keeps the dash, so check-in 08:00 with no
            // check-out shows "08:00 - ", and with neither time it shows " - ".
            holder.value.setText((time.CheckIn == null ? "" : DateTimeUtils.getDateAsString("HH:mm", time.CheckIn)) + " - "
                    + (time.CheckOut == null ? "" : DateTimeUtils.getDateAsString("HH:mm", time.CheckOut)));
        }
        // Zero overtime leaves the cell empty, and any other value gets a plus prefix, so 2 shows
        // "+2".
        holder.overtime.setText(time.OvertimeHours != 0 ? "+" + time.OvertimeHours : "");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return checkInTimes == null ? 0 : checkInTimes.size();
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding a recycled row does not
     * search the view tree again.
     */
    public static class TimeHolder extends RecyclerView.ViewHolder {
        public TextView date, value, overtime;

        public TimeHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.invoice_attendance_time_date);
            value = itemView.findViewById(R.id.invoice_attendance_time_value);
            overtime = itemView.findViewById(R.id.invoice_attendance_time_overtime);
        }
    }
}
