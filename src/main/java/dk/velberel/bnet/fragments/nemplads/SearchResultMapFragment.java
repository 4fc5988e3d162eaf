/*
 * Shows an offer search result on a Google map with one marker per institution, and opens an
 * institution's offers when a marker's info window is tapped. onActivityCreated reads the
 * arguments and groups the offers by institution. Once the map is ready it creates a fresh bounds
 * builder and starts InitMapTask. On a background thread, the task places each group's marker from
 * stored coordinates or from a geocoder lookup. Marker creation is posted to the UI thread, while
 * the bounds builder and builderHasPoints are filled on the worker thread. The task then animates
 * the camera to the collected bounds. markerLookup links each marker back to its offer group for
 * the click handler.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Offer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SearchResultMapFragment extends SupportMapFragment
{
	public GoogleMap map;
	public int childId;
	public LatLngBounds.Builder builder;
	public HashMap<Marker, List<Offer>> markerLookup;
	public Date startDate;
	public Date endDate;
	/**
	 * Set once any marker position has been added to builder. InitMapTask reads it to decide
	 * whether fallback points are needed.
	 */
	public boolean builderHasPoints = false;

	/**
	 * Guards onActivityCreated so the grouping, map callback and task run only once per instance.
	 */
	public boolean once = false;


	/**
	 * Runs on InitMapTask's worker thread. Exceptions propagate to the task, which logs them and
	 * moves on to the next group. A group whose coordinates are blank and whose address gives no
	 * geocoder result gets no marker.
	 */
	private void addMarker(List<Offer> offerGroup, Geocoder geocoder) throws IOException
	{
		final Offer offer = offerGroup.get(0);
		if (offer.getLatitude() != null && offer.getLatitude().length() > 0 && offer.getLongitude() != null && offer.getLongitude().length() > 0)
		{
			// Coordinate strings are parsed with Double.parseDouble, which throws
			// NumberFormatException on non-numeric text. The task catches that and skips this
			// group.
			final LatLng latLng = new LatLng(Double.parseDouble(offer.getLatitude()), Double.parseDouble(offer.getLongitude()));

			// GoogleMap calls must happen on the main thread, so the marker is added there.
			// markerLookup is filled at that point, after this method has returned.
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Marker marker = map.addMarker(new MarkerOptions().position(latLng).title(offer.getInstitutionName()).snippet(offer.getAddress()));
					markerLookup.put(marker, offerGroup);
				}
			});
			// The bounds are extended right away on the worker thread. The UI-thread marker may
			// not exist yet, but the bounds do not depend on it.
			builder.include(latLng);
			builderHasPoints = true;
			return;
		}

		// No coordinates on the offer, so look the address up
		List<Address> addresses = geocoder.getFromLocationName(offer.getAddress(), 1);

		if (addresses != null && addresses.size() > 0)
		{
			Address add = addresses.get(0);
			final LatLng latLng = new LatLng(add.getLatitude(), add.getLongitude());

			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Marker marker = map.addMarker(new MarkerOptions().position(latLng).title(offer.getInstitutionName()).snippet(offer.getAddress()));
					markerLookup.put(marker, offerGroup);
				}
			});
			builder.include(latLng);
			builderHasPoints = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if(once) return;
		once = true;

		List<Offer> offers = getArguments().getParcelableArrayList("offers");
		childId = getArguments().getInt("childId");
		startDate = new Date(getArguments().getLong("startDate"));
		if(getArguments().containsKey("endDate"))
		{
			endDate = new Date(getArguments().getLong("endDate"));
		}
		// Without an offer list no map callback is registered, so the map stays at its default
		// view.
		if (offers == null) return;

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

		// The groups are reused by the map callback and the task after this method returns.
		markerLookup = new HashMap<>(groupedOffers.size());

		final SearchResultMapFragment thisFragment = this;
		super.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				// Runs on the main thread once the map is available. builder is created here, just
				// before the task starts, so the task never sees a builder from an earlier run.
				map = googleMap;
				if(map == null) return;

				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				// Set a listener for info window click.
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
				{
					@Override
					public void onInfoWindowClick(Marker marker)
					{
						List<Offer> offers = markerLookup.get(marker);
						if(offers != null)
						{
							transitionToFragment(offers);
						}
					}
				});

				//Centered on Denmark
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(55.749144, 12.549448), 11f));
				thisFragment.builder = new LatLngBounds.Builder();
				new InitMapTask(thisFragment, groupedOffers).execute();
			}
		});
	}

	/**
	 * Builds a one-shot listener. It removes itself on the first layout pass and then animates to
	 * the bounds with 50 pixels of padding over 1500 ms.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View mv, final LatLngBounds bounds)
	{
		return new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout()
			{

				final int sdk = Build.VERSION.SDK_INT;

				mv.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1500, null);

			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/**
	 * The cast holds because the groups were built as ArrayLists. institutionId is taken from the
	 * first offer, which shares its ID with the whole group.
	 */
	private void transitionToFragment(List<Offer> o)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("offers", (ArrayList)o);
		bundle.putInt("childId", childId);
		bundle.putLong("startDate", startDate.getTime());
		bundle.putInt("institutionId", o.get(0).getInstitutionObjectId());
		if(endDate != null) bundle.putLong("endDate", endDate.getTime());
		Fragment instOfferFragment = new InstitutionOfferDetailFragment();
		instOfferFragment.setArguments(bundle);
		((BNetActivity) getActivity()).switchFragment(instOfferFragment);
	}

	/**
	 * Holds the fragment only weakly, so the background work does not keep a fragment alive after
	 * it is gone.
	 */
	public static class InitMapTask extends AsyncTask<Void, Void, Void>
	{

		public WeakReference<SearchResultMapFragment> fragmentReference;
		public List<List<Offer>> groupedOffers;

		public InitMapTask(SearchResultMapFragment fragment, List<List<Offer>> groupedOffers)
		{
			this.fragmentReference = new WeakReference<SearchResultMapFragment>(fragment);
			this.groupedOffers = groupedOffers;
		}

		@Override
		public Void doInBackground(Void... params)
		{
			final SearchResultMapFragment fragment = fragmentReference.get();
			if (fragment == null) return null;

			// The geocoder uses the app's configured locale for address lookups.
			Geocoder coder = new Geocoder(fragment.getActivity(), Config.locale);

			// A failure in one group is logged and skipped, so the other groups still get their
			// markers.
			for (List<Offer> offerGroup : groupedOffers)
			{
				try
				{
					fragment.addMarker(offerGroup, coder);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// The user may have left the map while the addresses were looked up.
			if (fragment.getActivity() == null) return null;

			final View mapView = fragment.getView();

			// Fall back to a default area when no marker could be placed
			if (!fragment.builderHasPoints)
			{
				fragment.builder.include(new LatLng(55.727013, 12.493143));
				fragment.builder.include(new LatLng(55.778504, 12.615366));
			}

			final LatLngBounds bounds = fragment.builder.build();
			fragment.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						fragment.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1500, null);

					}
					catch (IllegalStateException e)
					{
						// Map not laid out yet, animate once layout is done
						if (mapView.getViewTreeObserver().isAlive())
						{
							mapView.getViewTreeObserver().addOnGlobalLayoutListener(fragment.getGlobalLayoutListener(mapView, bounds));
						}
					}
				}
			});
			return null;
		}
	}
}
