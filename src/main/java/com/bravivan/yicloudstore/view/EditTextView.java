/*
 * Restricts what an EditText accepts according to a valueInputType attribute. The constructor
 * reads the type and a maximum length, then initial installs a key listener for the chosen
 * character set. For types 1 and 6 it also adds a TextWatcher that clears text with a disallowed
 * first digit and otherwise forwards events to the watcher set through setTextWatcher. The length
 * limit is applied last, so the 11 set for types 1 and 6 replaces the attribute value.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravivan.yicloudstore.R;

public class EditTextView extends EditText {

    /**
     * Selects the input rules in initial; 0 or any value the switch does not handle keeps the
     * default key handling.
     */
    private int valueInputType = 0;
    private int valueMaxLength = 0;
    private TextWatcher mTextWatcher;

    public EditTextView(Context context) {
        this(context, null);
    }

    public EditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextView);
        // The input type and the max length both default to 0.
        valueInputType = a.getInt(R.styleable.EditTextView_valueInputType, 0);
        valueMaxLength = a.getInt(R.styleable.EditTextView_valueMaxLength, 0);
        a.recycle();
        initial();
    }

    private void initial() {
        switch (valueInputType) {
            // Digits only, at most 11 of them, and the first digit must be 1.
            case 1:
                valueMaxLength = 11;
                setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (mTextWatcher != null) {
                            mTextWatcher.beforeTextChanged(s, start, count, after);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (mTextWatcher != null) {
                            mTextWatcher.onTextChanged(s, start, before, count);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any non-empty text not starting with 1 is wiped. setText("") fires this
                        // method again with empty text, which takes the else branch, so the
                        // outside watcher sees only the empty result and never the rejected text.
                        if (s.length() > 0 && !getText().toString().startsWith("1")) {
                            setText("");
                        } else if (mTextWatcher != null) {
                            mTextWatcher.afterTextChanged(s);
                        }
                    }
                });
                break;
            // 2 accepts digits only, 4 digits and a dot, and 5 digits and X or x; these types get
            // no TextWatcher, so a watcher passed to setTextWatcher is never called for them.
            case 2:
                setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                break;
            case 3:
                // Letters and digits only, shown masked; the custom listener reports the password
                // variation as its input type and accepts only the ASCII letters and digits.
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                setKeyListener(new DigitsKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        return "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
                    }
                });
                break;
            case 4:
                setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                break;
            case 5:
                setKeyListener(DigitsKeyListener.getInstance("0123456789Xx"));
                break;
            case 6:
                // Same rules as type 1, except that a first digit of either 0 or 1 is kept.
                valueMaxLength = 11;
                setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        if (mTextWatcher != null) {
                            mTextWatcher.beforeTextChanged(s, start, count, after);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (mTextWatcher != null) {
                            mTextWatcher.onTextChanged(s, start, before, count);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length() > 0 && (!getText().toString().startsWith("0") && !getText().toString().startsWith("1"))) {
                            setText("");
                        } else if (mTextWatcher != null) {
                            mTextWatcher.afterTextChanged(s);
                        }
                    }
                });
                break;
        }

        // 设置最大输入长度
        if (valueMaxLength > 0) {
            // Replaces any filters already set with a single length filter; a length of 0 leaves
            // the filters unchanged.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(valueMaxLength)});
        }
    }

    /**
     * Read only by the watchers installed for types 1 and 6, which check the field on each event,
     * so it can be set after construction.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }
}
