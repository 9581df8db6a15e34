/*
 * Restricts a text field to a non-negative decimal with at most integerDigits digits before the
 * point and decimalDigits after it, both read from layout attributes. Every text change runs
 * checkInput, which either clears the field or drops its last character. Because setText fires the
 * text watchers again, the check repeats on the shortened text until it passes. A caller's
 * TextWatcher set through setTextWatcher gets every callback, and its afterTextChanged receives
 * the corrected text. getNumber turns the current text into a double.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bravivan.yicloudstore.R;

import java.math.BigDecimal;

public class NumberEditText extends EditText {

    /**
     * Both limits stay 0 when no attributes are given. An integerDigits of 0 switches checkInput
     * to a mode that only accepts values of the form 0.xxx.
     */
    private int integerDigits;
    private int decimalDigits;
    private TextWatcher textWatcher;

    public NumberEditText(Context context) {
        this(context, null);
    }

    public NumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        integerDigits = 0;
        decimalDigits = 0;
        init(attrs);
    }

    /**
     * 初始化
     *
     * @param attrs
     */
    private void init(AttributeSet attrs) {
        // Only digits and the point can be typed, so a sign or any other character never reaches
        // checkInput.
        setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.NumberEditText);
            integerDigits = array.getInteger(R.styleable.NumberEditText_integerDigits, 0);
            decimalDigits = array.getInteger(R.styleable.NumberEditText_decimalDigits, 0);
            array.recycle();
        }

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) {
                    textWatcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) {
                    textWatcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the caller's watcher so that watcher sees the text after any
                // trimming. getText() is passed instead of s for the same reason.
                checkInput();
                if (textWatcher != null) {
                    textWatcher.afterTextChanged(getText());
                }
            }
        });
    }

    /**
     * 验证输入输入框输入内容是否正确
     */
    private void checkInput() {
        String txt = getText().toString();
        if (!TextUtils.isEmpty(txt)) {
            // A leading point empties the field instead of trimming it.
            if (txt.startsWith(".")) {
                setText("");
                return;
            }
            // integerDigits=0时，只能输入以0.开头的小数
            if (integerDigits == 0) {
                // With integerDigits 0, text not starting with 0 is cleared, and so is a second
                // digit after the 0, such as "01". A lone "0" and "0." both pass.
                if (!txt.startsWith("0")) {
                    setText("");
                } else if (txt.length() > 1 && !txt.startsWith("0.")) {
                    setText("");
                } else {
                    int pointNumber = getPointCount(txt);
                    // After "0." the rest are decimals, so they are limited to decimalDigits too.
                    if (pointNumber > 1 || txt.length() - 2 > decimalDigits) {
                        // Example with decimalDigits 2: "0.123" has length 5, and 5 - 2 = 3 > 2,
                        // so it becomes "0.12". A second point, as in "0.1.", is trimmed as well.
                        setText(txt.substring(0, txt.length() - 1));
                        setSelection(getText().length());
                    }
                }
            } else {
                // A second leading zero is removed, so "00" becomes "0". A single leading zero
                // such as "05" still passes when it fits integerDigits.
                if (txt.startsWith("00")) {
                    setText(txt.substring(0, txt.length() - 1));
                    setSelection(getText().length());
                } else {
                    if (txt.contains(".")) {
                        // 判断整数位长度是否合理
                        int pointIndex = txt.indexOf(".");
                        // pointIndex equals the number of integer digits. With integerDigits 3,
                        // "123." passes and "1234." is cut back.
                        if (pointIndex > integerDigits) {
                            setText(txt.substring(0, txt.length() - 1));
                            setSelection(getText().length());
                            return;
                        }
                        // 判断小数位长度是否合理
                        int decimalDigitsNumber = txt.length() - pointIndex - 1;
                        if (decimalDigitsNumber > decimalDigits) {
                            setText(txt.substring(0, txt.length() - 1));
                            setSelection(getText().length());
                            return;
                        }
                        int pointNumber = getPointCount(txt);
                        // Catches a second point that the length checks let through, so "1.."
                        // becomes "1.".
                        if (pointNumber > 1) {
                            setText(txt.substring(0, txt.length() - 1));
                            setSelection(getText().length());
                        }
                    } else {
                        // Without a point the whole text is integer digits. One trailing character
                        // is dropped on each pass until the length fits.
                        if (txt.length() > integerDigits) {
                            setText(txt.substring(0, txt.length() - 1));
                            setSelection(getText().length());
                        }
                    }
                }
            }
        }
    }

    /**
     * 小数点个数
     *
     * @param txt
     * @return
     */
    private int getPointCount(String txt) {
        // Counts every '.' character; checkInput treats any count above 1 as invalid.
        int n = 0;
        for (int i = 0; i < txt.length(); i++) {
            if (txt.substring(i, i + 1).equals(".")) {
                n++;
            }
        }
        return n;
    }

    /**
     * The watcher can be replaced or set to null at any time, because the internal listener checks
     * for null on each callback.
     */
    public void setTextWatcher(TextWatcher watcher) {
        this.textWatcher = watcher;
    }

    /**
     * 得到输入输入框内容数值
     */
    public double getNumber() {
        // Empty text and text that BigDecimal cannot parse both yield 0. A parse exception is
        // printed and swallowed.
        double number = 0;
        try {
            if (length() > 0) {
                number = (new BigDecimal(getText().toString())).doubleValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }
}
