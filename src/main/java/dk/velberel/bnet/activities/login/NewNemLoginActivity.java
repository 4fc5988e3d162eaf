/*
 * Runs the login screen with two routes to a session. Username and password post a challenge,
 * which switches the form to code entry; sending the code then calls getMe. The NemId route starts
 * NemIdActivity with request code 1, stores the returned token on VolleySingleton and calls getMe.
 * The resulting profile reaches acceptResponse. That method registers the device instance GUID
 * when needed, then loads login data, whose doneLoading callback runs the terms check. Finally
 * switchToMainActivity opens the next screen. The usernames list, the isNemIdLogin flag and the
 * form views inherited from LoginBaseActivity are shared across these callbacks.
 */
package dk.velberel.bnet.activities.login;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.models.LoginItem;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewNemLoginActivity extends LoginBaseActivity implements AppCacheUtils.OnLoadListener
{
	public ScrollView mNemScrollView;

	public TextView mNemIdIcon;
	public TextView mAppName;
	/**
	 * Set only when NemIdActivity returns a token. switchToMainActivity reads it to open
	 * CreateUserCredentialsActivity instead of BNetActivity.
	 */
	public boolean isNemIdLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_nem_login);

		cleanPrefs();

		mAppName = findViewById(R.id.textView10);
		// Names longer than 12 characters get the smaller text size of 30 so they fit.
		if (mAppName.getText().length() > 12)
			mAppName.setTextSize(30);

		ViewUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		final List<LoginItem> users = (List<LoginItem>) PrefUtils.getSerializeable(this, "users");
		// Moves any stored "users" list of LoginItem objects into a plain list of names under
		// "loggedinUsernames" and deletes the old key. Later starts therefore skip this block.
		if (users != null && users.size() > 0)
		{
			final ArrayList<String> usernames = new ArrayList<>();
			for (LoginItem item : users)
				usernames.add(item.getUsername());

			PrefUtils.saveSerializeable(this, "loggedinUsernames", usernames);

			PreferenceManager.getDefaultSharedPreferences(this);
			PrefUtils.deleteSerializable(this, "users");
		}

		mUserView = findViewById(R.id.new_login_username);
		// A username saved after a successful challenge is pre-filled, and focus then moves to the
		// password field further down.
		String savedUser = PrefUtils.getFromPrefs(this, "smsUsername", null);
		mUserView.setText(savedUser);
		mFPIcon = findViewById(R.id.new_login_fp_icon);
		mNemIdIcon = findViewById(R.id.new_login_nemid_text);
		mForgotPassword = findViewById(R.id.new_login_forgot_password);

		usernames = (List<String>) PrefUtils.getSerializeable(this, "loggedinUsernames");
		if (usernames == null)
			usernames = new ArrayList<>();

		// The dropdown suggestions come from this list after removeAllUnUnique.
		// switchToMainActivity appends to the same list before saving it back.
		usernames = removeAllUnUnique(usernames);
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(NewNemLoginActivity.this, android.R.layout.simple_dropdown_item_1line);

		arrayAdapter.addAll(usernames);
		mUserView.setAdapter(arrayAdapter);

		mSmsView = findViewById(R.id.new_login_code);
		mSmsView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				// Fires attemptLogin for the custom login action and for IME_NULL, which Android
				// passes when Enter is pressed.
				if (id == R.id.login || id == EditorInfo.IME_NULL)
				{
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		mSmsCodeSendEmail = findViewById(R.id.new_login_sms_code_send_email);
		mPasswordView = findViewById(R.id.new_login_password);

		/* to make the right thing to have focus (username box or password box) */
		if (savedUser != null)
		{
			mPasswordView.requestFocus();
		}
		else
			mUserView.requestFocus();

		mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				if (id == R.id.login || id == EditorInfo.IME_NULL)
				{
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		ImageButton mSignInButton = (ImageButton) findViewById(R.id.new_login_submit);
		mSignInButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				attemptLogin();
			}
		});

		mNemScrollView = findViewById(R.id.new_login_scroll);

		mLoginFormView = findViewById(R.id.new_login_login_form);
		mProgressView = findViewById(R.id.new_login_progress);

		mFPIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Toast.makeText(NewNemLoginActivity.this, getString(R.string.login_fingerprint_tooltip_user_allowed), Toast.LENGTH_LONG).show();
			}
		});

		mForgotPassword.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View view)
			{
				forgotPasswordDialog.showForgottenPasswordDialog(NewNemLoginActivity.this, mUserView.getText().toString());
			}
		});

		mNemIdIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				loginWithNemId();
			}
		});

		// Reposts the challenge with the same credentials and useEmail true, so the code is sent
		// by email instead.
		mSmsCodeSendEmail.setOnClickListener(view -> loginUsernamePassword(mUserView.getText().toString(),
			mPasswordView.getText().toString(), true));

		attachKeyboardListeners();

		setupFingerprint();
	}

	private void loginWithNemId()
	{
		// checkInternetStatus runs before the wifi and mobile fields are read. A device that is
		// neither connected nor connecting gets a toast instead of the warning dialog.
		checkInternetStatus();

		if (wifi.isConnectedOrConnecting() || mobile.isConnectedOrConnecting())
		{
			String message = getString(R.string.login_nemid_android_device_warning, getString(R.string.app_name), getString(R.string.solution_name));

			ViewUtils.showMessageOKCancel(this, message, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent intent = new Intent(NewNemLoginActivity.this, NemIdActivity.class);
					// Request code 1 is the value onActivityResult checks.
					startActivityForResult(intent, 1);
				}
			});
		}
		else
			Toast.makeText(NewNemLoginActivity.this, getResources().getString(R.string.login_error_no_internet), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request 1 with RESULT_OK acts. A cancelled NemId attempt, including one closed by
		// its error handler, leaves the form as it was.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				mLoginFormView.setVisibility(View.GONE);
				String token = data.getStringExtra("token");
				String tokenText = "TOKEN RECEIVED: " + token;
				// Stored on the shared Volley singleton before getMe runs. isNemIdLogin is set
				// here so the later switch picks the credentials screen.
				VolleySingleton.getInstance().setToken(token);
				isNemIdLogin = true;

				getMe();
			}
		}
	}

	@Override
	public void onError(String response, int statusCode)
	{
		// Every failure reported to this activity shows the generic message, whatever the status
		// code.
		resetFormWithError(getString(R.string.login_error_generic));
	}

	@Override
	public void loginUsernamePassword(final String username, final String password, final Boolean useEmail)
	{
		new VolleyFeedHandles(this).postChallenge(username, password, useEmail, new NetworkListener<ActivationType>()
		{
			@Override
			public void acceptResponse(ActivationType response)
			{
				// On success the form switches to code-entry mode: the credential fields, NemId
				// link and fingerprint icon are hidden, and the code field and email-resend link
				// are shown. The username is saved so a restart pre-fills it.
				if (useEmail)
				{
					Toast.makeText(NewNemLoginActivity.this, getString(R.string.login_activation_email_sent), Toast.LENGTH_LONG).show();
				}

				PrefUtils.saveToPrefs(NewNemLoginActivity.this, "smsUsername", username);

				mUserView.setVisibility(View.GONE);
				mPasswordView.setVisibility(View.GONE);
				mForgotPassword.setVisibility(View.GONE);
				mSmsCodeSendEmail.setVisibility(View.VISIBLE);
				mSmsView.setVisibility(View.VISIBLE);
				mSmsView.requestFocus();

				mNemIdIcon.setVisibility(View.GONE);
				mFPIcon.setVisibility(View.GONE);
				showProgress(false);
			}

			@Override
			public void onError(String response, int statusCode)
			{
				if (statusCode == 401)
					resetFormWithError(getString(R.string.login_error_wrong_credentials));
				else if (statusCode == 406)
				{
					String message = useEmail ? getString(R.string.login_activation_email_not_sent) :
						String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name));
					resetFormWithError(message);
				}
				else if (statusCode == 402)
				{
					String solutionName = getString(R.string.solution_name);
					String message = String.format(getString(R.string.login_sms_not_available), solutionName);
					resetFormWithError(message);
				}
				else
					resetFormWithError(getString(R.string.login_error_generic));
			}
		});
	}

	public void resetSmsChallengeWithError(String error)
	{
		progressReset(error);
	}

	@Override
	public void sendSmsCode(String username, String password, String smsCode)
	{
		new VolleyFeedHandles(NewNemLoginActivity.this).putChallenge(username, password, smsCode, new NetworkListener<String>()
		{
			@Override
			public void acceptResponse(String response)
			{
				getMe();
			}
			@Override
			public void onError(String response, int statusCode)
			{
				// A 403 wrong-code reply keeps the code-entry form, clears only the code and
				// scrolls back to it. The other errors return to the credential form through
				// resetViewToLoginPage.
				if (statusCode == 401)
					resetViewToLoginPage(getString(R.string.login_error_wrong_credentials));
				else if (statusCode == 406)
				{
					String message = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name));
					resetViewToLoginPage(message);
				}
				else if (statusCode == 403)
				{
					resetFormWithError(getString(R.string.login_error_sms_code_incorrect));
					focusOnView(mSmsView);
				}
				else if (statusCode == 410)
					resetViewToLoginPage(getString(R.string.login_error_sms_code_expired));
				else
					resetViewToLoginPage(getString(R.string.login_error_generic));
			}
		});
	}

	/**
	 * Posted so the scroll runs after the pending layout pass, when view.getBottom() holds its
	 * laid-out position.
	 */
	private final void focusOnView(final View view)
	{
		mNemScrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				mNemScrollView.scrollTo(0, view.getBottom());
			}
		});
	}

	@Override
	public void onHideKeyboard()
	{
		mNemScrollView.post(new Runnable()
		{
			@Override
			public void run()
			{
				mNemScrollView.scrollTo(0, mNemScrollView.getMaxScrollAmount());
			}
		});
	}

	@Override
	public void onShowKeyboard(int keyboardHeight)
	{
		// Only keyboards taller than 400 scroll the form to the bottom; smaller heights leave the
		// scroll position alone.
		if (keyboardHeight > 400)
		{
			mNemScrollView.post(new Runnable()
			{
				@Override
				public void run()
				{
					mNemScrollView.scrollTo(0, mNemScrollView.getMaxScrollAmount());
				}
			});
		}
	}

	@Override
	public void resetFormWithError(String error)
	{
		mSmsView.setText("");
		showProgress(false);
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void resetViewToLoginPage(String error)
	{
		mSmsView.setText("");
		mUserView.setVisibility(View.VISIBLE);
		mPasswordView.setVisibility(View.VISIBLE);
		mForgotPassword.setVisibility(View.VISIBLE);
		mSmsView.setVisibility(View.GONE);
		mSmsCodeSendEmail.setVisibility(View.GONE);
		mPasswordView.requestFocus();

		showProgress(false);
		mNemIdIcon.setVisibility(View.VISIBLE);
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		mPasswordView.setText("");
	}

	/**
	 * Unlike the reset methods, this clears no field and changes no visibility.
	 */
	private void progressReset(String error)
	{
		showProgress(false);
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void doneLoading(boolean success)
	{
		checkTermsOfAgreementStatus();
	}

	private void checkTermsOfAgreementStatus()
	{
		final TermsOfAgreementDialog termsDialog = new TermsOfAgreementDialog();
		final String termsOfServiceId = Profile.getInstance().termsOfServiceId;
		final String termsOfServiceText = Profile.getInstance().termsOfServiceText;
		final boolean conditionsOfUseAcceptedStatus = Profile.getInstance().conditionsOfUseAcceptedStatus;
		final int userId = Profile.getInstance().id;

		// There are three outcomes. Already accepted sets the terms flag to true and continues.
		// Not accepted, with both an id and a text, shows the dialog. Not accepted, with either
		// one null or empty, sets the flag to false and continues without asking.
		if (!conditionsOfUseAcceptedStatus)
		{
			if (termsOfServiceId != null && !termsOfServiceId.isEmpty() && termsOfServiceText != null && !termsOfServiceText.isEmpty())
			{
				termsDialog.showTermsOfServiceDialog(this, termsOfServiceText, new View.OnClickListener()
				{
					@Override
					public void onClick(final View view)
					{
						final VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(NewNemLoginActivity.this);
						volleyFeedHandles.postTermsOfAgreementAccept(userId, termsOfServiceId, new NetworkListener<String>()
						{
							@Override
							public void onError(String response, int statusCode)
							{
								// A failed acceptance shows the error and stays on the login
								// screen, so the user is not moved on.
								resetFormWithError(getString(R.string.login_error_generic));
							}

							@Override
							public void acceptResponse(String response)
							{
								Config.headerBoolArray.put(R.id.pref_header_terms, true);
								switchToMainActivity();
							}
						});
					}
				});
			}
			else
			{
				Config.headerBoolArray.put(R.id.pref_header_terms, false);
				switchToMainActivity();
			}
		}
		else
		{
			Config.headerBoolArray.put(R.id.pref_header_terms, true);
			switchToMainActivity();
		}
	}

	@Override
	public void acceptResponse(final Profile profile)
	{
		Profile.setSelf(profile);
		String message = "accept: " + profile.id;
		handleConfig(Profile.getInstance().appConfigurationSettings);

		String instanceGuId = PrefUtils.getFromPrefs(this, "instanceguid", null);
		// With no stored GUID, the GUID is fetched and posted with the device name. It is saved
		// only after that post succeeds, so any failure leaves the key empty and the whole
		// sequence repeats on the next login.
		if (instanceGuId == null)
		{
			final VolleyFeedHandles vfh = new VolleyFeedHandles(this);
			vfh.getInstanceGuid(new NetworkListener<String>()
			{
				public void onError(String response, int statusCode) {
					resetFormWithError(getString(R.string.login_error_generic));
				}
				@Override
				public void acceptResponse(final String instanceGuid)
				{
					final String devName = ViewUtils.getDeviceName();
					vfh.postInstanceGuid(devName, instanceGuid, new NetworkListener<String>()
					{
						public void onError(String response, int statusCode) {
							resetFormWithError(getString(R.string.login_error_generic));
						}
						@Override
						public void acceptResponse(String response)
						{
							PrefUtils.saveToPrefs(NewNemLoginActivity.this, "instanceguid", instanceGuid);
							AppCacheUtils.getInstance(NewNemLoginActivity.this).loadLoginData(NewNemLoginActivity.this, false);
						}
					});
				}
			});
		}
		else
		{
			// For a username already in the saved list, login data loads straight away. Any other
			// username first re-posts the stored GUID with this device's name.
			if (usernames.contains(mUserView.getText().toString()))
			{
				PrefUtils.saveToPrefs(NewNemLoginActivity.this, "smsUsername", mUserView.getText().toString());
				AppCacheUtils.getInstance(this).loadLoginData(this, false);
			}
			else
			{
				new VolleyFeedHandles(this).postInstanceGuid(ViewUtils.getDeviceName(), instanceGuId, new NetworkListener<String>()
				{
					public void onError(String response, int statusCode) {
						resetFormWithError(getString(R.string.login_error_generic));
					}
					@Override
					public void acceptResponse(String response)
					{
						AppCacheUtils.getInstance(NewNemLoginActivity.this).loadLoginData(NewNemLoginActivity.this, false);
					}
				});
			}
		}
	}

	public void switchToMainActivity()
	{
		// The current field text is appended even if it is already present. For a NemId login this
		// is whatever the username field holds.
		usernames.add(mUserView.getText().toString());
		PrefUtils.saveSerializeable(this, "loggedinUsernames", (Serializable) usernames);
		Intent intent = new Intent(NewNemLoginActivity.this, BNetActivity.class);
		Intent i = getIntent();

		if (i != null)
		{
			final Serializable followUpClass = i.getSerializableExtra("followUpClass");
			if (followUpClass != null)
				intent.putExtra("followUpClass", followUpClass);
		}

		// The NemId route replaces the intent, so the followUpClass extra copied above is only
		// carried to BNetActivity. The username extra is null when the profile Username is null or
		// empty.
		if (isNemIdLogin)
		{
			intent = new Intent(NewNemLoginActivity.this, CreateUserCredentialsActivity.class);
			String email = (Profile.getInstance().Username != null && !Profile.getInstance().Username.equals("")) ?
				Profile.getInstance().Username : null;
			intent.putExtra("username", email);
		} else {
			intent.putExtra("password", mPasswordView.getText().toString());
			intent.putExtra("username", mUserView.getText().toString());
		}
		intent.putExtra("firstTime", true);
		// Opens the new screen as a fresh task that replaces this one, so Back does not return to
		// the login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		showProgress(false);
		startActivity(intent);
	}
}
