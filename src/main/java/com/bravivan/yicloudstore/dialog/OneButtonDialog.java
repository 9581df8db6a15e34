/*
 * Shows a message with a single button whose label the caller chooses. The static factories store
 * the message and the label in the fragment arguments. onCreate reads them back into fields before
 * the views are built. A click on the button notifies an optional Operator, then closes the
 * dialog.
 */
package com.bravivan.yicloudstore.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;

public class OneButtonDialog extends BaseDialogFragment implements View.OnClickListener {

    private String content;
    private String label;

    private Operator operator;

    public static OneButtonDialog newInstance(String content, String label) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("content", content)
                .putString("label", label)
                .getBundle());
    }

    public static OneButtonDialog newInstance(Bundle bundle) {
        OneButtonDialog fragment = new OneButtonDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews copies the content and label fields
        // into the views.
        this.init();
        this.setContentView(R.layout.dialog_one_button);
        this.findViews();
    }

    private void init() {
        Bundle bundle = this.getArguments();
        // Arguments are expected to come from a newInstance overload. A key missing from the
        // bundle leaves that text null.
        this.content = bundle.getString("content");
        this.label = bundle.getString("label");
    }

    @Override
    protected void findViews() {
        TextView contentTextView = this.findView(R.id.dialog_content);
        TextView button = this.findView(R.id.dialog_button);

        contentTextView.setText(this.content);
        button.setText(this.label);

        button.setOnClickListener(this);
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_button:
                // The operator lives only in a field, not in the arguments, so it is null unless
                // setOperator was called on this instance. The dialog closes either way.
                if (this.operator != null) this.operator.clickButton();
                this.dismiss();
                break;
        }
    }

    public interface Operator {
        void clickButton();
    }
}
