/*
 * Combines username and password fields into one login component that keeps a CredentialsModel in
 * step with their text. Each edit goes through an afterTextChanged watcher, which writes the text
 * into the shared model and hands that model to the registered OnGetContainerModelListener.
 * Password edits also switch the visibility toggle and the forgot-password link. Views are bound
 * in init before the watchers are attached.
 */
package dk.velberel.bnet.views.login

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.forgotpassword.ForgotPasswordDialog

/**
 * Username and password input fields with a "forgot password" link.
 */
class CustomCredentialsComponentView(context: Context?, attr: AttributeSet) : LinearLayout(context, attr) {

    private lateinit var forgotPassword: TextView
    private lateinit var layoutTextInputPassword: TextInputLayout
    private lateinit var layoutTextInputUsername: TextInputLayout
    private lateinit var etPassword: TextInputEditText
    private lateinit var etUsername: TextInputEditText
    /**
     * Lateinit, so any text change before setOnContainerGetListener is called reads it
     * uninitialized and throws.
     */
    private lateinit var listener: OnGetContainerModelListener

    /**
     * One instance for the view's lifetime, so every callback mutates and passes this same object
     * and the receiver sees later edits through it.
     */
    private var containerModel: CredentialsModel = CredentialsModel()


    init {
        View.inflate(context, R.layout.custom_view_credentials_container, this)
        initViews()
        setupListeners()

    }


    private fun buildForgotPasswordDialog() {
        // Prefills the dialog with whatever username is currently typed.
        ForgotPasswordDialog().showForgottenPasswordDialog(context, etUsername.text.toString())
    }

    private fun initViews() {
        etPassword = findViewById(R.id.edittext_login_password)
        // Cleared here, before setupListeners attaches the watchers, so this clear notifies
        // nobody.
        etPassword.text?.clear()
        etUsername = findViewById(R.id.edittext_clearable)
        layoutTextInputPassword = findViewById(R.id.textinputlayout_login_password)
        layoutTextInputUsername = findViewById(R.id.textinputlayout_clearablecontainer)
        forgotPassword = findViewById(R.id.textview_login_forgot_password)
        // Starts off because the password field begins empty, which matches what
        // togglePasswordControl sets for empty text.
        layoutTextInputPassword.isPasswordVisibilityToggleEnabled = false

    }

    private fun setupListeners() {
        etPassword.afterTextChanged {
            togglePasswordControl(it)
            containerModel.password = it
            listener.onContainerModelGet(containerModel)
        }

        etUsername.afterTextChanged {
            containerModel.username = it
            listener.onContainerModelGet(containerModel)
        }

        forgotPassword.setOnClickListener { buildForgotPasswordDialog() }
    }


    // The "forgot password" link is only shown while the password field is empty
    private fun togglePasswordControl(text: String) {
        if (text.isEmpty()) {
            layoutTextInputPassword.isPasswordVisibilityToggleEnabled = false
            forgotPassword.visibility = View.VISIBLE
        } else {
            layoutTextInputPassword.isPasswordVisibilityToggleEnabled = true
            forgotPassword.visibility = View.GONE
        }
    }


    /**
     * Wraps TextWatcher so that callers only get the final text after each change, as a String.
     */
    fun EditText.afterTextChanged(function: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                function.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Clearing fires the password watcher with an empty string, which shows the forgot-password
     * link again, disables the toggle and reports the model with an empty password.
     */
    fun clearTextValues() {
        etPassword.text?.clear()
        etPassword.clearFocus()
    }

    fun refreshText() {
        layoutTextInputUsername.hint = context.getString(R.string.USER_NAME)
        layoutTextInputPassword.hint = context.getString(R.string.PASSWORD)
        forgotPassword.text = context.getString(R.string.login_button_forgot)

    }


    /**
     * Replaces the dialog-opening click handler from setupListeners, since a view keeps only one
     * OnClickListener.
     */
    fun setContainerOnClickListener(listener: View.OnClickListener) {
        this.forgotPassword.setOnClickListener(listener)
    }

    fun setOnContainerGetListener(listener: OnGetContainerModelListener) {
        this.listener = listener
    }

    /**
     * Goes through the username watcher, so the model is updated and the listener is notified.
     */
    fun setUsername(username: String) {
        this.etUsername.setText(username)
    }
}
