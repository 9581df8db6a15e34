/*
 * Shows a dialog where the user types a percentage between a start and an end bound, with at most
 * two decimals. Labels and bounds travel in the argument bundle, and onCreate reads them, inflates
 * the layout and wires the views, in that order. A text watcher checks every edit, enables confirm
 * only for a value inside the bounds and trims a third decimal digit. Button clicks go to an
 * optional Operator, set through setOperator, and then close the dialog.
 */
package com.bravivan.yicloudstore.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.Utils;

public class CommissionInputDialog extends BaseDialogFragment implements View.OnClickListener {
    private Operator operator;

    private String negativeLabel;

    private String positiveLabel;

    private double start;

    private double end;
    /**
     * Public, so code holding the dialog can reach the field; confirm sends its text unparsed.
     */
    public EditText mEditText;

    private TextView positiveButton, tvTitle;

    public static CommissionInputDialog newInstance() {
        return newInstance("取消", "确定");
    }

    /**
     * This overload puts no bounds in the bundle, so init reads start and end as 0.0, the default
     * for missing double keys.
     */
    public static CommissionInputDialog newInstance(String negativeLabel, String positiveLabel) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("negativeLabel", negativeLabel)
                .putString("positiveLabel", positiveLabel)
                .getBundle());
    }

    public static CommissionInputDialog newInstance(String negativeLabel, String positiveLabel,double start,double end) {
        return newInstance(JumpUtil.BundleBuilder.newBuilder()
                .putString("negativeLabel", negativeLabel)
                .putString("positiveLabel", positiveLabel)
                .putDouble("start", start)
                .putDouble("end", end)
                .getBundle());
    }

    public static CommissionInputDialog newInstance(Bundle bundle) {
        CommissionInputDialog fragment = new CommissionInputDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before findViews, which sets the button labels and the range title
        // from them.
        init();
        setContentView(R.layout.dialog_commission_input);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        negativeLabel = bundle.getString("negativeLabel");
        positiveLabel = bundle.getString("positiveLabel");
        start=bundle.getDouble("start");
        end=bundle.getDouble("end");
    }

    @Override
    protected void findViews() {
        TextView negativeButton = findView(R.id.commission_input_cancel);
        negativeButton.setText(negativeLabel);
        positiveButton = findView(R.id.commission_input_confirm);
        positiveButton.setText(positiveLabel);
        mEditText=findView(R.id.commission_input);
        tvTitle=findView(R.id.title);
        tvTitle.setText("输入"+Utils.getFriendNumber(start)+"%~"+ Utils.getFriendNumber(end) +"%之间的数字，可保留两位小数");
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        findView(R.id.close).setOnClickListener(this);

        registerViews();
    }

    @Override
    protected void registerViews() {
        mEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // The checks run in this order, and each change made here re-enters this watcher
                // with the new text.
                String tempStr = s.toString();
                if(tempStr.startsWith(".")){
                    // A leading dot is wiped, and the resulting empty text re-runs the watcher and
                    // disables confirm.
                    mEditText.setText("");
                }else if(tempStr.startsWith("00")){
                    // Any text starting with "00" is replaced whole by "0", so "005" also becomes
                    // "0", and the cursor moves to the end.
                    mEditText.setText("0");
                    mEditText.setSelection(mEditText.getText().length());
                }else if(tempStr.endsWith(".")){
                    positiveButton.setEnabled(false);
                }else if(TextUtils.isEmpty(tempStr)){
                    positiveButton.setEnabled(false);
                }else if(1 == tempStr.length()&&tempStr.equals("0")){
                    positiveButton.setEnabled(false);
                }else if(Double.parseDouble(tempStr)<start||Double.parseDouble(tempStr)>end){
                    positiveButton.setEnabled(false);
                }else{
                    // The index is above 0 because a leading dot was handled above. For "12.345"
                    // the dot is at index 2 with three digits after it, so delete(5, 6) drops the
                    // "5" and leaves "12.34"; the delete then re-runs the watcher on the shorter
                    // text.
                    if(tempStr.indexOf(".") >0){
                        int posDot = tempStr.indexOf(".");
                        int originLength = tempStr.length();
                        if(originLength-posDot-1>2){ //小数点后两位小数
                            s.delete(posDot+3, posDot+4);
                        }
                    }
                    positiveButton.setEnabled(true);
                }
            }
        });
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commission_input_confirm:
                if (operator != null) {
                    operator.clickPositiveButton(mEditText.getText().toString());
                }
                dismiss();
                break;
            case R.id.commission_input_cancel:
                if (operator != null) {
                    operator.clickNegativeButton();
                }
                dismiss();
                break;
            // The close icon dismisses without notifying the operator, unlike cancel.
            case R.id.close:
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
