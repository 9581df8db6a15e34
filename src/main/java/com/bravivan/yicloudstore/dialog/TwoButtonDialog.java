/*
 * Shows a message with a positive and a negative button. The factories store the message, both
 * labels and a colour type in the fragment arguments. init reads them back before findViews builds
 * the views. Each button notifies an optional Operator through its own method, then closes the
 * dialog.
 */
package com.bravivan.yicloudstore.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;

public class TwoButtonDialog extends BaseDialogFragment implements View.OnClickListener {

    private String content;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * Selects the negative button's text colour. 0 gives red (#E62129), 1 gives blue (#2A89FF),
     * and any other value keeps the layout's colour.
     */
    private int type = 0;

    private Operator operator;

    /**
     * A convenience overload with fixed default labels and type 0, which makes the negative button
     * red.
     */
    public static TwoButtonDialog newInstance(String content) {
        return newInstance(content, "好", "取消", 0);
    }

    public static TwoButtonDialog newInstance(String content, String positiveLabel, String negativeLabel, int type) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("content", content)
                .putString("positiveLabel", positiveLabel)
                .putString("negativeLabel", negativeLabel)
                .putInt("type", type)
                .getBundle());
    }

    public static TwoButtonDialog newInstance(Bundle bundle) {
        TwoButtonDialog fragment = new TwoButtonDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.init();
        this.setContentView(R.layout.dialog_two_button);
        this.findViews();
    }

    private void init() {
        Bundle bundle = this.getArguments();
        this.content = bundle.getString("content");
        this.positiveLabel = bundle.getString("positiveLabel");
        this.negativeLabel = bundle.getString("negativeLabel");
        // Bundle.getInt returns 0 for a missing key, so a bundle without "type" gets the red
        // negative button.
        this.type = bundle.getInt("type");
    }

    @Override
    protected void findViews() {
        TextView contentTextView = this.findView(R.id.dialog_content);
        TextView positiveButton = this.findView(R.id.dialog_positive_button);
        TextView negativeButton = this.findView(R.id.dialog_negative_button);

        // For example, type 1 turns the negative label #2A89FF, while a type of 2 matches no case
        // and leaves the colour unchanged.
        switch (this.type) {
            case 0:
                negativeButton.setTextColor(Color.parseColor("#E62129"));
                break;
            case 1:
                negativeButton.setTextColor(Color.parseColor("#2A89FF"));
                break;
        }

        contentTextView.setText(this.content);
        positiveButton.setText(this.positiveLabel);
        negativeButton.setText(this.negativeLabel);

        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_positive_button:
                // The operator is optional and lives only in a field. Both buttons dismiss whether
                // or not it is set.
                if (this.operator != null) this.operator.clickPositiveButton();
                this.dismiss();
                break;
            case R.id.dialog_negative_button:
                if (this.operator != null) this.operator.clickNegativeButton();
                this.dismiss();
                break;
        }
    }

    /**
     * Receives one call per click: clickPositiveButton or clickNegativeButton, before the dialog
     * dismisses.
     */
    public interface Operator {
        void clickPositiveButton();
        void clickNegativeButton();
    }
}
