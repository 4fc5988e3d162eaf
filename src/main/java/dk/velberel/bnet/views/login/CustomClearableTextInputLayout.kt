/*
 * Text input layout that inflates the clearable text-input layout resource into itself as soon as
 * it is constructed.
 */
package dk.velberel.bnet.views.login

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.google.android.material.textfield.TextInputLayout

import dk.velberel.bnet.R

class CustomClearableTextInputLayout(context: Context, attrs: AttributeSet?) :
        TextInputLayout(context, attrs) {
    init {
        View.inflate(context, R.layout.custom_view_text_input_layout_clearable, this)
    }
}
