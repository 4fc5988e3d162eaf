/*
 * Builds an alert dialog with a title, a description and one hinted text field, plus a progress
 * bar that callers reach through the public field. Both title-taking constructors inflate the
 * layout and set it as the dialog view; the accessors then read or change the field directly.
 */
package dk.velberel.bnet.views.dialogs

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import dk.velberel.bnet.R

class CustomInputDialogBuilder: AlertDialog.Builder {
    lateinit var progressBar: ProgressBar
    lateinit var editText: EditText

    constructor(context: Context?, title: String, content: String, editTextHint: String): super(context){
        initContent(title)
        initViews(editTextHint, content)
    }

    private fun initContent(title: String){
        this.setTitle(title)
    }

    private fun initViews(editTextHint: String, content: String){
        val inflater = LayoutInflater.from(this.context)
        val enterCredentialView: View = inflater.inflate(R.layout.dialog_custom_input,null)

        val dialogContent = enterCredentialView.findViewById<TextView>(R.id.input_dialog_content)
        this.progressBar = enterCredentialView.findViewById(R.id.input_dialog_progressbar)
        this.editText = enterCredentialView.findViewById(R.id.input_dialog_edit_text)

        dialogContent.text = content
        this.editText.hint = editTextHint

        this.setView(enterCredentialView)
    }

    fun getInputValue(): String{
        return this.editText.text.toString()
    }

    fun setInputText(text: String?){
        this.editText.setText(text)
    }

    fun setInputType(inputType: Int) {
        this.editText.inputType = inputType
    }

    /**
     * Same setup as the first constructor, but the dialog uses the given theme.
     */
    constructor(context: Context?, themeResId: Int, title: String, content: String, editTextHint: String): super(context, themeResId){
        initContent(title)
        initViews(editTextHint, content)
    }

    /**
     * This constructor skips initViews, so progressBar and editText stay unassigned and any
     * accessor touching them throws until a caller assigns them.
     */
    constructor(context: Context?): super(context)
}
