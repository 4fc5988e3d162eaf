/*
 * Shows the settings screen as a list of preference headers. The headers are loaded from an XML
 * resource, pruned by configuration flags and fingerprint support, and rendered by
 * PreferenceHeaderAdapter. On creation, a profile id of 0 is treated as no loaded profile:
 * ResumeActivity is launched with the last stored token, and on RESULT_OK this activity relaunches
 * itself. Otherwise the user's contact info is fetched, and the phone and email are written to
 * default shared preferences. Headers are rebuilt on every resume, which runs the pruning again.
 * The class also whitelists the fragments headers may open and reacts to location and storage
 * permission results.
 */
package dk.velberel.bnet.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.settings.AboutPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinNotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.CheckinPinCodePreferenceFragment;
import dk.velberel.bnet.fragments.settings.ContactPermissionsPreferenceFragment;
import dk.velberel.bnet.fragments.settings.FaqPreferenceFragment;
import dk.velberel.bnet.fragments.settings.GeneralPreferenceFragment;
import dk.velberel.bnet.fragments.settings.HotlinePreferenceFragment;
import dk.velberel.bnet.fragments.settings.NotificationPreferenceFragment;
import dk.velberel.bnet.fragments.settings.PicturePreferenceFragment;
import dk.velberel.bnet.fragments.settings.PrivacyPolicyPreferenceFragment;
import dk.velberel.bnet.fragments.settings.ProfilePreferenceFragment;
import dk.velberel.bnet.fragments.settings.SecurityPreferenceFragment;
import dk.velberel.bnet.fragments.settings.TermsOfAgreementPreferenceFragment;
import dk.velberel.bnet.menu.helpcenter.HelpCenterFragment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.settings.ContactInfo;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.PreferenceHeaderAdapter;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SettingsActivity extends AppCompatPreferenceActivity {

	/**
	 * Last fragment passed to onAttachFragment; null until one attaches.
	 */
	public Fragment currentFragment;
	/**
	 * The pruned list stored by onBuildHeaders. setListAdapter only rebuilds it from an adapter
	 * while it is still null.
	 */
	public List<Header> mHeaders;
	/**
	 * Set only by hasFingerPrint on API 23 and above; null before that call and on older devices.
	 */
	public FingerprintManager fingerprintManager;
	public KeyguardManager keyguardManager;

	public int childCount = 0;

	/**
	 * Linear scan that is true if any header's summary resource equals the given id. Category
	 * members carry their category's string as summary, which is how hideNoneConfigMenus tells
	 * whether a category still has items.
	 */
	public static boolean containsSummary(List<Header> mHeaders, int summary) {
		for (Header header : mHeaders) {
			if (header.summaryRes == summary) {
				return true;
			}
		}
		return false;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.setActivityLanguage(this);

		Profile profile = Profile.getInstance();
		if (profile.id == 0) {
			startResume();
		} else {
			loadData();
		}
	}

	@TargetApi(11)
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);

		// Pruning runs before the list is stored, so mHeaders and the adapter only see visible
		// headers.
		hideNoneConfigMenus(target);

		mHeaders = target;
	}

	/**
	 * True only on API 23 and above when the keyguard is secure, USE_FINGERPRINT is granted,
	 * fingerprint hardware is present and at least one fingerprint is enrolled; every other case
	 * gives false. It also fills the two manager fields as a side effect.
	 */
	private boolean hasFingerPrint() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
		} else return false;

		if(keyguardManager!=null) {
			if (!keyguardManager.isKeyguardSecure()) {
				return false;
			}

			if ((ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)) {
				return false;
			}

			return (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints());
		}

		return false;
	}


	private void hideNoneConfigMenus(List<Header> headers) {
		// The flags are then read from Config.headerBoolArray, not from the array passed in. A
		// header whose id maps to false there is hidden; ids with no entry stay visible.
		ConfigUtils.prepareSettingsHeaderList(new SparseBooleanArray());
		SparseBooleanArray headerBoolArray = Config.headerBoolArray;
		List<Integer> indexesToRemove = new ArrayList<>();

		int i, j;
		for (i = 0; i < headers.size(); ++i) {
			// collect indexes of headers disabled in the config
			for (j = 0; j < headerBoolArray.size(); ++j) {
				if (headers.get(i).id == headerBoolArray.keyAt(j) && !headerBoolArray.valueAt(j)) {
					indexesToRemove.add(i);
				}
			}

			// Only the security header reaches hasFingerPrint, because of short-circuiting. The
			// contains check keeps an index from being queued twice, which would make a second
			// removal drop an unrelated header.
			if(headers.get(i).id == R.id.settings_title_pref_header_security
					&& (!hasFingerPrint() && !indexesToRemove.contains(i))) {
				indexesToRemove.add(i);
			}
		}

		// Sort indexes in descending order
		Collections.sort(indexesToRemove, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				// Indexes are small and non-negative, so the subtraction cannot overflow. Removing
				// from the highest index down keeps the lower indexes valid: with [2, 5] queued,
				// removing 2 first would shift the header at 6 into position 5.
				return rhs - lhs;
			}
		});

		// Remove invisible items
		for (Integer index : indexesToRemove) {
			// intValue selects List.remove(int), which removes by position, rather than
			// remove(Object), which would search for an equal Integer element.
			headers.remove(index.intValue());
		}

		// remove empty categories
		List<Header> emptyHeaders = new ArrayList<>();
		// If every header whose summary is the profile category string was removed above,
		// hasProfile is false, and the header titled with that string is dropped below as an empty
		// category.
		boolean hasProfile = containsSummary(headers, R.string.settings_pref_header_category_profile);
		boolean hasInfo = containsSummary(headers, R.string.settings_pref_header_category_info);
		// fill list of empty headers
		for (Header header : headers) {
			if (!hasProfile && header.titleRes == R.string.settings_pref_header_category_profile) {
				emptyHeaders.add(header);
			}
			if (!hasInfo && header.titleRes == R.string.settings_pref_header_category_info) {
				emptyHeaders.add(header);
			}
		}
		// remove empty headers
		for (Header header : emptyHeaders) {
			// Removal happens in a separate loop because removing inside the for-each above would
			// throw ConcurrentModificationException.
			headers.remove(header);
		}

	}

	@Override
	public boolean onIsMultiPane() {
		// Two-pane layout is used only on extra-large screens.
		return isXLargeTablet(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For
	 * example, 10" tablets are extra-large.
	 */
	public static boolean isXLargeTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public boolean isValidFragment(String fragmentName) {
		// PreferenceActivity only instantiates a fragment named by a header if this returns true,
		// so any new settings fragment must be added here or it cannot open.
		return PreferenceFragment.class.getName().equals(fragmentName)
				|| GeneralPreferenceFragment.class.getName().equals(fragmentName)
				|| ProfilePreferenceFragment.class.getName().equals(fragmentName)
				|| ContactPermissionsPreferenceFragment.class.getName().equals(fragmentName)
				|| NotificationPreferenceFragment.class.getName().equals(fragmentName)
				|| PicturePreferenceFragment.class.getName().equals(fragmentName)
				|| CheckinNotificationPreferenceFragment.class.getName().equals(fragmentName)
				|| CheckinPinCodePreferenceFragment.class.getName().equals(fragmentName)
				|| SecurityPreferenceFragment.class.getName().equals(fragmentName)
				|| HotlinePreferenceFragment.class.getName().equals(fragmentName)
				|| AboutPreferenceFragment.class.getName().equals(fragmentName)

				|| PrivacyPolicyPreferenceFragment.class.getName().equals(fragmentName)
				|| FaqPreferenceFragment.class.getName().equals(fragmentName)

				|| TermsOfAgreementPreferenceFragment.class.getName().equals(fragmentName)
				|| HelpCenterFragment.class.getName().equals(fragmentName);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forces onBuildHeaders to run again, so changes such as a newly enrolled fingerprint are
		// reflected in the header list.
		invalidateHeaders();
	}

	@Override
	public void setListAdapter(ListAdapter adapter) {
		// After onBuildHeaders has stored mHeaders, the incoming adapter's items are ignored and
		// the stored list is wrapped. Otherwise the headers are first copied out of the given
		// adapter.
		if (mHeaders == null) {
			mHeaders = new ArrayList<>();
			for (int i = 0, mHeadersCount = adapter.getCount(); i < mHeadersCount; i++) {
				Header header = (Header) adapter.getItem(i);
				mHeaders.add(header);
			}
		}
		PreferenceHeaderAdapter _adapter = new PreferenceHeaderAdapter(this, mHeaders);
		super.setListAdapter(_adapter);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		currentFragment = fragment;
		super.onAttachFragment(fragment);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 71 is the request code used by startResume. On success the activity finishes and
		// relaunches with its own intent, so onCreate runs again, now with a loaded profile.
		if (requestCode == 71 && resultCode == RESULT_OK) {
			finish();
			startActivity(getIntent());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// permissions and grantResults are parallel arrays, so index i refers to the same
		// permission in both.
		for (int i = 0; i < permissions.length; i++) {
			if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION) || permissions[i].equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
				Intent intent;
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					// When fine or background location is granted but GPS is off, the system
					// location settings are opened; a denial does nothing. The storage toast is
					// shown whatever the storage result.
					if (!((LocationManager) this.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				}
			} else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this, getResources().getString(R.string.permission_enable_storage_message), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void loadData() {
		VolleyFeedHandles volley = new VolleyFeedHandles(this);
		volley.getContactInfo(Profile.getInstance().id, new NetworkListener<ContactInfo>() {
			@Override
			public void onError(String message, int errorCode) {

			}

			@Override
			public void acceptResponse(ContactInfo contactInfo) {
				new StringBuilder("got contact info: ").append(contactInfo.Phone).append(" - ").append(contactInfo.Mail).toString();
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pref_profile_phone", contactInfo.Phone);
				editor.putString("pref_profile_email", contactInfo.Mail);
				// commit writes synchronously and returns only after the write, unlike apply.
				editor.commit();
			}
		});

	}

	private void startResume() {
		// With no stored token nothing is launched, and the screen stays without a loaded profile.
		String token = PrefUtils.getFromPrefs(this, "lastKnownToken", null);

		if (token != null) {
			Intent intent = new Intent(this, ResumeActivity.class);
			intent.putExtra("token", token);
			startActivityForResult(intent, 71);
		}
	}
}
