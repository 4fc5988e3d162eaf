/*
 * A form field that pairs a header label with a CustomPrefixEditText and, when built from a
 * CustomGenericTextInputModel, shapes the input by the model's per-character validation format: a
 * pattern hint, a length cap, a prefix, a digits-plus-separators key set and a text colour based
 * on minimum length. While the user types, a CustomTextWatcher does the live work: its
 * afterTextChanged recolours the text, appends or strips separator characters, writes the text
 * back to containerModel and passes the model to listener. The model constructor depends on its
 * call order: containerModel and listener are set first, the initial text is set before the
 * watcher is attached, and the validation format is applied last.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.models.inputvalidation.CharActionType;
import dk.velberel.bnet.area.genericform.models.inputvalidation.CharInputType;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputCharValidationFormat;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;

import java.util.HashSet;
import java.util.List;

public class CustomGenericTextInputView extends RelativeLayout {
    public CustomPrefixEditText mEtFormInput;
    public TextView mTvFormItemHeader;
    public int editTextSize;
    /**
     * Null for every constructor except the model one; setHeaderText and the watcher check for
     * that before touching it.
     */
    public CustomGenericTextInputModel containerModel;
    /**
     * May be null; the watcher checks it before notifying.
     */
    public OnGetContainerModelListener listener;
    public static final String TAG = "TextInputView";

    public CustomGenericTextInputView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Only initViews runs before this watcher is added, so containerModel and listener are
        // still null here and the watcher's afterTextChanged skips the model work.
        addEditTextListener(new CustomTextWatcher());
    }

    public CustomGenericTextInputView(Context context, String headerText) {
        super(context);
        initViews();
        // Attaching the watcher before the header is set still leaves it inert, because
        // containerModel is null in this constructor.
        addEditTextListener(new CustomTextWatcher());
        setHeaderText(headerText);
    }

    public CustomGenericTextInputView(Context context, CustomGenericTextInputModel containerModel, OnGetContainerModelListener listener) {
        super(context);
        // Must be assigned before setHeaderText and setInputValidationFormat, which read
        // containerModel.
        this.containerModel = containerModel;
        this.listener = listener;
        initViews();
        setHeaderText(containerModel.getHeaderText());
        setInputType(containerModel.getInputType());
        // Runs before setIsInputEnabled adds the watcher, so filling in the initial text does not
        // echo back into the model or the listener.
        setInputText(containerModel.getInputText());
        setIsInputEnabled(containerModel.isReadOnly());
        setInputValidationFormat(containerModel.getValidationFormat());
    }

    public CustomGenericTextInputView(Context context, String headerText, TextWatcher textWatcher) {
        super(context);
        initViews();
        setHeaderText(headerText);
        // Only the caller's watcher is attached here, so none of the model-driven auto-formatting
        // happens.
        addEditTextListener(textWatcher);
    }

    private void addEditTextListener(TextWatcher textWatcher) {
        mEtFormInput.addTextChangedListener(textWatcher);
    }

    private void applyPrefix(String prefix) {
        if (prefix != null)
            mEtFormInput.setPrefix(prefix);
    }

    public void setHeaderText(String headerText) {
        // Writes through containerModel when one is set; otherwise the text goes straight to the
        // label.
        if (containerModel != null) {
            containerModel.setHeaderText(headerText);
            mTvFormItemHeader.setText(containerModel.getHeaderText());
        } else {
            mTvFormItemHeader.setText(headerText);
        }
    }

    /**
     * Inserts or removes format characters after each edit, judging the direction by comparing
     * lengths with previousText. The index looked up is one past the character just typed. Both
     * edits act on the end of the text, not at the cursor. For example, if charIndex 2 is an
     * Insert of "-": typing "12" gives a cursor of 2, the looked-up index is 2, and "-" is
     * appended to make "12-". Backspacing "12-" to "12" looks up index 2 again and deletes the
     * last character, leaving "1".
     */
    private void handleAutoInputs(Editable text, String previousText) {
        // Selection start minus one is the position of the character just entered or removed, so
        // -1 means the cursor is at the start.
        int currentEditTextCursorPosition = mEtFormInput.getSelectionStart() -1;
        if (containerModel.getValidationFormat() != null) {
            List<InputCharValidationFormat> inputValidationFormats = containerModel.getValidationFormat().getInputCharValidationFormats();
            // The upper bound is size minus one, so the last position in the list never triggers
            // an auto-insert or auto-delete.
            boolean isIndexWithinValidationFormats = inputValidationFormats != null && currentEditTextCursorPosition >= 0 && currentEditTextCursorPosition < inputValidationFormats.size() - 1;
            if (isIndexWithinValidationFormats) {
                if (text.toString().length() > previousText.length()) {
                    InputCharValidationFormat inputCharValidationFormat = getValidationCharByIndexAttribute(currentEditTextCursorPosition + 1, inputValidationFormats);
                    if (inputCharValidationFormat != null) {
                        if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert)) {
                            if (inputCharValidationFormat.getInsertChar() != null) {
                                // Appending to the Editable inside afterTextChanged fires the
                                // watcher again for the inserted character.
                                text.append(inputCharValidationFormat.getInsertChar());
                            }
                        }
                    }
                } else {
                    InputCharValidationFormat inputCharValidationFormatExcess = getValidationCharByIndexAttribute(currentEditTextCursorPosition + 1, inputValidationFormats);
                    if (inputCharValidationFormatExcess != null) {
                        if (inputCharValidationFormatExcess.getCharActionType().equals(CharActionType.Insert)) {
                            int charCountIncludingEnteredInsertChar = mEtFormInput.getText().length();
                            if (charCountIncludingEnteredInsertChar > 0) {
                                mEtFormInput.getText().delete(charCountIncludingEnteredInsertChar - 1, charCountIncludingEnteredInsertChar);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on each entry's charIndex field rather than its place in the list, and returns the
     * first match. Returns null when no entry has that index.
     */
    private InputCharValidationFormat getValidationCharByIndexAttribute(int index, List<InputCharValidationFormat> inputValidationFormats) {
        for (InputCharValidationFormat inputCharValidationFormat :
                inputValidationFormats) {
            if (inputCharValidationFormat.getCharIndex() == index) {
                return inputCharValidationFormat;
            }
        }
        return null;
    }

    private void handleAllowCharacterInput(Character c) {
        int currentEditTextCursorPosition = mEtFormInput.getSelectionStart() -1;
        if (containerModel.getValidationFormat() != null) {
            List<InputCharValidationFormat> inputValidationFormats = containerModel.getValidationFormat().getInputCharValidationFormats();
            boolean isIndexWithinValidationFormats = inputValidationFormats != null && currentEditTextCursorPosition >= 0 && currentEditTextCursorPosition < inputValidationFormats.size();
            if (isIndexWithinValidationFormats) {
                InputCharValidationFormat inputCharValidationFormat = getValidationCharByIndexAttribute(currentEditTextCursorPosition, inputValidationFormats);
                if(inputCharValidationFormat != null) {// Is validatable char position
                    if (inputCharValidationFormat.getInsertChar() != null) {
                        if (inputCharValidationFormat.getCharInputIndex() == CharInputType.Numeric) {
                            if(!Character.isDigit(c)) {
                                int charCountIncludingEnteredInsertChar = mEtFormInput.getText().length();
                                mEtFormInput.getText().delete(charCountIncludingEnteredInsertChar - 1, charCountIncludingEnteredInsertChar);
                            }
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        // The layout must contain a CustomPrefixEditText and a TextView with these ids, otherwise
        // the casts or the later calls fail.
        RelativeLayout.inflate(getContext(), R.layout.form_input_view, this);
        mEtFormInput = (CustomPrefixEditText) findViewById(R.id.edittext_form_input);
        mTvFormItemHeader = (TextView) findViewById(R.id.textview_header_form_input_view);
        mEtFormInput.setHintTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
        // Clearing the background removes the edit text's default framing, so only the text and
        // hint are drawn.
        mEtFormInput.setBackground(null);
        mEtFormInput.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
    }

    public void setInputType(int inputType) {
        mEtFormInput.setInputType(inputType);
    }

    private void setInputText(String inputText) {
        mEtFormInput.setText(inputText);
    }

    public void setText(String inputText) {
        mEtFormInput.setText(inputText);
    }

    private void setInputValidationFormat(InputFieldValidationFormat validationFormat) {
        if (validationFormat != null) {
            // Tapping always moves the cursor to the end, which matches handleAutoInputs: it only
            // ever appends or deletes at the end of the text.
            mEtFormInput.setOnClickListener(v -> {
                mEtFormInput.setSelection(mEtFormInput.getText().length());
            });
            disableActionMode();
            // This reads containerModel rather than the validationFormat argument, so it depends
            // on containerModel having been set.
            handleSetTextColor();
            setupEditTextHint(validationFormat.getInputCharValidationFormats());
            setupEditTextLength(validationFormat.getMaxLength());
            applyPrefix(validationFormat.getInsertPrefix());
            // Kept after setInputType in the model constructor, because it only acts when the
            // input type is already numeric.
            setupAllowedCharacters(validationFormat.getInputCharValidationFormats());
        }
    }

    private void disableActionMode() {
        mEtFormInput.setCanPaste(false);
        mEtFormInput.setLongClickable(false);
    }

    private void handleSetTextColor() {
        // Recolouring only happens when max length, min length and both colours are all present,
        // even though the max length itself is not used. The colours are hex strings without "#".
        // Color.parseColor throws IllegalArgumentException for a malformed one.
        if (containerModel.getValidationFormat() != null && containerModel.getValidationFormat().getMaxLength() != null && containerModel.getValidationFormat().getFailedValidationColor() != null && containerModel.getValidationFormat().getSuccessfulValidationColor() != null && containerModel.getValidationFormat().getMinLength() != null) {
            int minLength = containerModel.getValidationFormat().getMinLength();
            String failedValidationColor = containerModel.getValidationFormat().getFailedValidationColor();
            String successfulValidationColor = containerModel.getValidationFormat().getSuccessfulValidationColor();
            // For example, with minLength 4, the text "12" gets the failed colour and "1234" gets
            // the successful one.
            if (mEtFormInput.length() < minLength) {
                mEtFormInput.setTextColor(Color.parseColor("#" + failedValidationColor));
            } else {
                mEtFormInput.setTextColor(Color.parseColor("#" + successfulValidationColor));
            }
        }
    }

    /**
     * The flag means read-only, so it is inverted for setEnabled.
     */
    private void setIsInputEnabled(boolean isReadOnly) {
        mEtFormInput.setEnabled(!isReadOnly);

        if (!isReadOnly) {
            // Only editable fields get the watcher, so a read-only field never writes text back to
            // the model or notifies the listener.
            addEditTextListener(new CustomTextWatcher());
        }
    }

    private void setupAllowedCharacters(List<InputCharValidationFormat> inputValidationFormats) {
        // This is an exact equality test, so a numeric type that also carries flags such as signed
        // or decimal does not qualify.
        if (mEtFormInput.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // The set removes duplicate separators before they are appended to the accepted
            // characters.
            HashSet<String> allowedCharacters = new HashSet<>();

            if (inputValidationFormats != null) {
                for (InputCharValidationFormat inputCharValidationFormat :
                        inputValidationFormats) {
                    if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert)) {
                        allowedCharacters.add(inputCharValidationFormat.getInsertChar());
                    }
                }
            }

            // For example, a single Insert entry of "-" gives "0123456789-" as the full accepted
            // set.
            StringBuilder acceptedCharacters = new StringBuilder("0123456789"); // Always allow numbers
            for (String allowedCharacter :
                    allowedCharacters) {
                acceptedCharacters.append(allowedCharacter);
            }

            mEtFormInput.setKeyListener(DigitsKeyListener.getInstance(acceptedCharacters.toString()));
        }
    }

    /**
     * Builds the hint as a mask: each Insert entry adds its character, each Validate entry adds
     * "x", and any other action type adds nothing. For example, Validate, Validate, Insert "-",
     * Validate, Validate gives "xx-xx". An empty list sets an empty hint, and a null list leaves
     * the hint unchanged.
     */
    private void setupEditTextHint(List<InputCharValidationFormat> inputValidationFormats) {
        if (inputValidationFormats != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (InputCharValidationFormat inputCharValidationFormat :
                    inputValidationFormats) {
                if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert)) {
                    if (inputCharValidationFormat.getInsertChar() != null)
                        stringBuilder.append(inputCharValidationFormat.getInsertChar());
                } else if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Validate)) {
                    stringBuilder.append("x");
                }
            }
            mEtFormInput.setHint(stringBuilder.toString());
        }
    }

    private void setupEditTextLength(Integer maxLength) {
        if (maxLength != null) {
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            // This replaces all existing input filters with this one length filter. A null
            // maxLength leaves the filters as they were.
            mEtFormInput.setFilters(fArray);
        }
    }

    /**
     * Tracks the text from before each change so afterTextChanged can tell whether the edit was an
     * insertion or a deletion. The three public string fields hold the most recent snapshot from
     * each callback.
     */
    public class CustomTextWatcher implements TextWatcher {
        public String previousText;
        public String beforeTextChanged = "";
        public String onTextChanged = "";
        public String afterTextChanged = "";

        private CustomTextWatcher() {
            // Seeds previousText with whatever text the field already holds when the watcher is
            // attached.
            previousText = mEtFormInput.getText().toString();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeTextChanged = mEtFormInput.getText().toString();
            new StringBuilder("beforeTextChanged ").append(beforeTextChanged).toString();
            // previousText is the text before this edit; handleAutoInputs compares its length with
            // the new text.
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged = mEtFormInput.getText().toString();
            new StringBuilder("onTextChanged ").append(mEtFormInput.getText().toString()).toString();
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (containerModel != null) {
                // Colouring runs before handleAutoInputs. The model is written after it, so
                // containerModel receives the text including any inserted or removed separator.
                handleSetTextColor();
                handleAutoInputs(text, previousText);
                containerModel.setInputText(text.toString());
                if (listener != null) {
                    listener.onContainerModelGet(containerModel);
                }
            }

            afterTextChanged = mEtFormInput.getText().toString();

            new StringBuilder("afterTextChanged ").append(afterTextChanged).toString();
        }
    }
}
