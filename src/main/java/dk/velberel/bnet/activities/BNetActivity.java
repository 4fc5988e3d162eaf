/*
 * Runs the main signed-in screen: a navigation drawer, a floating action menu and one fragment
 * container whose contents change through switchFragment. onCreate stops on a resume layout when
 * no profile is loaded, and otherwise prepares Config from the profile, checks terms acceptance
 * and builds the views; onResume repeats that setup if it never ran, or else refreshes badge
 * counts. Drawer picks, action-menu clicks, notification intents and back presses all go through
 * switchFragment, removeLastFragment and fragmentList, which mirrors the fragment back stack and
 * sets currentFragment. On each resume a geofence broadcast receiver is registered and location
 * permission is handled per Android release, then geofences are added child by child and beacon
 * monitoring may start, with enter and exit events turned into check-in items on the feed.
 */
package dk.velberel.bnet.activities;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction;
import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.login.NewLoginActivity;
import dk.velberel.bnet.activities.quickmenu.DailyMessageActivity;
import dk.velberel.bnet.activities.quickmenu.IllnessActivity;
import dk.velberel.bnet.activities.quickmenu.VacationActivity;
import dk.velberel.bnet.api.AppConfig;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningChildListFragment;
import dk.velberel.bnet.badges.CustomBadgeView;
import dk.velberel.bnet.calendar.CalendarHubActivity;
import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fcm.NotificationFragmentHandler;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.fragments.BasisForInvoicingFragment;
import dk.velberel.bnet.fragments.BulletinFragment;
import dk.velberel.bnet.fragments.ChildReportFragment;
import dk.velberel.bnet.fragments.ContactFragment;
import dk.velberel.bnet.fragments.DailyMessageFragment;
import dk.velberel.bnet.fragments.DetailsFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.IllnessFragment;
import dk.velberel.bnet.fragments.NewGalleryFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.fragments.QuestionaireFragment;
import dk.velberel.bnet.fragments.RelaylogFragment;
import dk.velberel.bnet.fragments.SepaFragment;
import dk.velberel.bnet.fragments.VacationFragment;
import dk.velberel.bnet.fragments.VacationPeriodFragment;
import dk.velberel.bnet.fragments.accessmanagement.ChildAccessFragment;
import dk.velberel.bnet.fragments.accessmanagement.UserAccessManagementFragment;
import dk.velberel.bnet.fragments.indexcard.DynamicIndexCardFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.fragments.mail.PostComposerFragment;
import dk.velberel.bnet.fragments.nemplads.NotificationsFragment;
import dk.velberel.bnet.fragments.nemplads.SelfServiceFragment;
import dk.velberel.bnet.fragments.nemplads.TextFragment;
import dk.velberel.bnet.fragments.pickup.PickupFragment;
import dk.velberel.bnet.fragments.pickup.PickupRollingFragment;
import dk.velberel.bnet.fragments.portfolio.PortfolioListFragment;
import dk.velberel.bnet.fragments.settings.ContactInfoFragment;
import dk.velberel.bnet.fragments.survey.BaseSurveyFragment;
import dk.velberel.bnet.fragments.survey.SurveyFreeTextFragment;
import dk.velberel.bnet.fragments.survey.SurveyMultipleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveyRatingFragment;
import dk.velberel.bnet.fragments.survey.SurveySingleChoiceFragment;
import dk.velberel.bnet.fragments.vaccinationdocumentation.VaccinationDocumentationFormListFragment;
import dk.velberel.bnet.fragments.voucher.VoucherListFragment;
import dk.velberel.bnet.geofence.GeofenceController;
import dk.velberel.bnet.geofence.LocationIntentService;
import dk.velberel.bnet.geofence.NamedGeofence;
import dk.velberel.bnet.menu.helpcenter.HelpCenterFragment;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import dk.velberel.bnet.models.nemplads.NemPladsChild;
import dk.velberel.bnet.models.profile.BeaconModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.ChildBadgeCountModel;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupSingleDayCreateActivity;
import dk.velberel.bnet.reuseable.ChildPickerListFragment;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocationCacheUtils;
import dk.velberel.bnet.utils.LocationUtils;
import dk.velberel.bnet.utils.NBToolbox.BeaconUtil;
import dk.velberel.bnet.utils.Permission.PermissionManager;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.PreferenceUtil;
import dk.velberel.bnet.utils.Security;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.OnDetailsSwitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Region;
import org.jetbrains.annotations.NotNull;

/**
 * Acts as the listener for drawer items, action-menu buttons, feed interactions and detail
 * switches, so every screen change goes through the same switchFragment bookkeeping.
 */
public class BNetActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener
		, View.OnClickListener, FeedFragment.OnFragmentInteractionListener, OnDetailsSwitch, ActivityCallbackListener
{
	/**
	 * Request code for screens that return an ActivityFeedItem under the "result" extra;
	 * onActivityResult handles it only when the result is RESULT_OK.
	 */
	public static final int ACTIVITY_RESULT = 200;
	/**
	 * Request code for screens that return a ConferenceFeedItem under the "result" extra; only the
	 * feed is updated with it.
	 */
	public static final int CONFERENCE_RESULT = 201;
	/**
	 * Any return under this code restarts the activity with its own intent, whatever the result
	 * code is.
	 */
	public static final int SETTINGS_REQUEST_CODE = 202;

	/**
	 * Set in initFab during setupOnCreate; onClick and setFabVisibility use it, so neither can run
	 * before setup.
	 */
	public FloatingActionsMenu fabMenu;
	/**
	 * Last child id reported through childSwitch; passed as the "userid" extra to the quick-menu
	 * activities and stays 0 until a switch happens.
	 */
	public int mSelectedChildId = 0;
	/**
	 * Mirrors the fragment back stack: switchFragment appends, and the back and remove paths drop
	 * the last entry, so the last element should equal currentFragment.
	 */
	public List<Fragment> fragmentList;
	/**
	 * Feed instance that the activity results, beacon updates and geofence broadcasts read
	 * selectedUserId from or push updates into.
	 */
	public FeedFragment feedFragment;
	/**
	 * Fragment shown in the container; null only before the first switchFragment, which is why the
	 * duplicate checks there are skipped on first use.
	 */
	public Fragment currentFragment;
	/**
	 * Becomes true at the end of setupOnCreate; onResume then only refreshes badges instead of
	 * building the views again.
	 */
	public boolean setupCalled = false;
	/**
	 * Overlay shown while the action menu is expanded; tapping it collapses the menu.
	 */
	public LinearLayout overlayContainer;
	public NavigationView navigationView;
	/**
	 * Replaced on each setupBeaconMonitoring call after the old one is unbound; onDestroy unbinds
	 * the last one.
	 */
	public BeaconUtil beaconUtil;
	/**
	 * Per-instance guard so the location-mode dialog shows at most once for each activity object.
	 */
	public boolean hasShownLocationSetupDialog = false;

	public ProgressBar mProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs before either layout is set in this method.
		ViewUtils.setActivityLanguage(this);

		// A profile id of 0 means no user is loaded. The followUpClass extra is forwarded to
		// NewLoginActivity through logUserOut; with no such extra the activity just stays on the
		// resume layout, and onResume also skips setup because it checks the same id.
		if (Profile.getInstance().id == 0) {
			setContentView(R.layout.activity_resume);
			Intent intent = getIntent();
			if (intent != null) {
				Serializable sr = intent.getSerializableExtra("followUpClass");
				if (sr != null) {
					Intent LoginIntent = new Intent(this, NewLoginActivity.class);
					LoginIntent.putExtra("followUpClass", sr);
					ViewUtils.logUserOut(this, LoginIntent);
				}
			}

			return;
		}

		// Runs before setupOnCreate, which reads Config.itemIds and related flags when it hides
		// drawer items and action-menu buttons.
		setupNavigationConfigParameters();
		// Setup terms of service status into config
		if (Config.hasNewLogin) {
			// Terms are only checked in the new-login flow; the old flow checks fingerprint
			// storage instead, near the end of setupOnCreate.
			checkTermsOfAgreementStatus();
		}
		setupOnCreate();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Unbinds only when beacons are enabled, fine location is still granted and a BeaconUtil
		// was created; otherwise there is nothing bound to release.
		if (Config.hasBeacons && checkLocationPermission() && beaconUtil != null) {
			beaconUtil.unbind();
		}
	}

	/**
	 * Has three outcomes. If terms are not accepted and both the id and text are non-empty, a
	 * dialog is shown, and confirming it posts the acceptance. If terms are not accepted and the
	 * id or text is missing, the terms header is marked false. If terms are already accepted, it
	 * is marked true. Every path ends in handlePresentHelpcenter, and the network paths reach it
	 * only after the response arrives.
	 */
	private void checkTermsOfAgreementStatus() {
		TermsOfAgreementDialog toa = new TermsOfAgreementDialog();
		String termsId = Profile.getInstance().termsOfServiceId;
		String termsText = Profile.getInstance().termsOfServiceText;
		boolean acceptedStatus = Profile.getInstance().conditionsOfUseAcceptedStatus;
		// Captured here so the click listener posts the id of the profile that was loaded when the
		// dialog opened.
		int userId = Profile.getInstance().id;

		if (!acceptedStatus) {
			if (termsId != null && !termsId.isEmpty() && termsText != null && !termsText.isEmpty()) {
				toa.showTermsOfServiceDialog(this, termsText, new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The acceptance is posted only when the dialog's button is clicked; until
						// then nothing is sent and no header flag changes.
						new VolleyFeedHandles(BNetActivity.this).postTermsOfAgreementAccept(userId, termsId, new NetworkListener<String>() {
							@Override
							public void onError(String errorMessage, int code) {
								// On failure the user is logged out, yet handlePresentHelpcenter
								// still runs afterwards.
								toa.dismissAlert();
								ViewUtils.logUserOut(BNetActivity.this);
								handlePresentHelpcenter();
							}

							@Override
							public void acceptResponse(String response) {
								// Marks both the settings header entry and the in-memory profile
								// as accepted, so later checks in this session see acceptance
								// without another request.
								Config.headerBoolArray.put(R.id.pref_header_terms, true);
								Profile.getInstance().conditionsOfUseAcceptedStatus = true;
								toa.dismissAlert();
								handlePresentHelpcenter();
							}
						});
					}
				});
			} else {
				// With no terms id or text there is nothing to show, so the header entry is marked
				// false and setup continues.
				Config.headerBoolArray.put(R.id.pref_header_terms, false);
				handlePresentHelpcenter();
			}
		} else {
			Config.headerBoolArray.put(R.id.pref_header_terms, true);
			handlePresentHelpcenter();
		}
	}

	/**
	 * Opens SettingsActivity straight on HelpCenterFragment when a help-center URL is configured
	 * and the stored flag says it has not been shown. Because it uses SETTINGS_REQUEST_CODE,
	 * coming back from it restarts this activity through onActivityResult.
	 */
	private void handlePresentHelpcenter() {
		if (!TextUtils.isEmpty(Config.client_help_center_url) && !PreferenceUtil.Companion.hasShowHelpCenter(this)) {
			//present
			Intent i = new Intent(this, SettingsActivity.class);
			i.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, HelpCenterFragment.class.getName());

			startActivityForResult(i, SETTINGS_REQUEST_CODE);

			// The flag is saved as soon as the screen is launched, not when it returns, so leaving
			// the help center at once still counts as shown.
			PreferenceUtil.Companion.saveHasShownHelpCenter(this);
		}
	}

	private void setupOnCreate() {
		// The real layout replaces the resume layout; every findViewById below depends on it.
		setContentView(R.layout.activity_bnet);

		mProgressBar = (ProgressBar) findViewById(R.id.progressbar_main);
		// Raised so the bar draws above the fragment container in the same layout.
		mProgressBar.bringToFront();

		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// No toolbar is passed, so the custom drawerButton below opens and closes the drawer
		// instead of a toolbar icon.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);

		// Location lists are seeded from the profile's children before the geofence and beacon
		// code later reads them.
		ApplicationContext.initLocationListsWithChildren(Profile.getInstance().getChildList());

		toggle.syncState();

		ImageView drawerButton = (ImageView) findViewById(R.id.drawerButton);

		drawerButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The same button toggles the drawer: it closes it when open on the start side and
				// opens it otherwise.
				if (drawer.isDrawerOpen(GravityCompat.START))
				{
					drawer.closeDrawer(GravityCompat.START);
				}
				else
				{
					drawer.openDrawer(GravityCompat.START);
				}
			}
		});

		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		// A null tint list keeps each drawer icon's own colours instead of a shared tint.
		navigationView.setItemIconTintList(null);


		// Order matters: configNavData sets item titles before configNavigation decides
		// visibility, and the geofence keys are cleaned before any monitoring starts on resume.
		checkIfNotificationModeIsEnabled();
		cleanGeofenceSharedPreference();
		configNavData();
		configNavigation();

		// Draws badges from counts already cached on the profile, if any; fresh counts come from
		// fetchBadgeData on later resumes.
		setupBadges();

		overlayContainer = (LinearLayout) findViewById(R.id.bnet_header_overlay_container);
		overlayContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the dimmed overlay collapses the action menu, which in turn hides the
				// overlay through the menu listener.
				fabMenu.collapse();
			}
		});

		// All three views come from the first drawer header view.
		TextView nameTextView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.drawerMinorText);

		RoundedNetworkImageView profilePicture = (RoundedNetworkImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_picture);
		ImageView profile_settings = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.profile_settings);

		// The header settings icon exists only when Config enables settings; otherwise it is
		// removed from the layout.
		if (Config.hasSettings) {
			profile_settings.setVisibility(View.VISIBLE);
			profile_settings.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent i = new Intent(BNetActivity.this, SettingsActivity.class);

					// Started for a result so returning from settings restarts the activity under
					// SETTINGS_REQUEST_CODE.
					startActivityForResult(i, SETTINGS_REQUEST_CODE);
				}
			});
		} else {
			profile_settings.setVisibility(View.GONE);
		}


		nameTextView.setText(Profile.getInstance().getDisplayName());
		// The image URL is loaded through the shared Volley image loader, and the initials set
		// next are shown by the same view.
		profilePicture.setImageUrl(Profile.getInstance().profileImageUrl, VolleySingleton.getInstance().getImageLoader());
		profilePicture.setInitials(Profile.getInstance().getInitials());

		// initFab must run before initView: initView can reach handleIntent, which calls
		// setFabVisibility on fabMenu.
		initFab();
		initChannels();

		if (!Config.hasNewLogin) {
			// Only the old login flow passes username and password extras that
			// checkForPasswordStorage reads.
			checkForPasswordStorage();
		}

		initView();

		// Set only after every view exists, so an early return or exception leaves onResume to try
		// the full setup again.
		setupCalled = true;
	}

	/**
	 * Creates the "default" channel that sendNotification posts to. On Android 8 and later,
	 * notifications need an existing channel, and earlier releases have no channels, so they
	 * return at once.
	 */
	private void initChannels()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			return;
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = new NotificationChannel("default", "Channel name", NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Channel description");
		if (notificationManager != null)
		{
			notificationManager.createNotificationChannel(channel);
		}
	}

	/**
	 * Collects the location keys still in use and hands them to cleanLocationSharedPreference.
	 * Each child adds one geofence key from its id and InstitutionId, plus one key for each beacon
	 * of its institution. For example, two children whose institutions each list one beacon give
	 * four keys.
	 */
	private void cleanGeofenceSharedPreference() {
		List<Child> children = Profile.getInstance().getChildList();
		List<String> cleanKeys = new ArrayList<>();
		for (Child child : children) {

			List<BeaconModel> beacons = child.institution.Beacons;
			if (beacons != null && !beacons.isEmpty()) {
				for (BeaconModel beacon : beacons) {
					cleanKeys.add(LocationUtils.getBeaconModelKey(beacon));
				}
			}

			String key = LocationUtils.getGeofenceKey(child.id, child.InstitutionId);
			cleanKeys.add(key);
		}

		LocationCacheUtils.getInstance(this).cleanLocationSharedPreference(cleanKeys);
	}

	/**
	 * Works only when geofencing is enabled. On KitKat and later it asks the user to fix settings
	 * unless the location mode is high accuracy. If the setting cannot be read, locationMode stays
	 * 0 (LOCATION_MODE_OFF), so the mode check below fails as well; the guard in
	 * handleSettingsDialog keeps that to one dialog.
	 */
	private void checkIfNotificationModeIsEnabled() {

		if (!Config.hasGeofence)
			return;

		int locationMode = 0;
		String message = getString(R.string.alert_dialog_location_not_set_up_correctly_message);
		String title = getString(R.string.alert_dialog_location_not_set_up_correctly_header);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				handleSettingsDialog(title,message, "ask_gps_question_new");
			}


			if (locationMode != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
				handleSettingsDialog(title,message, "ask_gps_question_new");
			}
		}
	}

	/**
	 * Shows the settings dialog once per activity instance; prefValuePermanent is passed on to
	 * ViewUtils unchanged.
	 */
	private void handleSettingsDialog(String title, String content, String prefValuePermanent) {

		if(!hasShownLocationSetupDialog) {
			ViewUtils.showSettingsDialog(this, title, content, prefValuePermanent);
			hasShownLocationSetupDialog = true;
		}
	}

	/**
	 * Static so other screens can call it. When nothing has focus it creates a throwaway View, so
	 * there is always a View to take a window token from.
	 */
	public static void hideKeyboard(Activity activity)
	{
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null)
		{
			view = new View(activity);
		}
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Offers to save login data for fingerprint sign-in only when every gate passes: Android 6 or
	 * later, a keyguard service that is secure, the fingerprint permission, detected hardware and
	 * at least one enrolled fingerprint. Credentials come from the launching intent's extras, and
	 * the question is asked once unless the flag is unset and no reset has been recorded.
	 */
	private void checkForPasswordStorage()
	{
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
		{
			return;
		}

		final KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		final FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

		if (keyguardManager == null)
		{
			return;
		}

		if (!keyguardManager.isKeyguardSecure()){
			return;
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}

		if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints())
		{
			final String username = getIntent().getStringExtra("username");
			final String password = getIntent().getStringExtra("password");

			final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			boolean fingerprintHasBeenAsked = pref.getBoolean("fingerprintHasBeenAsked", false);
			boolean hasBeenReset = pref.getBoolean("hasBeenReset", false);

			// Either flag suppresses the question: fingerprintHasBeenAsked is set by both dialog
			// answers, and hasBeenReset is read here but never written.
			if (!fingerprintHasBeenAsked && !hasBeenReset)
			{
				// Both extras must be non-empty; otherwise nothing is asked and no flag is
				// written, so the check repeats on the next setup.
				if (password != null && password.length() > 0 && username != null && username.length() > 0)
				{
					ViewUtils.showQuestionDialog(this, String.format(getString(R.string.alert_dialog_save_fingerprint_login_data), username), new ViewUtils.QuestionResponse()
					{
						@Override
						public void positive()
						{
							// The password is encrypted under the "password_key" alias before it
							// is stored; the username is stored as it is.
							String encryptedPassword = Security.getInstance(BNetActivity.this).encryptString("password_key", password);
							String encryptLog = "encrypt: " + encryptedPassword;

							// Each commit writes synchronously, so the stored data and the asked
							// flag are on disk before the dialog closes.
							pref.edit().putString("encrypted_password", encryptedPassword).commit();
							pref.edit().putString("username_storage", username).commit();
							pref.edit().putBoolean("fingerprintHasBeenAsked", true).commit();
						}

						@Override
						public void negative()
						{
							// Declining only records that the question was asked, so it will not
							// be shown again.
							pref.edit().putBoolean("fingerprintHasBeenAsked", true).commit();
						}
					});
				}
			}
		}
	}

	private void initView()
	{
		// Starts a new back-stack mirror, so the start fragment becomes its first entry.
		fragmentList = new ArrayList<>();

		// Config chooses the start screen. For a feed, the instance is kept in feedFragment and
		// told whether this is the first start; for any other screen, the matching drawer item is
		// checked.
		Fragment fragment = Config.getStartFragment(this);
		if (fragment instanceof FeedFragment) {
			feedFragment = (FeedFragment) fragment;

			if (getIntent() != null && getIntent().getExtras() != null) {
				// Defaults to false when the extra is missing.
				boolean isFirstStart = getIntent().getExtras().getBoolean("firstTime", false);
				feedFragment.setFirstStart(isFirstStart);

			}
		} else {
			setMenu(fragment);
		}

		// currentFragment is still null here, so switchFragment skips its duplicate checks and
		// always shows the start fragment.
		switchFragment(fragment);

		// A notification's followUpClass can then push its own fragment on top of the start
		// screen.
		handleIntent(getIntent());
	}

	private void initFab()
	{
		fabMenu = findViewById(R.id.multiple_actions);

		// Shown only if Config lists the action menu itself; see setFabVisibility.
		setFabVisibility(View.VISIBLE);
		fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
		{
			@Override
			public void onMenuCollapsed()
			{
				invalidateOptionsMenu();
				setOverlayVisibility(false);
			}

			@Override
			public void onMenuExpanded()
			{
				invalidateOptionsMenu();
				setOverlayVisibility(true);

				// Posts a second expand 50 ms later on a Handler for the current (main) thread.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						fabMenu.expand();
					}
				}, 50);
			}
		});

		FloatingActionButton calendarButton = findViewById(R.id.bnet_header_fab_calendar);
		calendarButton.setOnClickListener(this);
		// Each action button is removed unless Config.itemIds contains its view id, so the
		// expanded menu shows only the configured actions.
		if (!AppConfig.hasItem(calendarButton.getId(), Config.itemIds)) {
			fabMenu.removeButton(calendarButton);
		}

		FloatingActionButton postButton = findViewById(R.id.bnet_header_fab_composemail);
		postButton.setTitle(getString(R.string.nempost_toolbar_header));
		postButton.setOnClickListener(this);
		if (!AppConfig.hasItem(postButton.getId(), Config.itemIds)) {
			fabMenu.removeButton(postButton);
		}

		FloatingActionButton messageButton = findViewById(R.id.bnet_header_fab_dailymessage);
		messageButton.setOnClickListener(this);
		messageButton.setTitle(getString(R.string.Besked));
		// Hide this button if none of the children has this feature.
		if (!Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE)) {
			fabMenu.removeButton(messageButton);
		}

		FloatingActionButton pickupButton = findViewById(R.id.bnet_header_fab_pickup);
		pickupButton.setTitle(getString(R.string.tabbar_item_attendance));
		pickupButton.setOnClickListener(this);
		// With contract hours the pickup button is removed even when configured; the drawer's
		// pickup item then opens PickupRollingFragment instead.
		if (!AppConfig.hasItem(pickupButton.getId(), Config.itemIds) || Config.hasContractHours) {
			fabMenu.removeButton(pickupButton);
		}

		FloatingActionButton sicknessButton = findViewById(R.id.bnet_header_fab_sickness);
		sicknessButton.setTitle(getString(R.string.tabbar_item_sick));
		sicknessButton.setOnClickListener(this);
		if (!AppConfig.hasItem(sicknessButton.getId(), Config.itemIds)) {
			fabMenu.removeButton(sicknessButton);
		}

		FloatingActionButton playDateButton = findViewById(R.id.bnet_header_fab_vacation);
		playDateButton.setOnClickListener(this);
		playDateButton.setTitle(getString(R.string.Vacation));
		if (!AppConfig.hasItem(playDateButton.getId(), Config.itemIds)) {
			fabMenu.removeButton(playDateButton);
		}


	}

	/**
	 * Called from onCreate and again from onResume when setup has not run yet, so Config is filled
	 * from the current profile before any view reads it.
	 */
	private void setupNavigationConfigParameters()
	{
		// Get item list and descriptionItemList
		ConfigUtils.prepareItemList(new ArrayList<>());

		// Get geofencing items
		ConfigUtils.setGeofenceStatus(Profile.getInstance().childList);
		ConfigUtils.setBeaconStatus(Profile.getInstance().childList);
		// Get settings on top of parent login and contact info menu.
		ConfigUtils.prepareSettingsHeaderList(new SparseBooleanArray());

	}

	private void configNavData()
	{
		// Only sets titles; visibility is decided afterwards in configNavigation.
		setNavMenuTitles(navigationView.getMenu());
	}

	/**
	 * Sets drawer item visibility. Addition modules follow Config.additionItemIds. Without
	 * children, every other item except feed, all-mail, logout and nemplads is hidden. All
	 * remaining items follow Config.itemIds, and nemplads is also hidden when the profile has no
	 * nemplads children.
	 */
	private void configNavigation() {
		// Set from the role flag before the loop; if the loop reaches this item too, its rules
		// decide the final state.
		navigationView.getMenu().findItem(R.id.nav_nemplads_notification).setVisible(Config.role_has_nemplads_availability_notification);
		for (int i = 0; i < navigationView.getMenu().size(); i++)
		{
			MenuItem item = navigationView.getMenu().getItem(i);
			String dbg = item.getItemId() + " " + item.toString();

			// Addition modules use hasSpecificalItem against a separate id list and skip the
			// no-children rule entirely.
			if (ApplicationContext.getInstance().getAddtionModules().contains(item.getItemId()))
			{
				item.setVisible(AppConfig.hasSpecificalItem(item.getItemId(), Config.additionItemIds));
			}
			else
			{
				// If there are no children we only want feed, mail, logout and nemplads item visible

				if (Profile.getInstance().getChildList().size() == 0 && item.getItemId() != R.id.nav_feed && item.getItemId() != R.id.nav_mail_all && item.getItemId() != R.id.nav_logout && item.getItemId() != R.id.nav_nemplads)
				{
					item.setVisible(false);
				}
				else
				{
					item.setVisible(AppConfig.hasItem(item.getItemId(), Config.itemIds));

					// For example, nemplads listed in itemIds but with an empty nemPladsChildList
					// ends up hidden.
					if (item.getItemId() == R.id.nav_nemplads) {
						boolean visible = item.isVisible();
						//show the menu option only when a child has been apply to it
						if(Profile.getInstance().nemPladsChildList == null || Profile.getInstance().nemPladsChildList.size() == 0) {
							visible = false;
						}
						item.setVisible(visible);
					}
				}
			}
		}
	}

	/**
	 * Gives drawer items their titles from string resources at runtime. The contact-book title
	 * depends on the client translation key, and a value other than the two known keys leaves the
	 * title from the menu resource. The pickup title follows the contract-hours flag.
	 */
	private void setNavMenuTitles(Menu menu)
	{
		MenuItem item = setupNavItem(R.string.Bulletin, menu, R.id.nav_bulletin);

		item = setupNavItem(R.string.Galleri, menu, R.id.nav_gallery);
		item = setupNavItem(R.string.Legeaftaler, menu, R.id.nav_playdate);
		item = setupNavItem(R.string.Kontakter, menu, R.id.nav_address_list);
		item = setupNavItem(R.string.drawer_nav_item_holiday_periods, menu, R.id.nav_holiday_periods);
		item = setupNavItem(R.string.VacationBooking, menu, R.id.nav_vacation_periods);
		item = setupNavItem(R.string.Tilladelser, menu, R.id.nav_questionnaire);
		item = setupNavItem(R.string.transition, menu, R.id.nav_relaylogs);
		item = setupNavItem(R.string.drawer_nav_item_indexcard, menu, R.id.nav_indexcard);
		item = setupNavItem(R.string.drawer_nav_child_report, menu, R.id.nav_child_report);
		item = setupNavItem(R.string.more_menu_child_access_management, menu, R.id.nav_child_access_management);
		item = setupNavItem(R.string.more_menu_user_administration, menu, R.id.nav_user_access_role_management);
		item = setupNavItem(R.string.more_sepa_title, menu, R.id.nav_sepa);
		item = setupNavItem(R.string.drawer_nav_basis_for_invoicing, menu, R.id.nav_basis_invoice);
		item = setupNavItem(R.string.more_menu_voucher_title, menu, R.id.nav_voucher);
		item = setupNavItem(R.string.MyContactInfo, menu, R.id.nav_contact_info);
		item = setupNavItem(R.string.more_menu_vaccination_documentation_title, menu, R.id.nav_vaccination_documentation);
		item = setupNavItem(R.string.more_menu_contract_signing_title, menu, R.id.nav_contract_signing);
		item = setupNavItem(R.string.menu_item_title_portfolio, menu, R.id.nav_portfolio);

		item = setupNavItem(R.string.nemplads, menu, R.id.nav_nemplads);
		item = setupNavItem(R.string.nemplads_selfservice, menu, R.id.nav_nemplads_self_service);
		item = setupNavItem(R.string.drawer_nav_nemplads_group_item_notification, menu, R.id.nav_nemplads_notification);
		item = setupNavItem(R.string.nemplads_rules, menu, R.id.nav_nemplads_rules);
		item = setupNavItem(R.string.drawer_nav_nemplads_group_item_guide, menu, R.id.nav_nemplads_guide);
		item = setupNavItem(R.string.drawer_nav_nemplads_group_item_contact_us, menu, R.id.nav_nemplads_contact);

		item = setupNavItem(R.string.Kontakter, menu, R.id.nav_nemomsorg_contacts);

		item = setupNavItem(R.string.tabbar_item_sick, menu, R.id.nav_illness);
		item = setupNavItem(R.string.tabbar_item_vacation, menu, R.id.nav_vacation);

		item = setupNavItem(R.string.drawer_nav_item_dailymessage, menu, R.id.nav_dailymessages);
		item = setupNavItem(R.string.drawer_item_feed, menu, R.id.nav_feed);

		item = setupNavItem(R.string.drawer_nav_item_calendar, menu, R.id.nav_calendar_hub);

		item = menu.findItem(R.id.nav_contact_book);
		// Config.client_translation_key_contactbook must not be null here, since equals is called
		// on it.
		if (Config.client_translation_key_contactbook.equals("contact_book_title")) {
			item.setTitle(getResources().getString(R.string.contact_book_title));
		} else if (Config.client_translation_key_contactbook.equals("contact_book_title_alt")) {
			item.setTitle(getResources().getString(R.string.contact_book_title_alt));
		}


		item = menu.findItem(R.id.nav_pickup);

		if (Config.hasContractHours) {
			item.setTitle(getString(R.string.tabbar_item_contracthours));
		} else {
			item.setTitle(getString(R.string.tabbar_item_attendance));
		}




		menu.findItem(R.id.nav_mail_all).setTitle(R.string.drawer_nav_mail);
		menu.findItem(R.id.nav_inbox).setTitle(R.string.drawer_nav_mail_group_item_inbox);
		menu.findItem(R.id.nav_sendt).setTitle(R.string.drawer_nav_mail_group_item_sent);
		menu.findItem(R.id.nav_deleted).setTitle(R.string.drawer_nav_mail_group_item_trashbin);

		menu.findItem(R.id.nav_logout).setTitle(R.string.drawer_nav_logout);
	}

	/**
	 * Finds the item by id, sets its title from resId and returns it; the menu must contain the
	 * id, or setTitle is called on null.
	 */
	private MenuItem setupNavItem(int resId, Menu menu, int id) {
		MenuItem ret = menu.findItem(id);
		ret.setTitle(this.getString(resId));
		return ret;
	}

	/**
	 * Finds the drawer item that matches the fragment's type and checks it. The first matching
	 * instanceof wins. Mail boxes and nemplads text pages are resolved from their own mailbox id
	 * or text type. When nothing matches, i stays 0 and is passed to setCheckedItem as it is.
	 */
	private void setMenu(Fragment fragment)
	{
		int i = 0;

		if (fragment instanceof BulletinFragment)
		{
			i = R.id.nav_bulletin;
		}
		else if (fragment instanceof FeedFragment)
		{
			i = R.id.nav_feed;
		}
		else if (fragment instanceof DailyMessageFragment)
		{
			i = R.id.nav_dailymessages;
		}
		else if (fragment instanceof PickupFragment)
		{
			i = R.id.nav_pickup;
		}
		else if (fragment instanceof NewGalleryFragment)
		{
			i = R.id.nav_gallery;
		}
		else if (fragment instanceof IllnessFragment)
		{
			i = R.id.nav_illness;
		}
		else if (fragment instanceof PlaydateFragment)
		{
			i = R.id.nav_playdate;
		}
		else if (fragment instanceof ContactFragment)
		{
			i = R.id.nav_address_list;
		}
		else if (fragment instanceof VacationFragment)
		{
			i = R.id.nav_vacation;
		}
		else if (fragment instanceof HolidayPeriodFragment)
		{
			i = R.id.nav_holiday_periods;
		}
		else if (fragment instanceof VacationPeriodFragment)
		{
			i = R.id.nav_vacation_periods;
		}
		else if (fragment instanceof DynamicIndexCardFragment)
		{
			i = R.id.nav_indexcard;
		}
		else if (fragment instanceof QuestionaireFragment)
		{
			i = R.id.nav_questionnaire;
		}
		else if (fragment instanceof ChildReportFragment)
		{
			i = R.id.nav_child_report;
		}
		else if (fragment instanceof BasisForInvoicingFragment)
		{
			i = R.id.nav_basis_invoice;
		}
		else if (fragment instanceof SepaFragment)
		{
			i = R.id.nav_sepa;
		}
		else if (fragment instanceof ChildAccessFragment)
		{
			i = R.id.nav_child_access_management;
		}
		else if (fragment instanceof UserAccessManagementFragment)
		{
			i = R.id.nav_user_access_role_management;
		}
		else if (fragment instanceof ContactBookChildListFragment)
		{
			i = R.id.nav_contact_book;
		}
		else if (fragment instanceof VoucherListFragment)
		{
			i = R.id.nav_voucher;
		}
		else if (fragment instanceof ContactInfoFragment)
		{
			i = R.id.nav_contact_info;
		}
		else if (fragment instanceof VaccinationDocumentationFormListFragment) {
			i = R.id.nav_vaccination_documentation;
		}
		else if (fragment instanceof ContractSigningChildListFragment) {
			i = R.id.nav_contract_signing;
		}
		else if (fragment instanceof PortfolioListFragment) {
			i = R.id.nav_portfolio;
		}
		else if (fragment instanceof PostBoxFragment)
		{
			PostBoxFragment postBoxFragment = (PostBoxFragment) fragment;

			int mailBoxId = postBoxFragment.getMailboxId();
			switch (mailBoxId)
			{
				// Default shares the inbox case, so a mailbox id outside 1 to 4 highlights the
				// inbox; for example, id 7 selects nav_inbox.
				default:
				case 2: //Inbox
					i = R.id.nav_inbox;
					break;
				case 4: //Archive
					i = R.id.nav_archive;
					break;

				case 1: //Sent
					i = R.id.nav_sendt;
					break;

				case 3: //Deleted
					i = R.id.nav_deleted;
					break;

			}
		} else if (fragment instanceof SelfServiceFragment) {
			i = R.id.nav_nemplads_self_service;
		} else if (fragment instanceof NotificationsFragment) {
			i = R.id.nav_nemplads_notification;
		} else if (fragment instanceof TextFragment) {
			TextFragment helpFragment = (TextFragment) fragment;

			// Text types other than these three leave i at 0.
			switch (helpFragment.getTextType()) {
				case Contact:
					i = R.id.nav_nemplads_contact;
					break;
				case Rules:
					i = R.id.nav_nemplads_rules;
					break;
				case Help:
					i = R.id.nav_nemplads_guide;
					break;
			}
		}

		navigationView.setCheckedItem(i);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The action menu is hidden for every choice; only the feed and calendar branches show it
		// again.
		setFabVisibility(View.GONE);

		switch (id)
		{

			case R.id.nav_bulletin:
				switchFragment(BulletinFragment.newInstance());
				break;

			case R.id.nav_relaylogs:
				switchFragment(RelaylogFragment.newInstance());
				break;

			case R.id.nav_gallery:
				// Child-scoped screens go through presentChildPicker, which either fills in the
				// only eligible child or shows a picker first.
				presentChildPicker(NewGalleryFragment.newInstance(), ConfigUtils.CustomerFeatureType.GALLERY, getString(R.string.title_gallery));
				break;

			case R.id.nav_dailymessages:
				switchFragment(DailyMessageFragment.newInstance());
				break;

			case R.id.nav_feed:
				// Reuses the feed already in fragmentList when there is one; if the feed is
				// current, switchFragment then returns without a change.
				feedFragment = getFeedFragment();

				setFabVisibility(View.VISIBLE);
				switchFragment(feedFragment);
				break;

			case R.id.nav_pickup:
				if (Config.hasContractHours) {
					// Contract hours switch the pickup item to the rolling view, matching the
					// title set in setNavMenuTitles.
					switchFragment(PickupRollingFragment.newInstance());
				} else {
					switchFragment(Config.getPickupFragment());
				}
				break;
			case R.id.nav_playdate:
				switchFragment(PlaydateFragment.newInstance());
				break;

			case R.id.nav_illness:
				switchFragment(IllnessFragment.newInstance());
				break;

			case R.id.nav_address_list:
				switchFragment(ContactFragment.newInstance());
				break;

			case R.id.nav_vacation:
				switchFragment(VacationFragment.newInstance());
				break;

			case R.id.nav_holiday_periods:
				switchFragment(HolidayPeriodFragment.newInstance());
				break;

			case R.id.nav_vacation_periods:
				switchFragment(VacationPeriodFragment.newInstance());
				break;

			case R.id.nav_contact_book:
				ContactBookChildListFragment contactBookFragment = ContactBookChildListFragment.newInstance();

				setFabVisibility(View.GONE);
				switchFragment(contactBookFragment);
				break;

			case R.id.nav_indexcard:
				DynamicIndexCardFragment newFragment = new DynamicIndexCardFragment();
				// The card fragment is set up with 0 before it is shown.
				newFragment.init(0);
				switchFragment(newFragment);
				break;

			case R.id.nav_questionnaire:
				switchFragment(QuestionaireFragment.newInstance());
				break;

			case R.id.nav_child_report:
				switchFragment(ChildReportFragment.newInstance());
				break;

			case R.id.nav_basis_invoice:
				BasisForInvoicingFragment basisForInvoicingFragment = BasisForInvoicingFragment.newInstance();

				setFabVisibility(View.GONE);
				switchFragment(basisForInvoicingFragment);
				break;

			case R.id.nav_child_access_management:
				switchFragment(ChildAccessFragment.newInstance());
				break;

			case R.id.nav_user_access_role_management:
				switchFragment(UserAccessManagementFragment.newInstance());
				break;

			case R.id.nav_sepa:
				switchFragment(SepaFragment.newInstance());
				break;

			case R.id.nav_inbox:
				// The mailbox ids match the ones setMenu maps back: inbox 2 with ARCHIVE swipe,
				// archive 4, sent 1, and deleted 3 with RESTORE swipe.
				switchFragment(PostBoxFragment.newInstance(SlideType.ARCHIVE, 2));
				break;

			case R.id.nav_archive:
				switchFragment(PostBoxFragment.newInstance(SlideType.NONE, 4));
				break;

			case R.id.nav_sendt:
				switchFragment(PostBoxFragment.newInstance(SlideType.NONE, 1));
				break;

			case R.id.nav_deleted:
				switchFragment(PostBoxFragment.newInstance(SlideType.RESTORE, 3));
				break;

			case R.id.nav_voucher:
				// Created without a child; presentChildPicker sets one through ChildConsumer
				// before the list is shown.
				presentChildPicker(VoucherListFragment.newInstance(null), ConfigUtils.CustomerFeatureType.VOUCHER, getString(R.string.more_menu_voucher_title));
				break;
			case R.id.nav_contact_info:
				switchFragment(ContactInfoFragment.newInstance(getString(R.string.drawer_nav_contact_info_prompt_message_success)));
				break;
			case R.id.nav_calendar_hub:
				// The calendar is a separate activity, so fragmentList and currentFragment stay as
				// they are and the action menu is shown again.
				Intent i = new Intent(this, CalendarHubActivity.class);

				setFabVisibility(View.VISIBLE);
				startActivity(i);
				break;

			case R.id.nav_logout:
				// The logout entry ends the session and opens the login screen.
				ViewUtils.logUserOut(this);
				// Finishing after logout keeps back navigation from returning to this signed-in
				// screen.
				finish();
				break;

			case R.id.nav_vaccination_documentation:
				// Built with a UserObjectModel of 0 and an empty string; the chosen child is set
				// afterwards by presentChildPicker.
				presentChildPicker(VaccinationDocumentationFormListFragment.newInstance(new UserObjectModel<>(0, "")), ConfigUtils.CustomerFeatureType.VACCINATION_DOCUMENTATION, getString(R.string.more_menu_vaccination_documentation_title));
				break;

			case R.id.nav_contract_signing:
				switchFragment(ContractSigningChildListFragment.newInstance());
				break;

			case R.id.nav_portfolio:
				presentChildPicker(PortfolioListFragment.newInstance(), ConfigUtils.CustomerFeatureType.PORTFOLIO, getString(R.string.menu_item_title_portfolio));
				break;

			// With exactly one nemplads child, its id and name go straight into the arguments;
			// otherwise a dialog of first names opens, and the chosen index picks the child from
			// the same list. The Bundle is final so the dialog callback fills the same instance.
			case R.id.nav_nemplads_notification: {
				final Bundle args = new Bundle();
				if (Profile.getInstance().nemPladsChildList.size() == 1) {
					args.putInt("childId", Profile.getInstance().nemPladsChildList.get(0).Id);
					args.putString("childName", Profile.getInstance().nemPladsChildList.get(0).Name);

					// Built by class name with the arguments attached; switchFragment always lets
					// NotificationsFragment through, even when one is already current.
					Fragment fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.NotificationsFragment", args);
					switchFragment(fragment);
				} else {
					ViewUtils.createAndShowStringDialog(this, getString(R.string.ChooseChild), getStringNames(), new ViewUtils.StringDialogResponds() {
						@Override
						public void onItemSelected(int i) {
							args.putInt("childId", Profile.getInstance().nemPladsChildList.get(i).Id);
							args.putString("childName", Profile.getInstance().nemPladsChildList.get(i).Name);

							Fragment fragment = Fragment.instantiate(BNetActivity.this, "dk.velberel.bnet.fragments.nemplads.NotificationsFragment", args);
							switchFragment(fragment);
						}
					});
				}
				break;
			}

			case R.id.nav_nemplads_self_service: {
				final Bundle args = new Bundle();
				if (Profile.getInstance().nemPladsChildList.size() == 1) {
					args.putInt("childId", Profile.getInstance().nemPladsChildList.get(0).Id);
					// Only the first whitespace-separated word of the name is kept; for example,
					// "First Second" becomes "First".
					args.putString("childName", Profile.getInstance().nemPladsChildList.get(0).Name.split("\\s+")[0]);

					Fragment fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.SelfServiceFragment", args);
					switchFragment(fragment);
				} else {
					ViewUtils.createAndShowStringDialog(this, getString(R.string.ChooseChild), getStringNames(), new ViewUtils.StringDialogResponds() {
						@Override
						public void onItemSelected(int i) {
							args.putInt("childId", Profile.getInstance().nemPladsChildList.get(i).Id);
							args.putString("childName", Profile.getInstance().nemPladsChildList.get(i).Name.split("\\s+")[0]);

							Fragment fragment = Fragment.instantiate(BNetActivity.this, "dk.velberel.bnet.fragments.nemplads.SelfServiceFragment", args);
							switchFragment(fragment);
						}
					});
				}
				break;
			}

			case R.id.nav_nemplads_rules: {
				Bundle args = new Bundle();
				args.putString("tabTitle", getString(R.string.nemplads_rules));
				// The textType string is what setMenu later reads back through getTextType to
				// check the matching drawer item.
				args.putString("textType", "Rules");

				Fragment fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.TextFragment", args);
				switchFragment(fragment);
				break;

			}

			case R.id.nav_nemplads_contact: {
				Bundle args = new Bundle();
				args.putString("tabTitle", getString(R.string.drawer_nav_nemplads_group_item_contact_us));
				args.putString("textType", "Contact");

				Fragment fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.TextFragment", args);
				switchFragment(fragment);
				break;
			}

			case R.id.nav_nemplads_guide: {
				Bundle args = new Bundle();
				args.putString("tabTitle", getString(R.string.drawer_nav_nemplads_group_item_guide));
				args.putString("textType", "Help");

				Fragment fragment = Fragment.instantiate(this, "dk.velberel.bnet.fragments.nemplads.TextFragment", args);
				switchFragment(fragment);
				break;
			}
		}

		// The drawer closes for every item, including the nemplads cases whose child dialog is
		// still open; returning true marks the item as selected.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Lists the children that have the feature. When getChildIfOnlyOne returns a child, it is set
	 * on the target and the target is shown directly; otherwise the picker is shown and sets the
	 * child on selection. The target must be both a ChildConsumer and a Fragment for the casts to
	 * hold.
	 */
	private void presentChildPicker(final ChildConsumer navigateTo, ConfigUtils.CustomerFeatureType type, String title)
	{
		List<Child> children = Profile.getInstance().getAllChildrenWithAccess(type);
		ChildPickerListFragment pickerFragment = ChildPickerListFragment.newInstance(new ChildPickerListFragment.OnChildPicked()
		{
			@Override
			public void onChildPicked(Child child)
			{
				navigateTo.setChild(child);
				switchFragment((Fragment) navigateTo);
			}
		}, title, children);

		// Skip the picker when only one child can be chosen
		Child onlyChild = pickerFragment.getChildIfOnlyOne();
		if (onlyChild != null)
		{
			navigateTo.setChild(onlyChild);
			switchFragment((Fragment) navigateTo);
		}
		else
		{
			switchFragment(pickerFragment);
		}
	}

	/**
	 * Builds first names in nemPladsChildList order, so an index chosen in the dialog indexes the
	 * same list.
	 */
	private List<String> getStringNames()
	{
		List<String> names = new ArrayList<>();

		for (NemPladsChild child : Profile.getInstance().nemPladsChildList) {
			names.add(child.Name.split("\\s+")[0]);
		}

		return names;
	}

	/**
	 * Closes an open drawer first. On the feed, or before any fragment, it asks before closing.
	 * From a survey page it hands the current answers to the previous survey page before popping.
	 * With only one screen it asks before closing; otherwise it pops one entry and brings the
	 * drawer highlight and action menu in line with the screen now shown.
	 */
	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START))
		{
			drawer.closeDrawer(GravityCompat.START);
		}
		else
		{
			if (currentFragment instanceof FeedFragment || currentFragment == null)
			{
				checkForClose();
			}
			else
			{
				if (BaseSurveyFragment.class.isAssignableFrom(currentFragment.getClass()))
				{
					((BaseSurveyFragment) currentFragment).UpdateUserAnswers();
					// Answers are gathered from the view into the fragment before they are read,
					// so the latest input is carried back.
					ArrayList<SurveyUserAnswerModel> mUserAnswers = ((BaseSurveyFragment) currentFragment).getmUserAnswers();

					Class surveySuperClass = BaseSurveyFragment.class;
					// For example, with [Feed, SurveyA, SurveyB] and SurveyB current, SurveyA
					// receives SurveyB's answers; after the pop the list is [Feed, SurveyA] and
					// SurveyA is current. A survey page therefore needs at least one entry below
					// it.
					Fragment previousFragment = fragmentList.get(fragmentList.size()-2);
					if (surveySuperClass.isAssignableFrom(previousFragment.getClass()))
					{
						((BaseSurveyFragment)previousFragment).setmUserAnswers(mUserAnswers);
					}

					//If survey fragment
					super.onBackPressed();
					this.fragmentList.remove(this.fragmentList.size() - 1);
					currentFragment = this.fragmentList.get(this.fragmentList.size() - 1);

					setMenu(currentFragment);
					if (currentFragment instanceof FeedFragment)
					{
						setFabVisibility(View.VISIBLE);
					}
				}
				else if (fragmentList.size() == 1) {
					checkForClose();
				}
				else
				{
					// super.onBackPressed pops one back-stack entry; each switchFragment added
					// exactly one, so removing one list entry keeps the two in step.
					super.onBackPressed();
					this.fragmentList.remove(this.fragmentList.size() - 1);
					currentFragment = this.fragmentList.get(this.fragmentList.size() - 1);

					setMenu(currentFragment);
					if (currentFragment instanceof FeedFragment)
					{
						setFabVisibility(View.VISIBLE);

						// Only this path shows the drawer button again on reaching the feed; the
						// survey path does not.
						ImageView imageView = (ImageView) findViewById(R.id.drawerButton);
						if (imageView != null)
						{
							imageView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	}

	/**
	 * Pops everything up to and including the first back-stack entry, which empties the manager's
	 * stack; fragmentList and currentFragment are left as they are.
	 */
	public void clearBackStack()
	{

		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0)
		{
			FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
			manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * Removes screens until currentFragment's exact class equals c (a subclass does not match). c
	 * must be in fragmentList; otherwise removal continues until the list runs out and get throws
	 * an IndexOutOfBoundsException.
	 */
	public void goBackToFragment(Class c)
	{
		while (currentFragment.getClass() != c)
		{
			removeLastFragment();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every action button collapses the menu first, which also hides the overlay through the
		// menu listener.
		fabMenu.collapse();

		Fragment fragment = null;
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.bnet_header_fab_calendar:
				intent = new Intent(this, CalendarHubActivity.class);

				startActivity(intent);
				break;

			case R.id.bnet_header_fab_composemail:
				fragment = PostComposerFragment.newInstance(null, PostComposerFragment.messageType.NEW);

				// Hidden directly rather than through setFabVisibility, so it goes regardless of
				// Config.
				fabMenu.setVisibility(View.GONE);
				switchFragment(fragment);
				break;

			case R.id.bnet_header_fab_dailymessage:
			{
				AppCacheUtils cacheUtils = AppCacheUtils.getInstance(this);

				// Cached future messages open the list screen in place; with none cached, the
				// create activity starts for the last switched child.
				if (cacheUtils.hasFutureMessages())
				{
					Fragment selectedFragment = DailyMessageFragment.newInstance();
					setFabVisibility(View.GONE);

					switchFragment(selectedFragment);
				}
				else
				{
					intent = new Intent(this, DailyMessageActivity.class);
					intent.putExtra("userid", mSelectedChildId);
					startActivity(intent);
				}
				break;
			}

			case R.id.bnet_header_fab_pickup:
				// With no children nothing happens, since a pickup needs a child.
				if (Profile.getInstance().getChildList().size() > 0)
				{
					intent = new Intent(this, PickupSingleDayCreateActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.bnet_header_fab_sickness:
				AppCacheUtils illnessCacheUtils = AppCacheUtils.getInstance(this);
				// The sickness and vacation buttons follow the same pattern: cached absences open
				// the list fragment, and otherwise the create activity starts.
				if (illnessCacheUtils.hasIllnessAbsense())
				{
					Fragment selectedFragment = IllnessFragment.newInstance();
					setFabVisibility(View.GONE);

					switchFragment(selectedFragment);
				}
				else
				{
					intent = new Intent(this, IllnessActivity.class);
					intent.putExtra("userid", mSelectedChildId);
					startActivity(intent);
				}
				break;

			case R.id.bnet_header_fab_vacation:
				AppCacheUtils vacationCacheUtils = AppCacheUtils.getInstance(this);
				if (vacationCacheUtils.hasVacationAbsense())
				{
					Fragment selectedFragment = VacationFragment.newInstance();
					setFabVisibility(View.GONE);

					switchFragment(selectedFragment);
				}
				else
				{
					intent = new Intent(this, VacationActivity.class);
					// showPrevious is false here and userid carries the last switched child, 0 if
					// none.
					intent.putExtra("showPrevious", false);
					intent.putExtra("userid", mSelectedChildId);
					startActivity(intent);
				}
				break;
		}
	}

	/**
	 * Returns the first FeedFragment in fragmentList, or a new instance when none is stacked.
	 */
	private FeedFragment getFeedFragment()
	{

		for (Fragment fragment : fragmentList)
		{
			if (fragment instanceof FeedFragment)
			{
				return (FeedFragment) fragment;
			}
		}

		return FeedFragment.newInstance();
	}

	/**
	 * Requests badge counts for the profile and every child id. A non-null response replaces the
	 * cached counts and redraws the badges; an error changes nothing, so the earlier badges stay.
	 */
	private void fetchBadgeData()
	{
		List<Integer> childIds = new ArrayList<>();
		for (Child child : Profile.getInstance().getChildList())
		{
			childIds.add(Integer.valueOf(child.id));
		}

		new VolleyFeedHandles(this).getBadgesCount(Profile.getInstance().id, childIds, new NetworkListener<ParentBadgeCountModel>()
		{
			@Override
			public void onError(String errorMessage, int code)
			{
				String error = code + " " + errorMessage;
			}

			@Override
			public void acceptResponse(ParentBadgeCountModel response)
			{
				if (response != null)
				{
					Profile.getInstance().setBadgeCounts(response);
					setupBadges();
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Reported before the profile check, so it is counted even when the resume layout is
		// shown.
		ApplicationContext.activityResumed();

		String resumeLog = "ON RESUME in BNetActivity: " + setupCalled;
		if (Profile.getInstance().id != 0)
		{
			// Registers the geofence receiver and restarts location permission handling on every
			// resume; onPause undoes the registration and geofences.
			triggerGeofencingUpdate();

			// setupCalled is false when onCreate stopped on the resume layout and a profile has
			// since been loaded, so the full setup runs here instead.
			if (!setupCalled) {
				setupNavigationConfigParameters();
				setupOnCreate();
			} else {
				fetchBadgeData();
			}
		}
	}

	/**
	 * Unregisters the receiver, removes all geofences and stops location logging. Any exception is
	 * swallowed; for example, unregisterReceiver throws when the receiver was never registered
	 * because the profile id was 0, and the geofence calls in the same block are then skipped as
	 * well.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		ApplicationContext.activityPaused();

		try
		{
			unregisterReceiver(receiver);
			GeofenceController.getInstance().removeAllGeofences(new GeofenceController.GeofenceControllerListener()
			{
				@Override
				public void onGeofencesUpdated()
				{

				}

				@Override
				public void onError()
				{

				}
			});
			GeofenceController.getInstance().stopLocationLogging();
		}
		catch (Exception ex)
		{

		}
		// The current Volley token is saved under "lastKnownToken" whenever one exists.
		if (VolleySingleton.getInstance() != null && VolleySingleton.getInstance().getToken() != null)
		{
			PrefUtils.saveToPrefs(this, "lastKnownToken", VolleySingleton.getInstance().getToken());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// grantResults is index-aligned with permissions, so each permission is checked with its
		// own result.
		for (int i = 0; i < permissions.length; ++i) {
			switch (permissions[i]) {
				case Manifest.permission.CAMERA:
				case Manifest.permission.WRITE_EXTERNAL_STORAGE:
				case Manifest.permission.RECORD_AUDIO:
				{
				}
				break;
			}

			// A granted fine location result restarts region monitoring; a denial does not ask
			// again.
			if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
					&& grantResults[i] == PackageManager.PERMISSION_GRANTED) {
				beginMonitorRegions();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String resultLog = "result from activity BnetActivity: " + requestCode;
		// Updates the feed with the returned item and, when a details screen is current, also
		// updates it and detaches and reattaches it so its view is rebuilt with the new data.
		if (requestCode == ACTIVITY_RESULT && resultCode == RESULT_OK)
		{
			ActivityFeedItem activityFeedItem = (ActivityFeedItem) data.getSerializableExtra("result");
			feedFragment.updateActivity(activityFeedItem);

			if (currentFragment instanceof DetailsFragment)
			{
				((DetailsFragment) currentFragment).updateActivity(activityFeedItem);
				getSupportFragmentManager().beginTransaction().detach(currentFragment).attach(currentFragment).commitAllowingStateLoss();
			}

		}
		else if (requestCode == CONFERENCE_RESULT && resultCode == RESULT_OK)
		{
			ConferenceFeedItem conferenceFeedItem = (ConferenceFeedItem) data.getSerializableExtra("result");
			// Conference results only update the feed; a details screen is not refreshed.
			feedFragment.updateConference(conferenceFeedItem);
		} else if(requestCode == SETTINGS_REQUEST_CODE) {
			// Relaunches with the same intent, so onCreate runs setup again from the current
			// Profile and Config after settings change.
			Intent settingsIntent = getIntent();
			finish();
			startActivity(settingsIntent);
		}
	}

	@Override
	public void childSwitch(int userid)
	{
		// Called by the feed on a child switch; the stored id is then used as the "userid" extra
		// by the quick-menu actions.
		mSelectedChildId = userid;
	}

	public void setupBeaconMonitoring()
	{
		// The previous instance is unbound before it is replaced, so only one BeaconUtil stays
		// bound at a time.
		if (beaconUtil != null) {
			beaconUtil.unbind();
		}
		beaconUtil = new BeaconUtil(this, this, new BeaconUtil.OnBeaconActivity()
		{
			@Override
			public void sendNotification()
			{
				BNetActivity.this.sendNotification();
			}

			@Override
			public void updateCheckinItems(@NotNull Map<Integer, ? extends ArrayList<Region>> checkedInChildren, @NotNull Map<String, Boolean> statuses)
			{
				// The map passed to the callback is not used; the current map is read from
				// beaconUtil instead.
				Map<Integer, ArrayList<Region>> beaconMap = beaconUtil.getBeaconMap();
				updateCheckinItemsForBeacons(beaconMap, statuses);
			}
		});

		beaconUtil.beginBeaconMonitoring();
	}

	/**
	 * Does nothing until counts are cached. Each call attaches new badge views to the contact-book
	 * and inbox items. The inbox badge shows the unread NemPost count. The contact-book badge
	 * counts children with any unread messages rather than adding the messages up: children with
	 * 3, 0 and 5 unread give "2".
	 */
	public void setupBadges()
	{
		ParentBadgeCountModel badgeClient = Profile.getInstance().getBadgeCounts();
		if (badgeClient != null)
		{
			Menu menu = navigationView.getMenu();

			MenuItem contactBookItem = menu.findItem(R.id.nav_contact_book);
			MenuItem nemPostItem = menu.findItem(R.id.nav_inbox);

			CustomBadgeView contactBookActionView = new CustomBadgeView(this);
			CustomBadgeView nemPostActionView = new CustomBadgeView(this);

			contactBookItem.setActionView(contactBookActionView);
			nemPostItem.setActionView(nemPostActionView);

			styleTextViewAsBadge(contactBookActionView);
			styleTextViewAsBadge(nemPostActionView);

			int unreadNemPostCount = badgeClient.getUnreadNemPostCount();
			if (unreadNemPostCount > 0)
			{
				nemPostActionView.setText(String.valueOf(unreadNemPostCount));
				nemPostActionView.setVisibility(View.VISIBLE);
			}
			else
			{
				nemPostActionView.setVisibility(View.GONE);
			}

			int unreadCount = 0;
			List<ChildBadgeCountModel> childBadgeCountModels = badgeClient.getChildren();
			for (ChildBadgeCountModel childBadgeCount : childBadgeCountModels)
			{
				if (childBadgeCount.getUnreadMessagesCount() != 0)
				{
					unreadCount++;
				}
			}
			if (unreadCount > 0)
			{
				contactBookActionView.setVisibility(View.VISIBLE);
				contactBookActionView.setText(String.valueOf(unreadCount));
			}
			else
			{
				contactBookActionView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only vertical centring is applied here.
	 */
	private void styleTextViewAsBadge(CustomBadgeView badge)
	{
		badge.setGravity(Gravity.CENTER_VERTICAL);
	}

	private void setOverlayVisibility(boolean visible)
	{
		overlayContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The requested visibility applies only when Config.itemIds lists the action menu's own id;
	 * otherwise the menu is always GONE.
	 */
	private void setFabVisibility(int visible)
	{
		this.fabMenu.setVisibility(AppConfig.hasItem(this.fabMenu.getId(), Config.itemIds) ? visible : View.GONE);
	}

	/**
	 * Confirms before finishing: the message is the logout text in the new-login flow and the
	 * close-app text otherwise. The positive button finishes the activity, and the negative one
	 * only closes the dialog.
	 */
	private void checkForClose() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE: //Close
						finish();
						break;

					case DialogInterface.BUTTON_NEGATIVE: ///Do nothing
						break;
				}
			}
		};

		int messageResId = Config.hasNewLogin ? R.string.alert_dialog_log_out_confirm_message : R.string.alert_dialog_close_app_message;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageResId)
				.setPositiveButton(R.string.alert_dialog_close_app_confirm, dialogClickListener)
				.setNegativeButton(R.string.alert_dialog_close_app_deny, dialogClickListener).show();
	}

	private void sendNotification() {
		// Uses the "default" channel created in initChannels. The pattern waits 1 s, vibrates 1 s,
		// pauses 1 s, vibrates 1 s and pauses 1 s; the green light is on 3 s and off 3 s. The
		// notification is removed when tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(getResources().getString(R.string.region_monitoring_local_notification_default))
				.setSmallIcon(R.drawable.beacon_checkin)
				.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setLights(android.graphics.Color.GREEN, 3000, 3000)
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setAutoCancel(true);

		// Tapping opens BNetActivity through a back stack built by TaskStackBuilder; request code
		// 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(new Intent(this, BNetActivity.class));
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

		// A fixed id means each beacon notification replaces the previous one instead of stacking.
		int mNotificationId = 1;
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, builder.build());
	}

	/**
	 * Acts only while the feed is current. For the selected child, regions are tried in order: a
	 * region with a true status checks the child in and stops, while each false region marks it
	 * out and removes the item before the next is tried. For example, [A false, B true] removes
	 * and then inserts. With no child selected, each child is in if any region is true. Every
	 * region key must exist in statuses, since a missing key unboxes null.
	 */
	public void updateCheckinItemsForBeacons(Map<Integer, ArrayList<Region>> arrayListMap, Map<String, Boolean> statuses) {
		if (currentFragment instanceof FeedFragment) {

			int selectedChildId = feedFragment.selectedUserId;
			if (selectedChildId != 0) {
				Child child = Profile.getInstance().getChildById(selectedChildId);

				ArrayList<Region> regions = arrayListMap.get(child.id);

				if (regions != null && regions.size() > 0) {
					for (Region region : regions) {

						String key = beaconUtil.beaconStatusKeyBuilder(region);
						if (statuses.get(key)) {
							ApplicationContext.addChildBeaconStatus(child.id, true);
							insertCheckInItem(child);
							break;
						} else {
							ApplicationContext.addChildBeaconStatus(child.id, false);
							removeCheckInItem(child);
						}
					}
				}
			} else {
				for (Child child : Profile.getInstance().getChildList()) {
					ArrayList<Region> regions = arrayListMap.get(child.id);

					if (regions != null && regions.size() > 0) {
						boolean takenBeacon = false;
						for (Region region : regions) {

							String key = beaconUtil.beaconStatusKeyBuilder(region);
							if (statuses.get(key)) {
								takenBeacon = true;
							}
						}
						if (takenBeacon) {
							ApplicationContext.addChildBeaconStatus(child.id, true);
							insertCheckInItem(child);
						} else {
							ApplicationContext.addChildBeaconStatus(child.id, false);
							removeCheckInItem(child);
						}
					}
				}
			}
		}
	}

	/**
	 * Android 10 and later act only when the manifest declares background location; without it,
	 * neither geofencing nor beacons start here.
	 */
	private void beginMonitorRegions() {
		/* Must request permission here in order to get location data in the beginning of watching for checkin */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			//request permisson
			handleAndroid9LocationPermissions();
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
				&& PermissionManager.doesPermissionExistInManifest(this, Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
			handleAndroid10LocationPermissions();
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
				&& PermissionManager.doesPermissionExistInManifest(this, Arrays.asList(Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
			handleAndroid11LocationPermissions();
		}
	}

	/**
	 * Below Android 10: with fine location granted, geofences start from the first child and
	 * beacons start if enabled. Otherwise the background-location disclaimer is shown, and
	 * accepting it requests permission with code 558. Rejecting does nothing, so the disclaimer
	 * comes back on the next resume.
	 */
	private void handleAndroid9LocationPermissions() {

		if (PermissionManager.Companion.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION )) {
			startGeofencing(0);
			if (Config.hasBeacons) {
				setupBeaconMonitoring();
			}
		} else {

			AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {
				@Override
				public void disclaimerAccepted() {
					PermissionManager.checkLocationPermissionAPI28(BNetActivity.this, BNetActivity.this, 558);
				}

				@Override
				public void disclaimerRejected() {

				}
			});
		}
	}

	/**
	 * On Android 10, fine location granted starts monitoring. Without it, if the system suggests a
	 * rationale for background location, a dialog pointing to app settings is shown once per
	 * profile, since the flag is on Profile rather than on this activity. Otherwise the disclaimer
	 * leads to a request with code 559.
	 */
	private void handleAndroid10LocationPermissions() {

		if (PermissionManager.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION )) {
			startGeofencing(0);
			if (Config.hasBeacons) {
				setupBeaconMonitoring();
			}
		} else {

			if (PermissionManager.shouldShowRatinalForPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
				if (!Profile.getInstance().hasShownLocationSetupDialog) {
					buildPermissionDeniedDialog();
					Profile.getInstance().hasShownLocationSetupDialog = true;
				}
			} else {
				AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {
					@Override
					public void disclaimerAccepted() {
						PermissionManager.checkLocationPermissionAPI29(BNetActivity.this, BNetActivity.this, 559);
					}

					@Override
					public void disclaimerRejected() {

					}
				});
			}
		}
	}

	/**
	 * On Android 11 and later, foreground and background permission are requested separately. With
	 * fine location granted, monitoring starts, and a background request with code 560 follows the
	 * disclaimer only when a rationale is suggested. Without fine location it is requested
	 * directly with code 561, with no disclaimer.
	 */
	private void handleAndroid11LocationPermissions() {

		if (PermissionManager.Companion.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION )) {
			startGeofencing(0);
			if (Config.hasBeacons) {
				setupBeaconMonitoring();
			}

			if (PermissionManager.shouldShowRatinalForPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

				AlertManager.showProminentDisclaimerForBackgroundLocation(this, new OnBackgroundLocationProminentDisclaimerUserAction() {
					@Override
					public void disclaimerAccepted() {
						PermissionManager.checkBackgroundLocationPermissionAPI30(BNetActivity.this, BNetActivity.this, 560);
					}

					@Override
					public void disclaimerRejected() {

					}
				});
			}
		} else {
			PermissionManager.checkLocationPermissionAPI28(BNetActivity.this, BNetActivity.this, 561);
		}
	}

	/**
	 * Offers to open this app's details page in system settings, where location permission can be
	 * changed by hand; cancel only dismisses the dialog.
	 */
	private void buildPermissionDeniedDialog() {

		String alertTitle = getString(R.string.permission_disabled_alert_title);
		String alertContent = getString(R.string.permission_disabled_alert_content);
		String confirmText = getString(R.string.permission_disabled_alert_confirm);
		String cancelText = getString(R.string.permission_disabled_alert_cancel);

		new AlertDialog.Builder(this)
				.setTitle(alertTitle)
				.setMessage(alertContent)
				.setPositiveButton(confirmText, (dialog, which) -> {

					// Builds an application-details intent with a package URI made from this app's
					// package name.
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				})
				.setNegativeButton(cancelText, (dialog, which) -> {
					dialog.dismiss();
				}).show();
	}

	/**
	 * Adds geofences one child at a time: the next index starts only from the previous add's
	 * success or error callback. Children with no institution, or an institution id of 0, are
	 * skipped. For example, with three children where the second has none, index 0 is added, its
	 * callback moves to index 1, which is skipped, then index 2 is added, and index 3 ends the
	 * chain.
	 */
	private void startGeofencing(final int index) {
		GeofenceController.getInstance().init(this);
		if (index < Profile.getInstance().getChildList().size()) {
			final Child child = Profile.getInstance().getChildList().get(index);

			if (child.institution == null || child.institution.InstitutionId == 0) {
				startGeofencing(index + 1);
				return;
			}

			NamedGeofence geofence = new NamedGeofence();
			geofence.latitude = child.institution.Latitude;
			geofence.longitude = child.institution.Longitude;
			geofence.name = "" + child.institution.InstitutionId;
			// Each geofence is a 100 m radius circle centred on the institution's coordinates,
			// named and identified by the institution id as a string.
			geofence.radius = 100.0f;
			geofence.id = child.institution.InstitutionId + "";
			geofence.child = child;
			GeofenceController.getInstance().addGeofence(geofence, new GeofenceController.GeofenceControllerListener() {
				@Override
				public void onGeofencesUpdated() {
					startGeofencing(index + 1);
				}

				@Override
				public void onError() {
					startGeofencing(index + 1);
				}
			});
		}
	}



	/**
	 * Checks only fine location, not background location.
	 */
	private boolean checkLocationPermission() {
		boolean hasPermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		return hasPermission;
	}

	/**
	 * Receives geofence transitions for the action registered in triggerGeofencingUpdate. Timing
	 * is recorded for every matching child whatever screen is showing, but check-in items change
	 * only while the feed is current, for the selected child or for all children. A missing
	 * institutionId reads as 0.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public synchronized void onReceive(Context context, Intent intent)
		{

			Bundle b = intent.getExtras();

			if(b!=null)
			{
				LocationIntentService.Transition transition = (LocationIntentService.Transition)b.getSerializable("transition");
				int instId = b.getInt("institutionId");

				handleGeofencingStatusTimeLog(transition, instId);

				String trans = "recieved transition: " + transition;
				String inst = "recieved InstitutionId: " + instId;

				if (currentFragment instanceof FeedFragment)
				{
					int selectedChildId = feedFragment.selectedUserId;

					if (selectedChildId != 0) {
						Child child = Profile.getInstance().getChildById(selectedChildId);
						handleGeofenceCheckinItem(transition, child, instId);

					} else {

						for (Child child : Profile.getInstance().getChildList()) {
							handleGeofenceCheckinItem(transition, child, instId);
						}

					}
				}
			}
		}
	};

	/**
	 * Reacts only when the child's institution matches the event. ENTER marks the child as in and
	 * inserts its check-in item; EXIT marks it out and removes the item. Other transitions are
	 * ignored.
	 */
	private void handleGeofenceCheckinItem(LocationIntentService.Transition transition, Child child, int instId) {

		if (child.institution.InstitutionId == instId)
		{
			if (transition == LocationIntentService.Transition.ENTER)
			{
				ApplicationContext.addChildGeofencingStatus(child.id, true);
				insertCheckInItem(child);
			}
			else if (transition == LocationIntentService.Transition.EXIT)
			{
				ApplicationContext.addChildGeofencingStatus(child.id, false);
				removeCheckInItem(child);
			}
		}
	}

	/**
	 * Matches on the child's own InstitutionId field, not its institution object, and records
	 * enter or exit time under the same key format that cleanGeofenceSharedPreference keeps.
	 */
	private void handleGeofencingStatusTimeLog(LocationIntentService.Transition transition, int instId) {

		for (Child child : Profile.getInstance().childList)
		{
			if (child.InstitutionId == instId)
			{
				if (transition == LocationIntentService.Transition.ENTER)
				{
					ApplicationContext.addGeofencingTime(LocationUtils.getGeofenceKey(child.id, child.InstitutionId), true);
				}
				else if (transition == LocationIntentService.Transition.EXIT)
				{
					ApplicationContext.addGeofencingTime(LocationUtils.getGeofenceKey(child.id, child.InstitutionId), false);
				}
			}
		}
	}

	private void triggerGeofencingUpdate() {
		// Registered as not exported, so only broadcasts from this app reach the receiver; onPause
		// unregisters it.
		ContextCompat.registerReceiver(this, receiver, new IntentFilter(LocationIntentService.update), ContextCompat.RECEIVER_NOT_EXPORTED);
		beginMonitorRegions();
	}

	/**
	 * Posted to the UI thread so beacon and broadcast callbacks can call it. The cast assumes the
	 * feed is current when the Runnable runs, which both callers check before posting. The item
	 * receives the child's geofence and beacon status together.
	 */
	public void insertCheckInItem(final Child child)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((FeedFragment) currentFragment).insertCheckInItem(child, ApplicationContext.getChildGeofencingStatus(child.id), ApplicationContext.getChildBeaconStatus(child.id));
			}
		});
	}

	/**
	 * Mirror of insertCheckInItem, with the same UI-thread posting and the same assumption that
	 * the feed is current.
	 */
	public void removeCheckInItem(final Child child) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((FeedFragment) currentFragment).removeCheckInItem(child, ApplicationContext.getChildGeofencingStatus(child.id), ApplicationContext.getChildBeaconStatus(child.id));
			}
		});
	}


	@Override
	public void switchToDetails(Fragment fragment)
	{
		// Details screens always hide the action menu before switching.
		setFabVisibility(View.GONE);
		switchFragment(fragment);
	}

	@Override
	public void switchFragment(Fragment fragment)
	{
		// -1 in any slot means no custom animations are set.
		switchFragment(fragment, -1, -1, -1, -1);
	}


	@Override
	public void switchToDetails(Fragment fragment, int slideLeftAnimationId, int slideUpAnimationId, int slideRightAnimationId, int slideDownAnimationId)
	{
		setFabVisibility(View.GONE);
		switchFragment(fragment, slideLeftAnimationId, slideUpAnimationId, slideRightAnimationId, slideDownAnimationId);
	}

	@Override
	public void setProgressVisibility(boolean visible) {
		// While visible, the window takes no touches, so the screen cannot be used until the bar
		// is hidden again.
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Shows a fragment and pushes it onto both the manager's back stack and fragmentList. A
	 * request for the screen already showing is dropped. Mail boxes count as the same only when
	 * the mailbox id matches as well. The nemplads screens and the four survey page types may
	 * repeat, so a new instance with other arguments still replaces the current one.
	 */
	public void switchFragment(Fragment fragment, int slideLeftAnimationId, int slideUpAnimationId, int slideRightAnimationId, int slideDownAnimationId)
	{
		if (currentFragment != null && fragment != null)  //Hvis currentfragment == null kører vi videre, det er første initialisering.
		{
			// For example, with inbox (2) current, choosing inbox again returns here, while
			// choosing sent (1) carries on.
			if (fragment.getClass() == PostBoxFragment.class && currentFragment.getClass() == fragment.getClass()
					&& ((PostBoxFragment) currentFragment).getMailboxId() == ((PostBoxFragment) fragment).getMailboxId())
			{
				return; //Afbryder
			}
			if (fragment.getClass() != PostBoxFragment.class &&
					fragment.getClass() != TextFragment.class &&
					fragment.getClass() != SelfServiceFragment.class &&
					fragment.getClass() != NotificationsFragment.class &&
					currentFragment.getClass() == fragment.getClass() &&
					fragment.getClass() != SurveyFreeTextFragment.class &&
					fragment.getClass() != SurveyMultipleChoiceFragment.class &&
					fragment.getClass() != SurveyRatingFragment.class &&
					fragment.getClass() != SurveySingleChoiceFragment.class) //Redundant, vi er allerede i denne fragment
			{
				return; //Afbryder
			}
		}

		FragmentManager manager = getSupportFragmentManager();

		// If fragmentList is still null, it is seeded from the fragments the manager already holds
		// so back handling has entries to pop.
		if (fragmentList == null) {
			fragmentList = new ArrayList<>();
			fragmentList.addAll(manager.getFragments());
		}
		// cancelPendingRequests is called before each swap.
		VolleySingleton.getInstance().cancelPendingRequests();
		currentFragment = fragment;
		fragmentList.add(fragment);

		FragmentTransaction transaction = manager.beginTransaction();
		// Custom animations apply only when all four ids are given, never partially.
		if (slideLeftAnimationId != -1 && slideUpAnimationId != -1 && slideRightAnimationId != -1 && slideDownAnimationId != -1)
		{
			transaction.setCustomAnimations(slideLeftAnimationId, slideUpAnimationId, slideRightAnimationId, slideDownAnimationId);
		}
		// Each switch adds one back-stack entry under the fragment's toString;
		// commitAllowingStateLoss lets it commit even after state has been saved.
		transaction.replace(R.id.fragmentHolder, fragment).addToBackStack(fragment.toString()).commitAllowingStateLoss();
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * Removes the entry at size-step, then takes currentFragment from size-step of the shorter
	 * list. For [A, B, C], step 1 removes C and makes B current, while step 2 removes B and makes
	 * A current. The manager's back stack is popped once whatever the step.
	 */
	@Override
	public void removeLastFragment(int step)
	{
		this.fragmentList.remove(this.fragmentList.size() - step);
		currentFragment = this.fragmentList.get(this.fragmentList.size() - step);

		setMenu(currentFragment);
		if (currentFragment instanceof FeedFragment)
		{
			setFabVisibility(View.VISIBLE);
		}
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void removeLastFragment()
	{
		// Same as the stepped version with step 1; it does not check for a last remaining
		// fragment, so the list must hold at least two entries.
		this.fragmentList.remove(this.fragmentList.size() - 1);
		currentFragment = this.fragmentList.get(this.fragmentList.size() - 1);

		setMenu(currentFragment);
		if (currentFragment instanceof FeedFragment)
		{
			setFabVisibility(View.VISIBLE);
		}
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void handleIntent(Intent intent) {

		// A followUpClass CloudMessageType from a notification is turned into its fragment, the
		// drawer highlight and action menu are updated, and the extra is removed so a restart with
		// the same intent does not open it again.
		if (intent != null) {
			Serializable serializable = intent.getSerializableExtra("followUpClass");
			if (serializable != null) {
				NotificationFragmentHandler handler = new NotificationFragmentHandler();
				Fragment f = handler.getFragmentFromType((CloudMessageType) serializable);
				setMenu(f);
				switchFragment(f);
				setFabVisibility(View.GONE);
				intent.removeExtra("followUpClass");
			}
		}
	}
}
