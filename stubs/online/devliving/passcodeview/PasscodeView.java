/*
 * Stand-in for the PasscodeView library, which no registry here serves:
 * a digit field that hands the passcode to its listener once four digits are in.
 * Only the members that ChangePinActivity calls.
 */
package online.devliving.passcodeview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PasscodeView extends EditText {

    private static final int DIGITS = 4;

    public interface PasscodeEntryListener {
        void onPasscodeEntered(String passcode);
    }

    private PasscodeEntryListener listener;

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override public void afterTextChanged(Editable s) {
                if (s.length() == DIGITS && listener != null) {
                    listener.onPasscodeEntered(s.toString());
                }
            }
        });
    }

    public void setPasscodeEntryListener(PasscodeEntryListener listener) {
        this.listener = listener;
    }

    public void clearText() {
        setText("");
    }

    public void requestToShowKeyboard() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }
}
