package dk.velberel.bnet.views.login

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.textfield.TextInputLayout

import dk.velberel.bnet.R

class CustomPasswordInputLayout(context: Context, attrs: AttributeSet?) : TextInputLayout(context, attrs) {
    init {
        // Inflates the password layout into this view as soon as it is constructed.
        View.inflate(context, R.layout.custom_view_text_input_layout_password, this)
    }

    // CustomCredentialsComponentView switches the toggle inside the field's own afterTextChanged; switching it off
    // there makes material 1.2.1 drop its text watcher mid-dispatch (IndexOutOfBoundsException), so it waits a turn.
    @Suppress("OverridingDeprecatedMember")
    override fun setPasswordVisibilityToggleEnabled(enabled: Boolean) {
        post { super.setPasswordVisibilityToggleEnabled(enabled) }
    }
}
