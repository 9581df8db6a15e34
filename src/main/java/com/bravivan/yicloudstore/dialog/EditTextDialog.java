/*
 * Asks for one line of text under a title, with configurable button labels, starting text and
 * input type. All settings travel in the argument bundle: onCreate reads them in init, inflates
 * the layout, then fills the views. The positive button hands the current text to an optional
 * Operator, the negative button only notifies it, and both dismiss.
 */
package com.bravivan.yicloudstore.dialog;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;

public class EditTextDialog extends BaseDialogFragment implements View.OnClickListener {

    private String title;
    private String content;
    private String negativeLabel;
    private String positiveLabel;
    private int type;

    private Operator operator;

    public EditText mEditText;

    public static EditTextDialog newInstance(String title) {
        // The defaults are positive "好", negative "取消", empty content and phone input.
        return newInstance(title, "好", "取消", "", 0);
    }

    /**
     * Mind the order: the positive label comes before the negative one, the reverse of
     * CommissionInputDialog.newInstance.
     */
    public static EditTextDialog newInstance(String title, String positiveLabel, String negativeLabel, String content, int type) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("title", title)
                .putString("content", content)
                .putString("positiveLabel", positiveLabel)
                .putString("negativeLabel", negativeLabel)
                .putInt("type", type)
                .getBundle());
    }

    public static EditTextDialog newInstance(Bundle bundle) {
        EditTextDialog fragment = new EditTextDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.dialog_edit);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        content = bundle.getString("content");
        positiveLabel = bundle.getString("positiveLabel");
        negativeLabel = bundle.getString("negativeLabel");
        type = bundle.getInt("type");
    }

    @Override
    protected void findViews() {
        TextView contentTextView = findView(R.id.dialog_content);
        TextView positiveButton = findView(R.id.dialog_positive_button);
        TextView negativeButton = findView(R.id.dialog_negative_button);
        // The title is shown in the dialog_content view.
        contentTextView.setText(title);
        positiveButton.setText(positiveLabel);
        negativeButton.setText(negativeLabel);
        mEditText = findView(R.id.dialog_edit_value);
        // Type 0 gives phone input and 1 gives plain text; any other value keeps the input type
        // from the layout.
        switch (type) {
            case 0:
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 1:
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        mEditText.setText(content);
        // Puts the cursor after the starting text; content must be non-null because its length is
        // read.
        mEditText.setSelection(content.length());
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

    }

    /**
     * Held only in this field, so set it after newInstance; with no operator the buttons just
     * dismiss.
     */
    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_positive_button:
                if (operator != null) {
                    // The text is sent as typed, with no trimming or validation.
                    operator.clickPositiveButton(mEditText.getText().toString());
                }
                dismiss();
                break;
            case R.id.dialog_negative_button:
                if (operator != null) {
                    operator.clickNegativeButton();
                }
                dismiss();
                break;

            default:
                break;
        }
    }

    public interface Operator {
        void clickPositiveButton(String value);

        void clickNegativeButton();
    }
}
