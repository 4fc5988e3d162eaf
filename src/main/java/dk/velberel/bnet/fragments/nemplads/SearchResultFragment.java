/*
 * Shows the results of an offer search for a child as a list with one row per institution, and
 * from it opens either an institution's offers or a map of all offers. Once the activity exists,
 * the search values are read from the fragment arguments and the offers are requested over the
 * network. The response is kept in mOffers and passed to setOffers. setOffers either fills the
 * list or shows a dialog that closes the fragment. Offers are grouped by institution ID before
 * they reach OfferGroupAdapter, so each row and each click works on a whole group.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.nemplads.Offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchResultFragment extends Fragment
{
	public int childId, institutionId;
	public List<Offer> mOffers;
	public Date startDate, endDate;
	public View main;
	public Menu mMenu;
	public static final SparseIntArray ActionLookup = new SparseIntArray();

	/**
	 * Stores the result-map menu ID with the value 6 in the shared static table.
	 * SparseIntArray.put replaces an existing key, so creating many instances still leaves one
	 * entry.
	 */
	public SearchResultFragment()
	{
		ActionLookup.put(R.id.nemplads_result_map, 6);
	}

	/**
	 * Offers are grouped by comparing each offer against the first offer of every group built so
	 * far. Groups keep the order in which their institution first appears. For example, offers for
	 * institutions 3, 5 and 3 give the groups [3, 3] and [5]. Each group is created as an
	 * ArrayList, and the click handler below relies on that for its cast.
	 */
	private void initAdapterAndMenu(List<Offer> offers)
	{
		// Group the offers by institution
		List<List<Offer>> groupedOffers = new ArrayList<>();
		for (Offer offer : offers)
		{
			boolean added = false;
			for (List<Offer> group : groupedOffers)
			{
				if (group.size() > 0 && group.get(0).getInstitutionObjectId() == offer.getInstitutionObjectId())
				{
					group.add(offer);
					added = true;
					break;
				}
			}

			if (!added)
			{
				List<Offer> group = new ArrayList<>();
				group.add(offer);
				groupedOffers.add(group);
			}
		}

		// The list and map icon are found through the activity, not through main. So this needs
		// the inflated layout to be attached to the activity.
		OfferGroupAdapter adapter = new OfferGroupAdapter(groupedOffers, getActivity());
		ListView listView = (ListView) getActivity().findViewById(R.id.lvOffers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Adapter adapter = parent.getAdapter();
				// The cast holds because every group was created as an ArrayList above.
				// putParcelableArrayList only accepts an ArrayList.
				ArrayList<Offer> list = (ArrayList<Offer>) ((OfferGroupAdapter) adapter).getItem(position);
				// Every offer in a group has the same institution ID, so the first offer stands
				// for the group.
				Offer o = list.get(0);

				Bundle bundle = new Bundle();
				bundle.putInt("childId", childId);
				bundle.putInt("institutionId", o.getInstitutionObjectId());
				bundle.putLong("startDate", startDate.getTime());
				bundle.putParcelableArrayList("offers", list);
				Fragment instOfferFragment = new InstitutionOfferDetailFragment();
				instOfferFragment.setArguments(bundle);
				((BNetActivity)getActivity()).switchFragment(instOfferFragment);
			}
		});
		listView.setVisibility(View.VISIBLE);
		View mapIcon = getActivity().findViewById(R.id.nemplads_map_icon);
		mapIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mOffers is only set in acceptResponse, as an ArrayList, and only then can this
				// listener be set up. That is why the cast holds.
				ArrayList<Offer> list = (ArrayList<Offer>) mOffers;
				Bundle bundle = new Bundle();
				bundle.putInt("childId", childId);
				bundle.putLong("startDate", startDate.getTime());
				bundle.putParcelableArrayList("offers", list);
				// endDate is optional in this fragment's own arguments, so it is passed on only
				// when it was given.
				if(endDate != null) bundle.putLong("endDate", endDate.getTime());

				SupportMapFragment instOfferFragment = new SearchResultMapFragment();
				instOfferFragment.setArguments(bundle);
				((BNetActivity)getActivity()).switchFragment(instOfferFragment);
			}
		});
		mapIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * getActivity returns null once the fragment is detached. A network reply that arrives after
	 * the user has left then changes nothing.
	 */
	private void setOffers(List<Offer> offers)
	{
		if(getActivity() != null)
		{
			getActivity().findViewById(R.id.llLoading).setVisibility(View.GONE);
			// A null or empty result does not show an empty list. It shows a dialog whose button
			// removes this fragment again.
			if (offers != null && offers.size() > 0)
			{
				initAdapterAndMenu(offers);
			}
			else
			{
				new android.app.AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.nemplads_offer_alert_no_available_slots_title))
						.setMessage(getString(R.string.nemplads_offer_alert_no_available_slots_message))
						.setPositiveButton(getString(R.string.nemplads_offer_alert_no_available_slots_confirm), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								((BNetActivity) getActivity()).removeLastFragment();
							}
						}).create().show();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// getArguments is read without a null check, so callers must always set arguments.
		// startDate is required, and endDate is optional.
		childId = getArguments().getInt("childId");
		institutionId = getArguments().getInt("institutionId");
		startDate = new Date(getArguments().getLong("startDate"));
		if(getArguments().containsKey("endDate"))
		{
			endDate = new Date(getArguments().getLong("endDate"));
		}
		// Offers are fetched on first creation and again after a restore that has none loaded, and
		// a fragment that was hidden when saved is hidden again.
		if (savedInstanceState == null || mOffers == null)
		{
			// A null endDate is passed through to the request when the arguments had none.
			new VolleyFeedHandles(getActivity()).nemplads_getOffers(childId, institutionId, startDate, endDate, new NetworkListener<Offer[]>()
			{
				// Errors hide the loading view and show the general error.
				@Override
				public void onError(String message, int status)
				{
					if (getActivity() != null)
					{
						getActivity().findViewById(R.id.llLoading).setVisibility(View.GONE);
						Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void acceptResponse(Offer[] offers)
				{
					// The array is copied into an ArrayList so it can later be put in a bundle as
					// a parcelable list.
					mOffers = new ArrayList<>(Arrays.asList(offers));
					setOffers(mOffers);
				}
			});
		}
		// Reads the flag that onSaveInstanceState stored, so a fragment that was hidden before
		// recreation is hidden again.
		if (savedInstanceState != null && savedInstanceState.getBoolean("Hidden"))
		{

			FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
			t.hide(this);
			t.commit();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reuses the view this instance already inflated, so the list and its adapter survive when
		// the view is requested again.
		if (main != null) return main;
		main = inflater.inflate(R.layout.nemplads_search_result, container, false);
		return main;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The flag is written before the superclass call and is read back in onActivityCreated.
		outState.putBoolean("Hidden", isHidden());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Binds one row per institution group. Name, distance and image come from the group's first
	 * offer, and the count line is the group's size.
	 */
	public static class OfferGroupAdapter extends ArrayAdapter<List<Offer>>
	{

		public Locale locale = Config.locale;
		public List<List<Offer>> groupedOffers;
		public LayoutInflater inflater;
		public final Context mContext;

		public OfferGroupAdapter(List<List<Offer>> groupedOffers, Context context)
		{
			super(context, R.layout.nemplads_offergroup_row_item, groupedOffers);
			this.groupedOffers = groupedOffers;
			inflater = LayoutInflater.from(context);
			mContext = context;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled. Every field below is set again for each position so that no old
			// values show.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.nemplads_offergroup_row_item, parent, false);
			}

			List<Offer> group = groupedOffers.get(position);
			TextView textView1 = (TextView) convertView.findViewById(R.id.tv1);
			TextView textView2 = (TextView) convertView.findViewById(R.id.tv2);
			TextView textView3 = (TextView) convertView.findViewById(R.id.tv3);

			RoundedNetworkImageView imageView = (RoundedNetworkImageView) convertView.findViewById(R.id.nemplads_institutionHeaderImageView);

			if (group != null && group.size() != 0)
			{
				Offer instance = group.get(0);
				textView1.setText(instance.getInstitutionName());


				if(instance.isDistanceCalculated())
				{
					// With a distance of, say, 2.5, the row reads the localized label, then "2.5
					// km".
					textView2.setText(mContext.getString(R.string.nemplads_distance) + " " + instance.getDistanceFromChildHomeInKilometers() + " km");
				}
				else
				{
					textView2.setText(mContext.getString(R.string.nemplads_unknown_distance));
				}

				// A group of three offers shows "3 " followed by the localized count label.
				textView3.setText(group.size() + " " + mContext.getString(R.string.nemplads_offers_count));

				String imageSource = instance.getStreetViewImageSource();
				if(imageSource != null)
				{
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageUrl(imageSource, VolleySingleton.getInstance().getImageLoader());
				}
				else
				{
					// The image is hidden explicitly, because a recycled row may still be showing
					// an earlier group's image.
					imageView.setVisibility(View.GONE);
				}

			}

			return convertView;
		}
	}
}
