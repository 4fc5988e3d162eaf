/*
 * Runs a two-step SMS login screen: a username and password first request a challenge, then the
 * received code and a pin are sent back to finish sign-in. loginUsernamePassword posts the
 * challenge and, on success, swaps the form over to the code field, and sendSmsCode confirms the
 * code and then calls getMe. acceptResponse stores the returned profile, makes sure a device
 * instance guid is registered, and starts AppCacheUtils loading with this activity as the
 * listener. doneLoading then runs the terms check, which ends in switchToMainActivity. Errors
 * either keep the current step through resetFormWithError or go back to the password step through
 * resetViewToLoginPage.
 */
package dk.velberel.bnet.activities.login;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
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
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementDialog;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.PrefUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmsLoginActivity extends LoginBaseActivity implements AppCacheUtils.OnLoadListener {
    public TextView mAppName;
    public ImageButton mEmailSignInButton;
    public ScrollView mSmsScrollView;

    /**
     * There are three outcomes. If the profile has not accepted the terms and has both a non-empty
     * terms id and text, the dialog is shown. If either the id or the text is missing or empty,
     * the flag is stored as false and login continues. If the terms are already accepted, the flag
     * is stored as true. Only the first case waits on the user and a network call before moving
     * on.
     */
    private void checkTermsOfAgreementStatus() {
        TermsOfAgreementDialog tdialog = new TermsOfAgreementDialog();
        String tosID = Profile.getInstance().termsOfServiceId;
        String tosText = Profile.getInstance().termsOfServiceText;
        boolean tosAccept = Profile.getInstance().conditionsOfUseAcceptedStatus;
        int userId = Profile.getInstance().id;
        // All four values are read from the profile stored by acceptResponse, so this has to run
        // after Profile.setSelf.
        if (!tosAccept) {
            if (tosID != null && !tosID.isEmpty() && tosText != null && !tosText.isEmpty()) {
                // Nothing moves on until the user accepts the dialog. If the accept request fails,
                // the onError below resets the form with the generic message.
                tdialog.showTermsOfServiceDialog(SmsLoginActivity.this, tosText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VolleyFeedHandles vfh = new VolleyFeedHandles(SmsLoginActivity.this);
                        vfh.postTermsOfAgreementAccept(userId, tosID, new NetworkListener<String>() {
                            @Override
                            public void acceptResponse(String obj) {
                                Config.headerBoolArray.put(R.id.pref_header_terms, true);
                                switchToMainActivity();
                            }

                            @Override
                            public void onError(String message, int responseCode) {
                                resetFormWithError(getString(R.string.login_error_generic));
                            }
                        });
                    }
                });
            } else {
                // No terms to show, so continue without them
                Config.headerBoolArray.put(R.id.pref_header_terms, false);
                switchToMainActivity();
            }
        } else {
            Config.headerBoolArray.put(R.id.pref_header_terms, true);
            switchToMainActivity();
        }
    }

    /**
     * The scroll is posted to the scroll view's queue so it runs after pending layout, once the
     * target view has a real bottom coordinate; scrolling straight away could use a stale
     * position. It scrolls vertically to that view's bottom edge and leaves the horizontal offset
     * at 0.
     */
    private final void focusOnView(final View view) {
        mSmsScrollView.post(new Runnable() {
            @Override
            public void run() {
                mSmsScrollView.scrollTo(0, view.getBottom());
            }
        });
    }

    private void switchToMainActivity() {
        // The current username is appended on every successful login, so the saved list can hold
        // repeats. onCreate passes it through removeAllUnUnique before it fills the autocomplete.
        usernames.add(mUserView.getText().toString());
        PrefUtils.saveSerializeable(SmsLoginActivity.this, "loggedinUsernames", (Serializable) usernames);
        Intent main = new Intent(this, BNetActivity.class);
        main.putExtra("password", mPasswordView.getText().toString());
        main.putExtra("username", mUserView.getText().toString());
        main.putExtra("firstTime", true);
        // NEW_TASK together with CLEAR_TASK drops the existing task, so Back from the main screen
        // cannot return to this login screen.
        main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        showProgress(false);
        startActivity(main);
    }


    @Override
    public void doneLoading(boolean firstTime) {
        checkTermsOfAgreementStatus();
    }

    @Override
    public void loginUsernamePassword(final String username, final String password, final Boolean sendCodeToEmail) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(this);
        vfh.postChallenge(username, password, sendCodeToEmail, new NetworkListener<ActivationType>() {
            @Override
            public void acceptResponse(ActivationType resp) {
                // The email-sent toast appears only when the code was requested by email, which is
                // the path taken by the send-email link set up in onCreate.
                if (sendCodeToEmail) {
                    Toast.makeText(SmsLoginActivity.this, getString(R.string.login_activation_email_sent), Toast.LENGTH_LONG).show();
                }
                // The username is saved only after a successful challenge; onCreate uses it to
                // prefill the username field on the next launch.
                PrefUtils.saveToPrefs(SmsLoginActivity.this, "smsUsername", username);
                // The username field is made INVISIBLE, so it keeps its layout space, while the
                // password and forgot-password views are GONE. Their text is left in place, which
                // lets the send-email link reuse the same username and password.
                mUserView.setVisibility(View.INVISIBLE);
                mPasswordView.setVisibility(View.GONE);
                mForgotPassword.setVisibility(View.GONE);
                mSmsCodeSendEmail.setVisibility(View.VISIBLE);
                mSmsView.setVisibility(View.VISIBLE);
                mSmsView.requestFocus();
                showProgress(false);
            }

            @Override
            public void onError(String message, int responseCode) {
                // On this step every failure keeps the form as it is and only clears the code
                // field. A 401 shows the wrong-credentials message, and any code other than 401 or
                // 406 shows the generic one.
                if (responseCode == 401) {
                    resetFormWithError(getString(R.string.login_error_wrong_credentials));
                } else if (responseCode == 406) {
                    // For a 406, the message depends on how the code was requested: the email path
                    // shows email-not-sent, and the SMS path shows the no-phone message with the
                    // solution name filled into its format string.
                    String emailText = (sendCodeToEmail) ? getString(R.string.login_activation_email_not_sent) : String.format(getString(R.string.login_error_no_phone_attached),
                            getString(R.string.solution_name));

                    resetFormWithError(emailText);
                } else {
                    resetFormWithError(getString(R.string.login_error_generic));
                }
            }

        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        cleanPrefs();
        mAppName = (TextView) findViewById(R.id.textView10);
        // A long app name is shrunk to 30 (scaled pixels, the setTextSize default). For example, a
        // 13-character name gets the smaller size, while a 12-character one keeps the size set in
        // the layout.
        if (mAppName.getText().length() > 12) {
            mAppName.setTextSize(30);
        }
        ViewUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Set up the login form.
        mUserView = (AutoCompleteTextView) findViewById(R.id.sms_username);
        String prefsUsername = PrefUtils.getFromPrefs(this, "smsUsername", null);
        mUserView.setText(prefsUsername);


        mFPIcon = (ImageView) findViewById(R.id.sms_fp_icon);
        mSmsScrollView = (ScrollView) findViewById(R.id.sms_login_scroll);

        mForgotPassword = (TextView) findViewById(R.id.sms_forgot_password);

        // If nothing is stored under this key yet, the result is null and is replaced with an
        // empty list. This keeps the adapter, switchToMainActivity and acceptResponse from having
        // to handle a null list.
        usernames = (List<String>) PrefUtils.getSerializeable(this, "loggedinUsernames");
        if (usernames == null) {
            usernames = new ArrayList<>();
        }
        usernames = removeAllUnUnique(usernames);
        // Set up the autocomplete
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line);
        adapter.addAll(usernames);
        mUserView.setAdapter(adapter);

        mSmsView = (EditText) findViewById(R.id.sms_code);
        mSmsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // R.id.login is the custom IME action id, and IME_NULL is what an Enter key
                // reports. Any other action returns false so the default handling still runs.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSmsCodeSendEmail = (TextView) findViewById(R.id.sms_code_send_email);

        mPasswordView = (EditText) findViewById(R.id.sms_password);

        // When a username was remembered, focus goes straight to the password field; otherwise it
        // starts on the username field.
        if (prefsUsername != null) {
            mPasswordView.requestFocus();
        } else {
            mUserView.requestFocus();
        }
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton = (ImageButton) findViewById(R.id.sms_submit);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.sms_login_form);
        mProgressView = findViewById(R.id.sms_progress);

        mFPIcon.setOnClickListener((view) ->
            {
                Toast.makeText(SmsLoginActivity.this, getString(R.string.login_fingerprint_tooltip_user_allowed), Toast.LENGTH_LONG).show();

            }

        );
        // The forgotten-password dialog opens with whatever is currently typed in the username
        // field.
        mForgotPassword.setOnClickListener((e) -> forgotPasswordDialog.showForgottenPasswordDialog(this, mUserView.getText().toString()));

        // This resends the challenge with sendCodeToEmail set to true, reading the username and
        // password fields again; they still hold their text even though they are hidden.
        mSmsCodeSendEmail.setOnClickListener((view) -> loginUsernamePassword(mUserView.getText().toString(), mPasswordView.getText().toString(), true));

        setupFingerprint();
    }

    @Override
    public void onError(String message, int responseCode) {
        // Errors reported to the activity's own listener, rather than to the inner anonymous
        // listeners, keep the user on the current step and show the generic message.
        resetFormWithError(getString(R.string.login_error_generic));
    }

    @Override
    public void resetFormWithError(String errorText) {
        mSmsView.setText("");
        showProgress(false);
        Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void resetViewToLoginPage(String errorText) {
        mSmsView.setText("");
        mUserView.setVisibility(View.VISIBLE);
        mPasswordView.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.VISIBLE);
        mSmsView.setVisibility(View.GONE);
        mSmsCodeSendEmail.setVisibility(View.GONE);
        mPasswordView.requestFocus();
        showProgress(false);
        Toast.makeText(this, errorText, Toast.LENGTH_SHORT).show();
        mPasswordView.setText("");

    }

    @Override
    public void sendSmsCode(String username, String smsCode, String pin) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(this);

        vfh.putChallenge(username, smsCode, pin, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String obj) {

                getMe();
            }

            @Override
            public void onError(String message, int responseCode) {
                // Only a 403 (wrong code) keeps the user on the code step and scrolls the code
                // field into view. A 401, 406, 410 or any other code sends the user back to enter
                // the password again.
                if (responseCode == 401) {
                    // This means password and username are wrong, and it's invalid
                    resetViewToLoginPage(getString(R.string.login_error_wrong_credentials));
                } else if (responseCode == 406) {
                    String noPhoneString = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name));

                    resetViewToLoginPage(noPhoneString);
                } else if (responseCode == 403) {
                    // This means that the sms code is wrong.
                    resetFormWithError(getString(R.string.login_error_sms_code_incorrect));
                    focusOnView(mSmsView);
                } else if (responseCode == 410) {
                    resetViewToLoginPage(getString(R.string.login_error_sms_code_expired));
                } else {
                    resetViewToLoginPage(getString(R.string.login_error_generic));
                }

            }
        });
    }

    @Override
    public void acceptResponse(Profile obj) {
        Profile.setSelf(obj);
        String acceptMessage = "accept: " + obj.id;
        // handleConfig reads its settings through Profile.getInstance, so it relies on setSelf
        // having run on the line above.
        handleConfig(Profile.getInstance().appConfigurationSettings);

        String useFP = PrefUtils.getFromPrefs(this, "instanceguid", null);

        // The guid preference is saved only after postInstanceGuid succeeds. If either request
        // fails, the preference stays unset and the whole fetch-and-register sequence is tried
        // again on the next login.
        if (useFP == null) {

            VolleyFeedHandles vfh = new VolleyFeedHandles(this);
            // The calls are nested in a fixed order: fetch a guid, register it with the device
            // name, save it, and only then start loading login data.
            vfh.getInstanceGuid(new NetworkListener<String>() {
                @Override
                public void onError(String message, int responseCode) {
                    resetFormWithError(getString(R.string.login_error_generic));
                }

                @Override
                public void acceptResponse(String guidString) {
                    String devName = ViewUtils.getDeviceName();
                    vfh.postInstanceGuid(devName, guidString, new NetworkListener<String>() {
                        @Override
                        public void onError(String message, int responseCode) {
                            resetFormWithError(getString(R.string.login_error_generic));
                        }

                        @Override
                        public void acceptResponse(String resp) {
                            PrefUtils.saveToPrefs(SmsLoginActivity.this, "instanceguid", guidString);
                            // This activity is passed in as the OnLoadListener, so it is its
                            // doneLoading that continues to the terms check.
                            AppCacheUtils.getInstance(SmsLoginActivity.this).loadLoginData(SmsLoginActivity.this, false);
                        }
                    });
                }
            });


        } else {
            // A username already in the saved list has been through switchToMainActivity on this
            // device before, so loading starts immediately without posting the guid again.
            if (usernames.contains(mUserView.getText().toString())) {
                AppCacheUtils.getInstance(this).loadLoginData(this, false);
            } else {
                // The guid exists, but not for this user yet. Post it, then load.
                String devName = ViewUtils.getDeviceName();
                new VolleyFeedHandles(this).postInstanceGuid(devName, useFP, new NetworkListener<String>() {
                    @Override
                    public void onError(String message, int responseCode) {
                        resetFormWithError(getString(R.string.login_error_generic));
                    }

                    @Override
                    public void acceptResponse(String resp) {
                        AppCacheUtils.getInstance(SmsLoginActivity.this).loadLoginData(SmsLoginActivity.this, false);
                    }
                });
            }

        }
    }

}
