/*
 * Binds one survey summary row made of four text lines. Each line is shown only when its value is
 * non-empty; otherwise it is hidden with GONE, so the row collapses around missing lines.
 */
package dk.velberel.bnet.survey;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.SurveySummery;
import dk.velberel.bnet.utils.ViewUtils;

public class SurveySummeryView extends RecyclerView.ViewHolder {
    public final TextView firstString;
    public final TextView  secondString;
    public final TextView  thirdString;
    public final TextView  fourthString;


    public SurveySummeryView(View itemView) {
        super(itemView);
        // These ids must exist in the layout the adapter inflates; a missing id yields null here
        // and a NullPointerException at the first bind.
        this.firstString        = (TextView) itemView.findViewById(R.id.txtFirst);
        this.secondString       = (TextView) itemView.findViewById(R.id.txtSecond);
        this.thirdString        = (TextView) itemView.findViewById(R.id.txtThird);
        this.fourthString       = (TextView) itemView.findViewById(R.id.txtFourth);

    }

    /**
     * Empty fields are set GONE and present fields are set VISIBLE again, so a recycled row shows
     * every present value.
     */
    public void init(SurveySummery summery) {
        if(!ViewUtils.isNullOrEmpty(summery.getFirst())) {
            this.firstString.setText(summery.first);
            this.firstString.setVisibility(View.VISIBLE);
        } else {
            this.firstString.setVisibility(View.GONE);
        }

        if(!ViewUtils.isNullOrEmpty(summery.getSecond())) {
            this.secondString.setText(summery.second);
            this.secondString.setVisibility(View.VISIBLE);
        } else {
            this.secondString.setVisibility(View.GONE);
        }

        // The third line needs both the third and the fourth value to be present. For example, a
        // third value of "x" with an empty fourth value hides the third line even though it has
        // text.
        if(!ViewUtils.isNullOrEmpty(summery.getThird()) && !ViewUtils.isNullOrEmpty(summery.getFourth())) {
            this.thirdString.setText(summery.third);
            this.thirdString.setVisibility(View.VISIBLE);
        } else {
            this.thirdString.setVisibility(View.GONE);
        }
        // The fourth line depends only on its own value, so it can show while the third line is
        // hidden.
        if(!ViewUtils.isNullOrEmpty(summery.getFourth())) {
            this.fourthString.setText(summery.fourth);
            this.fourthString.setVisibility(View.VISIBLE);
        } else {
            this.fourthString.setVisibility(View.GONE);
        }
    }

}
