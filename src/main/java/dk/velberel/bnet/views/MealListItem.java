/*
 * A meal-plan list row with a header and optional lunch and afternoon lines. init fills them and
 * hides any line whose text is null or empty. Both constructors inflate the layout and look up the
 * three text views at once, so the final fields are set before any call.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class MealListItem extends RelativeLayout {

	public final Context mContext;
	public final TextView header;
	public final TextView lunch;
	public final TextView afternoon;
	public MealListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.meal_list_item, this);
		mContext = context;
		header = (TextView) findViewById(R.id.meal_plan_item_header);
		lunch = (TextView) findViewById(R.id.meal_plan_item_lunch);
		afternoon = (TextView) findViewById(R.id.meal_plan_item_afternoon);
	}
	public MealListItem(Context context) {
		super(context);
		inflate(context, R.layout.meal_list_item, this);
		mContext = context;
		header = (TextView) findViewById(R.id.meal_plan_item_header);
		lunch = (TextView) findViewById(R.id.meal_plan_item_lunch);
		afternoon = (TextView) findViewById(R.id.meal_plan_item_afternoon);
	}
	
	private void initString(String s, TextView tv){
		if(s != null && !s.equals("")){
			tv.setVisibility(View.VISIBLE);
			tv.setText(s);
		} else {
			// GONE rather than INVISIBLE, so a missing meal line takes no space in the row.
			tv.setVisibility(View.GONE);
		}
	}
	
	public void init(String header_s, String lunch_s, String afternoon_s){
		// A null header is shown as empty text, but the header stays visible.
		header.setText(header_s == null ? "" : header_s);
		initString(lunch_s, lunch);
		initString(afternoon_s, afternoon);
	}
}
