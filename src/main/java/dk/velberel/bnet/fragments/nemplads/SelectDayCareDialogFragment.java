/*
 * A list dialog for choosing a day care. It can optionally put an "all" entry first. The labels
 * are rebuilt in setDayCares and setAllOption, so setDayCares must be called before the dialog is
 * created. The two setters can be called in either order. A tap reports the matching Institution
 * to the listener. The "all" entry reports null.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.List;

public class SelectDayCareDialogFragment extends DialogFragment
{
	public CharSequence[] strDayCares;
	public String allOption;
	public List<Institution> dayCares;
	public SelectDayCareListener listener;
	public interface SelectDayCareListener
	{
		void onDayCareSelected(Institution dayCare);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.nemplads_notifications_create_select_daycare_prompt)
				.setItems(strDayCares, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Institution chosenInstitution = null;
						// Without an "all" entry, the item index matches the list index directly.
						if(allOption == null)
						{
							chosenInstitution = dayCares.get(which);
						}
						else
						{
							// The first item is the "all" option, which selects no single institution
							int index = which-1;
							if(index >= 0)
							{
								chosenInstitution = dayCares.get(index);
							}
						}

						if(listener != null)
						{
							listener.onDayCareSelected(chosenInstitution);
						}

					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Labels are rebuilt only when day cares are already set. Otherwise setDayCares builds them
	 * later, including this option.
	 */
	public void setAllOption(String allOption)
	{
		this.allOption = allOption;
		if(this.dayCares != null)
		{
			setDayCares(this.dayCares);
		}
	}

	public void setCallback(SelectDayCareListener callback)
	{
		this.listener = callback;
	}


	/**
	 * The dayCares list must not be null. With an "all" option and two day cares A and B, the
	 * labels become the option text, then A, then B. Tapping item 2 then selects dayCares.get(1).
	 */
	public void setDayCares(List<Institution> dayCares)
	{
		this.dayCares = dayCares;
		if(allOption == null)
		{
			strDayCares = new String[dayCares.size()];
			for (int i=0;i<dayCares.size();i++)
			{
				strDayCares[i] = dayCares.get(i).toString();
			}
		}
		else
		{
			strDayCares = new String[dayCares.size()+1];
			strDayCares[0] = allOption;
			for (int i=1;i<dayCares.size()+1;i++)
			{
				strDayCares[i] = dayCares.get(i-1).toString();
			}
		}

	}
}
