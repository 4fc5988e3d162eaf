/*
 * A control showing a comma-separated summary of the items picked in a multi-choice dialog. It
 * starts disabled. init supplies the item labels and dialog title, resets every selection to false
 * and enables the control. Clicking the text or the button opens the dialog on a copy of the
 * selections. Only the positive button commits that copy and rebuilds the summary from
 * getSelectedIndicies.
 */
package dk.velberel.bnet.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.ArrayList;

public class MultiSelect extends RelativeLayout implements View.OnClickListener {

	public TextView selectionTV;
	public Button button;
	
	public String[] strs;
	public String title;
	/**
	 * Parallel to strs: entry i tells whether strs[i] is selected, and both arrays have the same
	 * length after init.
	 */
	public boolean[] selections;
	public final Context mContext;
	
	public MultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		inflate(context, R.layout.multi_select, this);
		initFields();
	}
	public MultiSelect(Context context) {
		super(context);
		mContext = context;
		inflate(context, R.layout.multi_select, this);
		initFields();
	}
	private void initFields(){
		selectionTV = (TextView) findViewById(R.id.multi_select_tv);
		selectionTV.setOnClickListener(this);
		button = (Button) findViewById(R.id.multi_select_button);
		button.setOnClickListener(this);
		// Starts disabled, so no click reaches openAlert before init has set strs and selections.
		setEnabled(false);
	}
	
	public void clearSelection(){
		selectionTV.setText(mContext.getString(R.string.playdate_activity_multiselect_nothing_selected));
		setEnabled(false);
	}
	
	public void init(String[] strs, String title){
		this.strs = strs;
		this.title = title;
		selections = new boolean[strs.length];
		for (int i = 0; i < strs.length; i++)
			selections[i] = false;
		setEnabled(true);
	}
	
	private void selectionMade(){
		if(getSelectedIndicies().size() == 0){
			selectionTV.setText(mContext.getString(R.string.playdate_activity_multiselect_nothing_selected));
			return;
		}
		StringBuilder sb = new StringBuilder();
		// Joins the selected labels in index order with ", ". Example: strs {"A","B","C"} with
		// selections {true,false,true} gives "A, C".
		for (Integer index : getSelectedIndicies()) {
			if(sb.length() > 0){
				sb.append(", ");
				sb.append(strs[index]);
			} else {
				sb.append(strs[index]);
			}
		}
		
		selectionTV.setText(sb.toString());
	}
	
	private void openAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog edits a copy, so dismissing it without the positive button leaves selections
		// unchanged.
		final boolean[] pending = selections.clone();
		builder
		.setTitle(title)
		.setMultiChoiceItems(strs, pending, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked)
					pending[which] = true;
				else
					pending[which] = false;
			}
		})
		.setPositiveButton(mContext.getString(R.string.playdate_activity_invite_people), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The edited copy itself becomes the selection; the next openAlert clones it
				// again.
				selections = pending;
				selectionMade();
			}
		});
		builder.show();
	}
	
	public ArrayList<Integer> getSelectedIndicies(){
		ArrayList<Integer> indicies = new ArrayList<Integer>();
		// Indices come out in ascending order, which fixes the order of the summary text.
		for (int i = 0; i < selections.length; i++) {
			if(selections[i])
				indicies.add(i);
		}
		return indicies;
	}
	@Override
	public void onClick(View v) {
		openAlert();
	}
	

	
	@Override
	public void setEnabled(boolean enabled) {
		// The override passes the state to both children, because each has its own click listener.
		super.setEnabled(enabled);
		selectionTV.setEnabled(enabled);
		button.setEnabled(enabled);
		
	}
	public void setButtonText(String text) {
		button.setText(text);
	}

}
