/*
 * Runs the sign-in screen, which offers three ways in: typed username and password, credentials
 * stored for fingerprint login, or a token returned by NemIdActivity. Each path starts a call on
 * LoginViewModel, and private Observer objects on its live events chain the next step. A
 * successful login leads to getMe, then an instance guid check, which may fetch and post a guid,
 * then AppCacheUtils.loadLoginData, the doneLoading callback, an optional biometrics enrolment
 * dialog and finally switchToMainActivity. Shared state lives in the view model (loginTypeType,
 * input values, biometricState, usernames) and in the default SharedPreferences.
 * biometricsController is created only in onResume on API 23+, so the code that uses it sits
 * behind SDK checks.
 */
package dk.velberel.bnet.activities.login

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import dk.velberel.bnet.R
import dk.velberel.bnet.activities.BNetActivity
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.api.StatusCodeType
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.biometrics.BiometricsLoginController
import dk.velberel.bnet.biometrics.BiometricsState
import dk.velberel.bnet.biometrics.IBiometricCallbackListener
import dk.velberel.bnet.models.login.ChallengeRequestResponseDtm
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.AppCacheUtils
import dk.velberel.bnet.utils.ConfigUtils
import dk.velberel.bnet.utils.ConnectionUtils
import dk.velberel.bnet.utils.MyContextWrapper
import dk.velberel.bnet.utils.PrefUtils
import dk.velberel.bnet.utils.Security
import dk.velberel.bnet.utils.ViewUtils
import dk.velberel.bnet.utils.compatibility.LoginCompatibilityConverter
import dk.velberel.bnet.viewmodels.login.LoginTypeEnum
import dk.velberel.bnet.viewmodels.login.LoginViewModel
import dk.velberel.bnet.viewmodels.login.LoginViewModelFactory
import dk.velberel.bnet.views.dialogbuilders.ILoginDialogCallback
import dk.velberel.bnet.views.dialogbuilders.LoginDialogBuilderManager
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import dk.velberel.bnet.views.login.CustomCredentialsComponentView
import java.util.ArrayList
import java.util.HashSet

/**
 * Besides handling clicks, the activity is passed as the callback to the dialog builder, the
 * biometrics controller and AppCacheUtils.loadLoginData, so the overrides below are where those
 * components report back.
 */
class NewLoginActivity : LoginFlatBase(), View.OnClickListener, OnGetContainerModelListener, AppCacheUtils.OnLoadListener, ILoginDialogCallback, IBiometricCallbackListener {
    override fun handleBiometricError() {

    }

    //region members
    private lateinit var  mCredentialsComponentView: CustomCredentialsComponentView
    /**
     * Assigned only in onResume, on API 23 and up, while the terms screen is not showing; reading
     * it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var  biometricsController: BiometricsLoginController

    /**
     * Default preferences, read and written here under keys such as biometrics_state_status,
     * encrypted_password and username_storage_new.
     */
    private lateinit var  sharedPrefs: SharedPreferences

    private lateinit var mTvLoginButton: TextView
    private lateinit var mTvNemIdLogin: TextView
    private lateinit var mTvBiometricIdLogin: TextView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mIvFingerprintShower: ImageView

    private lateinit var viewModel: LoginViewModel

    /**
     * Set when a challenge request succeeds without the email flag; switchRequestDialogLoading
     * does nothing while it is null.
     */
    var mChallengeDialog: CustomInputDialogBuilder? = null

    /**
     * Preference key for the stored instance guid; an empty value makes userMeProfileObserver
     * fetch a new guid from the server.
     */
    private val INSTANCE_GUID_KEY = "instanceguid"
    /**
     * Preference key for the serialized list of usernames that have logged in on this device;
     * membership decides whether cached data loads directly or the instance guid is posted first.
     */
    private val LOGGED_IN_USER_NAMES = "loggedinUsernames"
    /**
     * Request code passed to startActivityForResult in loginWithNemId and matched again in
     * onActivityResult.
     */
    private val NEM_ID_LOGIN_RESULT_CODE = 1
    private val TAG = "login_activity"

    /**
     * onCreate must give the builder its callback and context before any dialog is built.
     */
    private val dialogBuilder = LoginDialogBuilderManager()

    //endregion members

    //region Observers

    private val postLoginObserver = object : Observer<RequestResponseResource<String>> {
        // A null resource, as opposed to one with a null status, also ends up in the null branch,
        // because of value?.status.
        override fun onChanged(value: RequestResponseResource<String>?) {
            when (value?.status) {
                null -> {
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING ->{
                    Log.d(TAG, "postLoginObserver - loading")
                    switchProgressLoading(true)
                }
                // The login result is not used directly; the flow continues when getMe reports to
                // userMeProfileObserver.
                RepoRequestStatusType.SUCCESS -> {
                    Log.d(TAG, "postLoginObserver - success")
                    switchProgressLoading(false)
                    viewModel.getMe()
                }
                RepoRequestStatusType.ERROR -> {
                    // For fingerprint login the prompt is shown again on any error, before the
                    // status code is examined.
                    if(viewModel.loginTypeType == LoginTypeEnum.FingerprintLogin){
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            biometricsController.showFingerprintPromptDialog()
                        }
                    }
                    Log.d(TAG, "postLoginObserver - error - " + value.statusCode + " - " + value.message)
                    switchProgressLoading(false)
                    when (value.statusCode) {
                        401 -> {
                            resetFormWithError((getString(R.string.login_error_wrong_credentials)))
                        }
                        403 -> {
                            var request = String.format(getString(R.string.login_error_closed_app_access), getString(R.string.solution_name))
                            ViewUtils.showMessageOKCancel(this@NewLoginActivity, request, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        }
                        // On a credentials login a 409 starts a challenge request with the email
                        // flag false (sendEmailChallengeRequest passes true), and its result
                        // arrives at challengeRequestObserver.
                        409 -> {
                            if (viewModel.loginTypeType == LoginTypeEnum.CredentialsLogin) {
                                viewModel.sendChallengeRequest(false, sharedPrefs)
                            } else if (viewModel.loginTypeType == LoginTypeEnum.FingerprintLogin) {
                                // On API 23+ a fingerprint login that gets 409 clears the stored
                                // fingerprint login, which switches the toggle back to "activate";
                                // the return skips the generic message below.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                    resetFormWithError(getString(R.string.login_error_invalid_fingerprint))
                                    removeFingerprintLogin()
                                    return
                                }
                                resetFormWithError(getString(R.string.login_error_generic))
                            } else {
                                resetFormWithError(getString(R.string.login_error_generic))
                            }
                        }
                        else -> {
                            resetFormWithError(getString(R.string.login_error_generic))
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

    private val challengeRequestObserver = object : Observer<RequestResponseResource<ChallengeRequestResponseDtm>>{
        override fun onChanged(value: RequestResponseResource<ChallengeRequestResponseDtm>?) {
            // The spinner is hidden on every emission, and the LOADING branch then turns it back
            // on.
            switchProgressLoading(false)
            when(value?.status){
                null -> {
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING -> {
                    Log.d(TAG, "challengeRequestObserver - loading")
                    switchProgressLoading(true)
                }
                RepoRequestStatusType.SUCCESS -> {
                    Log.d(TAG, "challengeRequestObserver - success")
                    if (value.data != null) {
                        Log.d(TAG, "Challange Request Resource WasEmail: " + value.data!!.wasEmail)
                        // With wasEmail the open challenge dialog is kept, its spinner stopped and
                        // a toast shown; otherwise a new dialog is built for the returned
                        // twoFactorType and stored, so a later email request can drive its
                        // spinner.
                        if (value.data!!.wasEmail) {
                            switchRequestDialogLoading(false)
                            Toast.makeText(this@NewLoginActivity, getString(R.string.login_twofactor_smsvalidation_email_sent), Toast.LENGTH_SHORT).show()

                        } else {
                            mChallengeDialog = dialogBuilder.buildChallengeDialog(value.data!!.data?.twoFactorType)
                        }
                    }
                }
                RepoRequestStatusType.ERROR -> {
                    Log.d(TAG, "challengeRequestObserver - error - " + value.statusCode + " - " + value.message)
                    switchProgressLoading(false)
                    // Both the screen spinner and the dialog spinner are stopped before the status
                    // code picks the message.
                    switchRequestDialogLoading(false)

                    when (value.statusCode) {
                        401 -> {
                            resetFormWithError(getString(R.string.login_error_wrong_credentials))
                        }
                        402 -> {
                            var request = String.format(getString(R.string.login_sms_not_available), getString(R.string.solution_name))
                            resetFormWithError(request)
                        }
                        406 -> {
                            var request = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name))
                            resetFormWithError(request)
                        }
                        else -> {
                            resetFormWithError(getString(R.string.login_error_generic))
                        }
                    }
                }
                else -> {}
            }
        }
    }

    private val challengeAnswerObserver = object : Observer<RequestResponseResource<String>> {
        override fun onChanged(value: RequestResponseResource<String>?) {
            when (value?.status) {
                null -> {
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING -> {
                    Log.d(TAG, "challengeAnswerObserver - loading")
                    switchProgressLoading(true)
                }
                RepoRequestStatusType.SUCCESS -> {
                    Log.d(TAG, "challengeAnswerObserver - success")
                    // The spinner is not hidden here; it stays up until userMeProfileObserver
                    // reports.
                    viewModel.getMe()
                }
                RepoRequestStatusType.ERROR -> {
                    Log.d(TAG, "challengeAnswerObserver - error - " + value.statusCode + " - " + value.message)
                    switchProgressLoading(false)
                    when (value.statusCode) {
                        401 -> {
                            resetFormWithError(getString(R.string.login_error_wrong_credentials))
                        }
                        403 -> {
                            resetFormWithError(getString(R.string.login_error_sms_code_incorrect))
                        }
                        406 -> {
                            var request = String.format(getString(R.string.login_error_no_phone_attached), getString(R.string.solution_name))
                            resetFormWithError(request)

                        }
                        410 -> {
                            resetFormWithError(getString(R.string.login_error_sms_code_expired))
                        }
                        else -> {
                            resetFormWithError(getString(R.string.login_error_generic))
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

    private val userCredentialsObserver = object : Observer<RequestResponseResource<String>> {
        override fun onChanged(value: RequestResponseResource<String>?) {
            when(value?.status){
                null -> {
                    resetFormWithError(getString(R.string.general_error))
                }
                RepoRequestStatusType.LOADING -> {
                    Log.d(TAG, "userCredentialsObserver - loading")
                    switchProgressLoading(true)
                }
                RepoRequestStatusType.SUCCESS -> {
                    Log.d(TAG, "userCredentialsObserver - success")
                    switchProgressLoading(false)

                    // This flag makes the NemIdLogin branch of userMeProfileObserver go straight
                    // to the main activity instead of loading cached data.
                    viewModel.isUserAfterCredntialsCreated = true
                    viewModel.getMe()
                }
                RepoRequestStatusType.ERROR -> {
                    switchProgressLoading(false)

                    Log.d(TAG, "userCredentialsObserver - error - " + value.statusCode + " - " + value.message)
                    when (value.statusCode) {
                        400 -> {
                            resetFormWithError(getString(R.string.login_nemid_create_user_username_password_validation_error_message))
                        }
                        401 -> {
                            resetFormWithError(getString(R.string.create_user_fail_error))
                        }
                        409 -> {
                            resetFormWithError(getString(R.string.login_error_username_exists))
                        }
                        else -> {
                            resetFormWithError(getString(R.string.general_error))
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

    private val forgotPasswordObserver = object : Observer<RequestResponseResource<String>>{
        override fun onChanged(value: RequestResponseResource<String>?) {
            // As in challengeRequestObserver, the spinner is hidden first and only the LOADING
            // branch shows it again.
            switchProgressLoading(false)
            when(value?.status){
                null -> {
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
                RepoRequestStatusType.SUCCESS -> {
                    Toast.makeText(this@NewLoginActivity, getString(R.string.RecoverPasswordEmailSentSucces), Toast.LENGTH_LONG).show()
                }
                RepoRequestStatusType.ERROR -> {
                    resetFormWithError(getString(R.string.RecoverPasswordEmailSentFailed))
                }
                else -> {}
            }
        }
    }

    private val userMeProfileObserver = object : Observer<RequestResponseResource<Profile>> {
        override fun onChanged(value: RequestResponseResource<Profile>?) {
            when (value?.status) {
                null -> {
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING -> {
                    switchProgressLoading(true)
                }
                RepoRequestStatusType.SUCCESS -> {
                    switchProgressLoading(false)
                    // Stored before anything reads Profile.getInstance(), as
                    // handleNemIdUserCredentials and switchToMainActivity do later.
                    Profile.setSelf(value.data)

                    Log.d(TAG,"Me Profile: ${value.data?.Username}")

                    // With no stored guid the chain is getInstanceGuid, then
                    // retrieveInstanceGuidObserver, then postInstanceGuid, then
                    // sendInstanceGuidObserver, which saves the guid and loads the cache.
                    val instanceGuid = PrefUtils.getFromPrefs(this@NewLoginActivity, INSTANCE_GUID_KEY ,"")
                    if(!instanceGuid.isNullOrEmpty()){
                        when(viewModel.loginTypeType){
                            LoginTypeEnum.CredentialsLogin -> {
                                val usernames = viewModel.usernames
                                // usernames is filled by setLoggedInUsers in
                                // startCredentialsLoginProcess, which the non-null assertion
                                // relies on. The match is exact and case-sensitive: if "user1" is
                                // saved and "user1" is typed, cached data loads; if "User1" is
                                // typed, the guid is posted first.
                                if(usernames!!.contains(viewModel.usernameInputValue)){
                                    // go and cached  data
                                    AppCacheUtils.getInstance(this@NewLoginActivity).loadLoginData(this@NewLoginActivity, false )
                                }else{
                                    // go and update Instance Guid.
                                    viewModel.postInstanceGuid(instanceGuid)
                                }
                            }
                            LoginTypeEnum.FingerprintLogin -> {
                                // Fingerprint logins never post the guid; they load cached data
                                // whenever a guid is stored.
                                AppCacheUtils.getInstance(this@NewLoginActivity).loadLoginData(this@NewLoginActivity, false )
                            }
                            LoginTypeEnum.NemIdLogin -> {
                                Log.d(TAG, "Is After Credentials Created: ${viewModel.isUserAfterCredntialsCreated}")
                                // True only after createUserCredentials succeeded in this flow;
                                // the username then comes from the credentials dialog, not from
                                // the login form.
                                if(viewModel.isUserAfterCredntialsCreated){
                                    switchToMainActivity(viewModel.credentialsDialogInputValue.username)
                                }else{
                                    AppCacheUtils.getInstance(this@NewLoginActivity).loadLoginData(this@NewLoginActivity, false )
                                }
                            }
                            else -> {}
                        }
                    }else{
                        viewModel.getInstanceGuid()
                    }
                }
                RepoRequestStatusType.ERROR -> {
                    Log.d(TAG, "userMeProfileObserver - error - " + value.statusCode + " - " + value.message)

                    switchProgressLoading(false)
                      // Only the app-specific user type status gets its own message; every other
                      // error shows the generic one.
                      if(value.statusCode == StatusCodeType.UserTypeNotValidForApp.statusCode){
                          resetFormWithError(getString(R.string.login_alert_message_wrong_user_type))
                      }else{
                          resetFormWithError(getString(R.string.login_error_generic))
                      }
                }
                else -> {}
            }
        }
    }

    private val retrieveInstanceGuidObserver = object : Observer<RequestResponseResource<String>> {
        override fun onChanged(value: RequestResponseResource<String>?) {
            // There is no LOADING branch, so the spinner started by the earlier request stays up.
            when (value?.status) {
                null -> {
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.SUCCESS -> {
                    Log.d(TAG, "retrieveInstanceGuidObserver - success")
                    // sendInstanceGuidObserver later persists viewModel.savedInstanceGuid, not
                    // this value directly.
                    viewModel.postInstanceGuid(value.data)
                }
                RepoRequestStatusType.ERROR -> {
                    Log.d(TAG, "retrieveInstanceGuidObserver - error - " + value.statusCode + " - " + value.message)
                    switchProgressLoading(false)
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                else -> {

                }
            }
        }

    }

    private val sendInstanceGuidObserver = object : Observer<RequestResponseResource<String>> {
        override fun onChanged(value: RequestResponseResource<String>?) {
            when (value?.status) {
                null -> {
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                RepoRequestStatusType.LOADING -> {
                    Log.d(TAG, "sendInstanceGuidObserver - loading")
                    switchProgressLoading(true)
                }
                RepoRequestStatusType.SUCCESS -> {
                    Log.d(TAG, "sendInstanceGuidObserver - success")
                    switchProgressLoading(false)

                    // The guid is written to preferences only after the post succeeds, so a failed
                    // post leaves the stored value unchanged.
                    PrefUtils.saveToPrefs(this@NewLoginActivity, INSTANCE_GUID_KEY, viewModel.savedInstanceGuid)
                    AppCacheUtils.getInstance(this@NewLoginActivity).loadLoginData(this@NewLoginActivity, false )
                }
                RepoRequestStatusType.ERROR -> {
                    Log.d(TAG, "sendInstanceGuidObserver - error - " + value.statusCode + " - " + value.message)
                    switchProgressLoading(false)
                    resetFormWithError(getString(R.string.login_error_generic))
                }
                else -> {

                }
            }

        }
    }

    //endregion Observers

    //region / lifecycle methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        // Global flag set on every create of this screen.
        Config.hasNewLogin = true
        ViewUtils.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)

        val compatibilityConverter = LoginCompatibilityConverter()
        // Runs on every create, before onResume reads the biometrics state from the same
        // preferences.
        compatibilityConverter.convertBiometricsStatusFromOldFingerprint(sharedPrefs)

        viewModel = ViewModelProviders.of(this, LoginViewModelFactory()).get(LoginViewModel::class.java)
        // Each create starts as a credentials login; the NemID and fingerprint paths overwrite
        // this when they begin.
        viewModel.loginTypeType = LoginTypeEnum.CredentialsLogin

        dialogBuilder.setDialogInterfaceCallback(this)
        dialogBuilder.setContext(this)
        // initViews must run first, because setupViewListeners attaches to the views it looks up;
        // observeViewModels needs viewModel from above.
        initViews()
        setupViewListeners()

        observeViewModels()

        // Prefills the form with the last username saved by switchToMainActivity after a
        // credentials login; an empty string when there is none.
        val lastUsedUsername = PrefUtils.getFromPrefs(this, "last_authenticated_username", "")
        mCredentialsComponentView.setUsername(lastUsedUsername)
    }

    override fun onStart() {
        super.onStart()

    }

    override fun onResume() {
        super.onResume()
        // Language and texts are applied again on each resume, so a locale change made elsewhere
        // shows when the user returns.
        ViewUtils.setActivityLanguage(this)
        refreshViewValues()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            val biometricsStatusString = sharedPrefs.getString("biometrics_state_status", BiometricsState.FirstTime.name)

            // State names come from BiometricsState, with FirstTime as the default; valueOf throws
            // IllegalArgumentException for an unknown stored name.
            val biometricsStatus = BiometricsState.valueOf(biometricsStatusString!!)

            if(!viewModel.isTermsOnScreen){
                // The controller is rebuilt on each resume with the current state; while the terms
                // screen is showing it is not rebuilt, and any earlier instance stays.
                biometricsController = BiometricsLoginController(biometricsStatus, sharedPrefs, this, this)
                Log.d(TAG, "Is Biometrics Available from device?: " + biometricsController.getBiometricManagerAuth().toString())
            }
            viewModel.biometricState = biometricsStatus
            // FirstTime hides the toggle; Off, On and ActivateOnLogin show it with the matching
            // text from setupFingerprintView.
            if(biometricsStatus == BiometricsState.FirstTime){
                mTvBiometricIdLogin.visibility = View.GONE
            }else{
                mTvBiometricIdLogin.visibility = View.VISIBLE
                setupFingerprintView()
            }
            Log.d(TAG, "Biometrics State Status: " + viewModel.biometricState.name)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed NemID results are ignored, so the screen stays as it was.
        if (requestCode == NEM_ID_LOGIN_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            val token = data?.getStringExtra("token")

            Log.d(TAG, "TOKEN RECEIVED: ${token != null}")
            // The token is set on the shared request singleton before getMe, and the login type is
            // switched so userMeProfileObserver takes its NemIdLogin branch.
            VolleySingleton.getInstance().token = token
            viewModel.loginTypeType = LoginTypeEnum.NemIdLogin
            viewModel.getMe()
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun showFingerprintPrompt(){
        biometricsController.showFingerprintPromptDialog()
    }

    //endregion lifecycle methods

    //region / helpers

     //region initiation helpers

    private fun initViews() {
        mTvLoginButton = findViewById(R.id.textview_login_login_button)
        mTvNemIdLogin = findViewById(R.id.textview_login_nemid)
        // The NemID button is shown only when the app config enables it.
        if (Config.hasNemId) {
            mTvNemIdLogin.visibility = View.VISIBLE
        } else
            mTvNemIdLogin.visibility = View.GONE

        mTvBiometricIdLogin = findViewById(R.id.textview_login_fingerprint_toggle)
        mProgressBar = findViewById(R.id.progressbar_login)
        mCredentialsComponentView = findViewById(R.id.linearLayout_container_login_credentials)
        mIvFingerprintShower = findViewById(R.id.imageview_login_fingerprint_shower)
        val logo = findViewById<ImageView>(R.id.imageview_login_logo)
        logo.visibility = View.VISIBLE
    }

    private fun refreshViewValues(){
        // Reloaded on each resume, so the texts follow the language set in onResume.
        mTvLoginButton.text = getString(R.string.login_button_login)
        mTvNemIdLogin.text = getString(R.string.Login_med_NemID)
        mCredentialsComponentView.refreshText()
    }

    private fun setupViewListeners(){
        mTvLoginButton.setOnClickListener(this)
        mTvNemIdLogin.setOnClickListener(this)
        mTvBiometricIdLogin.setOnClickListener(this)
        mIvFingerprintShower.setOnClickListener(this)
        // The credential component reports its typed values through onContainerModelGet, and
        // clicks inside it reach onClick.
        mCredentialsComponentView.setOnContainerGetListener(this)
        mCredentialsComponentView.setContainerOnClickListener(this)
    }

    private fun observeViewModels(){
        // Every observer is tied to this activity's lifecycle, so events arrive only while it is
        // at least started.
        viewModel.getPostLoginLiveEvent.observe(this, postLoginObserver)
        viewModel.challengeRequestLiveEvent.observe(this, challengeRequestObserver)
        viewModel.challengeAnswerLiveEvent.observe(this, challengeAnswerObserver)
        viewModel.userCredentialLiveEvent.observe(this, userCredentialsObserver)
        viewModel.getPasswordResetLiveEvent.observe(this, forgotPasswordObserver)
        viewModel.getRetrieveInstanceGuidLiveEvent.observe(this, retrieveInstanceGuidObserver)
        viewModel.getSendInstanceGuidLiveEvent.observe(this, sendInstanceGuidObserver)
        viewModel.getMeLiveEvent.observe(this, userMeProfileObserver)
    }

    private fun setupFingerprintView(){
        // Off offers "activate"; On, ActivateOnLogin and FirstTime show "remove".
        when(viewModel.biometricState){
            BiometricsState.Off -> mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
            else -> mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
        }
    }

     //endregion initiation helpers


     //region credentials login methods
    private fun startCredentialsLoginProcess(){
        // The type is set before the connectivity check; with no connection a toast is shown and
        // nothing is sent.
        viewModel.loginTypeType = LoginTypeEnum.CredentialsLogin
        if(!ConnectionUtils.hasInternetConnection(this)){
            Toast.makeText(this, resources.getString(R.string.login_error_no_internet), Toast.LENGTH_LONG).show()
            return
        }
        val username = viewModel.usernameInputValue
        val password = viewModel.passwordInputValue
        val usernameLowercase = username?.toLowerCase()
        // The demo account logs in with a fixed instance guid.
        val instanceGuid = if (usernameLowercase == "demoaccount")
            if (password == "DEMO_PASSWORD_PLACEHOLDER")
                "DEMO_INSTANCE_GUID_PLACEHOLDER"
            else
                PrefUtils.getFromPrefs(this, INSTANCE_GUID_KEY, "")
        else
            PrefUtils.getFromPrefs(this, INSTANCE_GUID_KEY, "")

        // Set the logged in users.

        @Suppress("UNCHECKED_CAST")
        val savedUsers = PrefUtils.getSerializeable(this, LOGGED_IN_USER_NAMES) as ArrayList<String>?

        val usernames = HashSet<String>()
        // On the first login nothing is stored yet, so the set stays empty and
        // userMeProfileObserver will post the guid.
        if (savedUsers != null) {
            usernames.addAll(savedUsers.toTypedArray())
        }

        Log.d(TAG, "Logged in usernames: " + savedUsers.toString())

        Log.d(TAG, "Logging in user - Username: $username , InstanceGuid: $instanceGuid")
        viewModel.setLoggedInUsers(usernames)
        // The non-null assertions rely on onClick having rejected empty inputs.
        viewModel.loginWithoutChallenge(username!!, password!!, instanceGuid)
    }

     /**
      * Appends the name to the view model's set and writes the whole set back as an ArrayList, the
      * type startCredentialsLoginProcess casts the stored value to. A null name rewrites the list
      * unchanged.
      */
     private fun saveUsernameToLoggedInUserList(username: String?){
         if (username != null) {
             viewModel.appendLoggedInUser(username)
         }

         val usernames = viewModel.usernames
         val newUserNames = ArrayList(usernames!!)

         PrefUtils.saveSerializeable(this@NewLoginActivity, LOGGED_IN_USER_NAMES, newUserNames)
     }

     //endregion credentials login methods


    //region biometric methods
    @RequiresApi(Build.VERSION_CODES.M)
    private fun handleToggleFingerprintActivation(){
        Log.d(TAG,"Biometrics State Status: ${viewModel.biometricState.name}")
        // The selected state is stored through the view model, together with sharedPrefs, so
        // onResume reads it back later.
        when(viewModel.biometricState){
            BiometricsState.Off -> {
                // 11: no biometrics enrolled on the device
                if(biometricsController.getBiometricManagerAuth() == 11){
                    dialogBuilder.buildSecuritySettingsDialog()
                }else{
                    dialogBuilder.buildFingerprintActivateDialog()
                    // Nothing is stored yet: doneLoading saves the credentials after the next
                    // successful login and sets the state to On.
                    viewModel.setBiometricsState(sharedPrefs, BiometricsState.ActivateOnLogin)
                    mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_remove)
                }
            }
            // FirstTime falls to the empty branch; the toggle is hidden in that state.
            BiometricsState.On, BiometricsState.ActivateOnLogin -> {
                // Ask before clearing out the fingerprint data.
                dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
            }
            else -> {

            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun removeFingerprintLogin() {
        // Clears the controller's stored data, sets the state to Off and resets the toggle text to
        // "activate".
        biometricsController.clearLoginData()
        viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)
        Log.d(TAG, "Biometric State Status: ${viewModel.biometricState.name}")
        mTvBiometricIdLogin.text = getString(R.string.login_biometrics_fingerprint_activate)
    }
     //endregion biometric methods

    //region NemId Login Methods

    private fun loginWithNemId() {
        val intent = Intent(this, NemIdActivity::class.java)
        // The result, with its token extra, returns to onActivityResult under
        // NEM_ID_LOGIN_RESULT_CODE.
        startActivityForResult(intent, NEM_ID_LOGIN_RESULT_CODE)
    }


    //endregion NemId Login Methods

    //region dialog methods
    override fun getPasswordReset(username: String) {
        viewModel.getPasswordReset(username)
    }

    override fun sendChallengeAnswer(answer: String) {
        viewModel.sendChallengeAnswer(answer)
    }

    override fun sendEmailChallengeRequest() {
        // Starts the open challenge dialog's spinner; challengeRequestObserver stops it when the
        // wasEmail reply or an error arrives.
        switchRequestDialogLoading(true)
        viewModel.sendChallengeRequest(true, sharedPrefs)
    }
    //endregion dialog methods

    //region biometrics callback

    @TargetApi(Build.VERSION_CODES.M)
    override fun handleBiometricFail() {
        Toast.makeText(this, getString(R.string.login_biometrics_error_failed_to_login_with_fingerprint), Toast.LENGTH_SHORT).show()
    }

    override fun handleBiometricSuccess(username: String, password: String) {
        // Credentials come from the biometrics controller, not the form; setting FingerprintLogin
        // makes postLoginObserver show the prompt again on errors.
        val instanceGuid = PrefUtils.getFromPrefs(applicationContext, INSTANCE_GUID_KEY, "")
        Log.d(TAG, "Logging in user - Username: $username , InstanceGuid: $instanceGuid")
        viewModel.loginTypeType = LoginTypeEnum.FingerprintLogin
        viewModel.loginWithoutChallenge(username, password, instanceGuid)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun handleBiometricsUserLockout() { Toast.makeText(this, getString(R.string.login_biometrics_error_user_lockout), Toast.LENGTH_LONG).show() }

     override fun handleBiometricsCancelled() {
         // Cancelling the prompt asks whether to remove fingerprint login.
         dialogBuilder.buildConfirmRemoveFingerprintLoginDialog()
      }

    override fun handleBiometricsUserLockoutPermanent() { dialogBuilder.buildSecuritySettingsDialog() }

     //endregion biometrics callback

    //region dialog callbacks
    override fun createUserCredentials(credentialsModel: CredentialsModel) {
        // The input is kept so the NemIdLogin branch of userMeProfileObserver can pass this
        // username to switchToMainActivity.
        viewModel.setCredentialsDialogInputValue(credentialsModel)
        viewModel.createUserCredentials(credentialsModel.username, credentialsModel.password)
    }

    override fun doneLoading(isFromNemId: Boolean) {
        switchProgressLoading(false)
        // NemID logins end in an info dialog; every other login type may first store fingerprint
        // credentials and then finish through handleFinishLoginProcess.
        if(viewModel.loginTypeType == LoginTypeEnum.NemIdLogin ){
            dialogBuilder.buildNemIdFingerprintInfoDialog()
        }else{
            Log.d(TAG, "Checking fingerprint storage - Username: ${sharedPrefs.getString("username_storage_new", null)}")
            Log.d(TAG, "Biometrics Status: ${viewModel.biometricState.name}")
            // ActivateOnLogin was set by the toggle; here, on API 23+, the typed credentials go to
            // the controller and the view model's state becomes On.
            if(viewModel.biometricState == BiometricsState.ActivateOnLogin ){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    val username: String? = viewModel.usernameInputValue
                    biometricsController.storeUserDetails(username, viewModel.passwordInputValue)
                    viewModel.biometricState = BiometricsState.On
                    Log.d(TAG, "Biometrics State status${viewModel.biometricState}")
                }
            }
            handleFinishLoginProcess()
        }
    }

    override fun handleNemIdUserCredentials() {
        val username = Profile.getInstance().Username
        val errorMessage: String
        // An existing profile username leads to the choice dialog; otherwise the user is asked to
        // create credentials.
        if (username != null && username.isNotEmpty()) {
            dialogBuilder.buildUserChoiceDialog(username, "")
            return
        }else{
            errorMessage = getString(R.string.Opret_bruger)
        }
        dialogBuilder.buildInputCredentialsDialog(errorMessage)
    }

    override fun hasUserAllowedFingerprint(hasUserAllowedFingerprint: Boolean) {
        val sharedPrefsEditor = sharedPrefs.edit()
        // On consent the typed password is stored encrypted through Security, and the username is
        // stored as typed, under the keys the fingerprint flow reads.
        if(hasUserAllowedFingerprint){
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.On)
            val securityInstance = Security.getInstance(this)
            sharedPrefsEditor.putString("encrypted_password", securityInstance.encryptString("password_key", viewModel.passwordInputValue))
            sharedPrefsEditor.putString("username_storage_new", viewModel.usernameInputValue)
        }else{
            viewModel.setBiometricsState(sharedPrefs, BiometricsState.Off)
        }
        // apply writes in the background; the main activity is started either way, whatever the
        // user chose.
        sharedPrefsEditor.apply()
        switchToMainActivity(viewModel.usernameInputValue)
    }

    override fun startSecuritySettingsIntent() {
        val securityIntent = Intent(Settings.ACTION_SECURITY_SETTINGS)
        startActivity(securityIntent)
    }
    //endregion dialog callback

    //region credentials container models listener
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        // Only credential models are copied into the view model; onClick reads these values, so
        // they must arrive before the login button is tapped.
        if(containerModel is CredentialsModel){
            viewModel.setPasswordInputValue(containerModel.password)
            viewModel.setUserNameInputValue(containerModel.username)
        }
    }
    //endregion credentials container models listener

    //region / visual helper methods
    private fun switchProgressLoading(isLoading: Boolean){
            if (isLoading) {
                mProgressBar.visibility = View.VISIBLE
            } else {
                mProgressBar.visibility = View.GONE
            }
    }

    private fun switchRequestDialogLoading(isLoading: Boolean){
        Log.d(TAG,"switchRequestDialogLoading isLoading: $isLoading")
        // Does nothing until a challenge dialog has been built.
        if (mChallengeDialog != null) {
            if (isLoading) {
                mChallengeDialog!!.progressBar.visibility = View.VISIBLE
            } else {
                mChallengeDialog!!.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Only the spinner and a toast: the entered values stay in place for a retry.
     */
    private fun resetFormWithError(error: String){
        switchProgressLoading(false)
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    override fun attachBaseContext(newBase: Context?) {
        val applicationContext = ApplicationContext.getInstance()
        // Wraps the base context with the app's chosen locale, so resources on this screen resolve
        // in that language.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, applicationContext.locale))
    }
    //endregion visual helper methods

    //region Cache Load Methods
    override fun switchToMainActivity(username: String?) {
        // Config parameters are applied before the main activity starts; setAppConfigParameters
        // uses its argument only for the null or empty check.
        var appConfigParameters = Profile.getInstance().appConfigurationSettings

        setAppConfigParameters(appConfigParameters)

        Log.d(TAG, "Biometrics Status State: ${viewModel.biometricState.name}")
        // The flag is reset so a later NemID login in the same view model does not skip loading
        // cached data.
        viewModel.isUserAfterCredntialsCreated = false
        if(viewModel.loginTypeType != LoginTypeEnum.NemIdLogin){
            // NemID logins are not added to the saved username list.
            saveUsernameToLoggedInUserList(username)
        }
        mCredentialsComponentView.clearTextValues()

        // Save last used username. Only if they are using credentials.
        if (viewModel.loginTypeType == LoginTypeEnum.CredentialsLogin) {
            PrefUtils.saveToPrefs(this, "last_authenticated_username", viewModel.usernameInputValue)
        }

        // Start Main Activity.
        val intent = Intent(this, BNetActivity::class.java)
        // This activity is not finished here; the main activity is started as a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A screen asked for by a tapped notification is handed on, so it opens after signing in;
        // the extra is removed once handed on, so a later login on this screen opens the feed.
        getIntent().getSerializableExtra("followUpClass")?.let { intent.putExtra("followUpClass", it) }
        getIntent().removeExtra("followUpClass")
        startActivity(intent)
    }
    //endregion / Cache Load Methods

    private fun handleFinishLoginProcess(){
        Log.d(TAG, "Biometrics Status State: ${viewModel.biometricState.name}")

        // Only in FirstTime on API 23+ is the user asked about fingerprint login, and only when
        // the controller reports it available; hasUserAllowedFingerprint then switches screens.
        if(viewModel.biometricState == BiometricsState.FirstTime ){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                // 0: biometric authentication is available
                if(biometricsController.getBiometricManagerAuth() == 0 ){

                    viewModel.usernameInputValue?.let {
                        dialogBuilder.buildSaveFingerPrintDataToLoginDialog(it)
                    }
                }else{
                    switchToMainActivity(viewModel.usernameInputValue)
                }
                // Returns so the main activity is not started twice; on older API levels, or in
                // other states, the switch below runs.
                return
            }
        }
        switchToMainActivity(viewModel.usernameInputValue)
    }

    fun setAppConfigParameters(appConfigSettings: Map<String, String>?){
        // The map is read again from Profile, so the argument serves only as the null or empty
        // guard.
        if (appConfigSettings != null && appConfigSettings.isNotEmpty()) {
            ConfigUtils.handleConfigParametersFromDisctionary(Profile.getInstance().appConfigurationSettings, this)
        }
    }
    //endregion / helpers

    //region / Click Listener
    override fun onClick(view: View?) {
        when(view?.id){
            R.id.textview_login_login_button -> {
                // A tap with either field empty is ignored, with no message.
                if(viewModel.usernameInputValue.isNullOrEmpty() || viewModel.passwordInputValue.isNullOrEmpty()){
                    return
                }
                startCredentialsLoginProcess()
            }
            R.id.textview_login_nemid -> {
                loginWithNemId()
            }
            R.id.textview_login_fingerprint_toggle -> {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    handleToggleFingerprintActivation()
                }
            }
            R.id.textview_login_forgot_password ->{
                // The forgot password dialog is prefilled with the current username, which may be
                // null; its result reaches forgotPasswordObserver.
                dialogBuilder.buildForgotPasswordDialog(viewModel.usernameInputValue)
            }
            R.id.imageview_login_fingerprint_shower -> {
                // The fingerprint prompt is offered only on API 23 and up, where
                // biometricsController exists.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    showFingerprintPrompt()
                }
            }
        }
    }
    //endregion / Click Listener
}
