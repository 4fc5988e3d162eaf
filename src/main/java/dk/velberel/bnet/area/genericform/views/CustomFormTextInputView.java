/*
 * Builds a form row with a header label above one text field, both inflated into this view.
 * Callers read the entry through getInputText or the exposed EditText. Constructors inflate before
 * setting the header, watcher or input type, since those calls go straight to the child views.
 * Watchers are added rather than replaced, so each setInputWatcher call puts one more watcher on
 * the field.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomFormTextInputView extends RelativeLayout {

    public TextView mTvFormItemHeader;
    public EditText mEtFormInput;

    public EditText getFormInputView() {
        return mEtFormInput;
    }

    public CustomFormTextInputView(Context context) {
        super(context);
        initViews();
    }

    public CustomFormTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomFormTextInputView(Context context, String header) {
        super(context);
        initViews();
        setHeaderText(header);
    }

    public CustomFormTextInputView(Context context, String header, TextWatcher inputWatcher) {
        super(context);
        initViews();
        setHeaderText(header);
        addEditTextListener(inputWatcher);
    }

    public CustomFormTextInputView(Context context, String header, int inputType) {
        super(context);
        initViews();
        setHeaderText(header);
        setInputType(inputType);
    }

    /**
     * Copies the field's current content into a String, so later edits do not change the value
     * already returned.
     */
    public String getInputText() {
        return mEtFormInput.getText().toString();
    }

    /**
     * Adds the watcher next to any watcher registered before; earlier watchers keep firing.
     */
    public void setInputWatcher(TextWatcher watcher) {
        addEditTextListener(watcher);
    }

    public void setText(String text) {
        mEtFormInput.setText(text);
    }

    private void initViews() {
        inflate(getContext(), R.layout.form_input_view, this);
        mEtFormInput = (EditText) findViewById(R.id.edittext_form_input);
        mTvFormItemHeader = (TextView) findViewById(R.id.textview_header_form_input_view);

        // Masks out only the underline bit and keeps every other paint flag, so text the field
        // draws is not underlined by that flag.
        mEtFormInput.setPaintFlags(mEtFormInput.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
    }

    public void setHeaderText(String text) {
        mTvFormItemHeader.setText(text);
    }

    /**
     * Takes an InputType flag combination, which sets the keyboard and text handling for this one
     * field.
     */
    public void setInputType(int inputType) {
        mEtFormInput.setInputType(inputType);
    }

    private void addEditTextListener(TextWatcher watcher) {
        mEtFormInput.addTextChangedListener(watcher);
    }


}
