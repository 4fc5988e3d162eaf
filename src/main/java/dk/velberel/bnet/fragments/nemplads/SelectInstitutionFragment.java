/*
 * Lists the institutions relevant to a child from a start date, and opens an institution's offer
 * details when one is tapped. The child ID and start date come from the arguments. The list is
 * fetched each time the activity is created. The reply's names are shown through a plain
 * ArrayAdapter, and the loading view is shown until the reply or an error arrives. The
 * institutions array is kept so that a tapped position can be mapped back to its institution.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.Date;

public class SelectInstitutionFragment extends Fragment
{
	public View rootView;
	public View loadingView;
	public int childId;
	public Date startDate;
	public ListView institutionsListView;
	public Institution[] institutions;

	/**
	 * Needs the views from onCreateView. The loading indicator and the list are always shown the
	 * opposite way.
	 */
	public void setLoading(boolean loading)
	{
		loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
		institutionsListView.setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	private void getInstitutions()
	{
		VolleyFeedHandles api = new VolleyFeedHandles(getActivity());
		api.nemplads_getRelevantInstitutions(childId, startDate, new NetworkListener<Institution[]>()
		{
			@Override
			public void onError(String message, int status)
			{
				// View changes are posted to the main looper, so the listener may be called from
				// any thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run()
					{
						setLoading(false);
					}
				});
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}

			@Override
			public void acceptResponse(Institution[] response)
			{
				// The names are built in the same order as the array, so a list position is also
				// an index into institutions.
				institutions = response;
				final String[] listItems = new String[institutions.length];
				for (int i = 0; i < institutions.length; i++)
				{
					listItems[i] = institutions[i].getName();
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run()
					{
						ArrayAdapter adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, listItems);
						institutionsListView.setAdapter(adapter);
						setLoading(false);
					}
				});
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		childId = getArguments().getInt("childId");
		startDate = new Date(getArguments().getLong("startDate"));

		getInstitutions();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is reused. setLoading(true) and the click listener are then only set
		// up on the first inflation.
		if (rootView != null) return rootView;
		rootView = inflater.inflate(R.layout.nemplads_select_institution_fragment, container, false);
		institutionsListView = (ListView)rootView.findViewById(R.id.listView);
		loadingView = rootView.findViewById(R.id.pbLoading);
		setLoading(true);


		institutionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("childId", childId);
				bundle.putLong("startDate", startDate.getTime());
				// Relies on institutions being the array that filled the adapter. Items only exist
				// after acceptResponse has stored it.
				bundle.putInt("institutionId", institutions[position].getObjectId());
				Fragment instOfferFragment = new InstitutionOfferDetailFragment();
				instOfferFragment.setArguments(bundle);
				((BNetActivity) getActivity()).switchFragment(instOfferFragment);
			}
		});

		return rootView;
	}
}
