/*
 * Builds an alert dialog whose view asks for a username, a password and a repeated password, under
 * a given title and description. The constructor sets the title, stores the listener, inflates the
 * layout and then attaches text watchers. The username and password watchers copy each edit into
 * one shared CredentialsModel and pass that same object to the listener. Callers check the fields
 * with isInputValid before using the credentials, and can prefill the username or replace the
 * listener later.
 */
package dk.velberel.bnet.views.dialogs

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener

class CustomCredentialsDialogBuilder(
    context: Context?,
    title: String,
    content: String,
    containerListener: OnGetContainerModelListener
): AlertDialog.Builder(context){
    /**
     * Every listener call receives this same object, updated in place, so a kept reference also
     * sees later edits.
     */
    private var containerModel: CredentialsModel = CredentialsModel()
    private lateinit var etUsername: TextInputEditText
    private lateinit var etPassword: TextInputEditText
    private lateinit var etRepeatPassword: TextInputEditText
    private lateinit var listener: OnGetContainerModelListener

    /**
     * initViews must run before setupListeners, because the watchers attach to the lateinit fields
     * that it assigns.
     */
    init{
        initContent(title)
        initListener(containerListener)
        initViews(content)
        setupListeners()
    }


    /**
     * Only the text after each edit reaches the callback; the other two TextWatcher hooks do
     * nothing.
     */
    private fun afterTextChanged(editText: EditText, function: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                function(editable.toString())
            }
        })
    }

    private fun initContent(title: String){
        this.setTitle(title)
    }

    private fun initListener(containerListener: OnGetContainerModelListener) {
        this.listener = containerListener
    }

    private fun initViews(content: String){
        val inflater = LayoutInflater.from(this.context)
        val enterCredentialView: View = inflater.inflate(R.layout.dialog_credentials_custom_input,null)

        val dialogContent = enterCredentialView.findViewById<TextView>(R.id.textview_credentials_content_description)
        this.etUsername = enterCredentialView.findViewById(R.id.textinput_credentials_username)
        this.etPassword = enterCredentialView.findViewById(R.id.textinput_credentials_password)
        this.etRepeatPassword = enterCredentialView.findViewById(R.id.textinput_credentials_repeat_password)

        dialogContent.text = content

        this.setView(enterCredentialView)
    }

    /**
     * Only username and password are mirrored into the model; only isInputValid reads the repeat
     * field.
     */
    private fun setupListeners(){
        afterTextChanged(etPassword, {password ->
            containerModel.password = password
            listener.onContainerModelGet(containerModel)
        })

        afterTextChanged(etUsername, {username ->
            containerModel.username = username
            listener.onContainerModelGet(containerModel)
        })
    }

    /**
     * Checks run in order and stop at the first failure, so only that field gets an error. For
     * example, a two-character username fails the 3 to 50 length check, and the password is never
     * examined.
     */
    fun isInputValid(): Boolean {
        // matches requires the whole username to fit the pattern; an empty string would fit, but
        // the length check has already rejected it.
        val invalidChars = "([0-9a-zA-z_@.-]|[æøåÆØÅ])*"
        if( etUsername.text.toString().count()<3 || etUsername.text.toString().count()>50 ){
            etUsername.error = context.getString(R.string.create_user_error_must_contain)
            return false
        }

        if(!etUsername.text.toString().matches(Regex(invalidChars)) ){
            etUsername.error = context.getString(R.string.create_user_error_must_contain)
            return false
        }

        if (etPassword.text.toString().count()<8){
            etPassword.error = context.getString(R.string.Dit_kodeord_skal_være_minimum_8_tegn_langt)
            return false
        }

        if(etPassword.text.toString() != etRepeatPassword.text.toString()) {
            etRepeatPassword.error = context.getString(R.string.create_user_passwords_do_not_match)
            return false
        }

        return true
    }

    fun setContainerListener(containerListener: OnGetContainerModelListener) {
        this.listener = containerListener
    }

    /**
     * Setting the text fires the username watcher, so prefilling also updates the model and
     * notifies the listener.
     */
    fun setUsernameValue(username: String) {
        this.etUsername.setText(username)
    }
}
