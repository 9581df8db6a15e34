/*
 * Collects a new bank card's holder name, ID number, card number, bank, area and branch info, then
 * submits a withdrawal to the pay service. onCreate reads the amount, account type and days from
 * the fragment arguments. The bank and area rows open picker screens, and their choices come back
 * through onActivityResult. Commit runs checkInput, which asks for the payment password once every
 * field passes. takeOut then signs the parameters with MD5, posts them, and on success opens the
 * success screen, whose return reports result 21, broadcasts a success action and finishes the
 * host activity.
 */
package com.bravivan.yicloudstore.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.dialog.PasswordDialog;
import com.bravivan.yicloudstore.money.entity.Bank;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.InputCheckUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.MD5;
import com.bravivan.yicloudstore.tools.ToastUtil;

public class TakeOutNewCardFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * amount, accountType and days are copied from the arguments and sent unchanged; without
     * arguments they stay null, null and 0.
     */
    private String amount;
    private String accountType;
    private int days;
    private EditText nameEditText;
    private EditText idCardEditText;
    private EditText bankNumberEditText;
    private EditText bankEditText;
    private TextView bankText;
    private TextView areaText;
    private ImageView ivPrivate;
    private ImageView ivPublic;
    /**
     * Bank chosen in the picker; null until a result with code 19 arrives, and checkInput refuses
     * to submit while it is null.
     */
    private Bank bank;
    /**
     * Defaults to 1, the value the private-type option sets; the public option sets 0, and the
     * value is sent and signed as a number string.
     */
    private int bankType = 1;
    /**
     * These are filled by checkInput just before the password prompt and read later by takeOut, so
     * takeOut relies on checkInput having run first.
     */
    private String idCard;
    private String cardName;
    private String bankCardNum;
    private String bankId;
    private String area;
    private String bankNameAdds;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            amount = bundle.getString("amount");
            accountType = bundle.getString("accountType");
            days = bundle.getInt("days");
        }
        setContentView(R.layout.fragment_money_take_out_new_card);
        findViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers are launched with request code 18, so the result code tells them apart: 19
        // carries a Bank parcelable, 20 an area string, and any other result changes nothing.
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    case 19:
                        bank = data.getParcelableExtra("bank");
                        bankText.setText(bank.getName());
                        break;
                    case 20:
                        areaText.setText(data.getStringExtra("area"));
                        break;
                }
                break;
            // Request code 19 is the success screen launched after a successful withdrawal;
            // whatever it returns, this reports 21 to the caller, broadcasts the take-out success
            // action and closes the activity.
            case 19:
                getActivity().setResult(21);
                getActivity().sendBroadcast(new Intent("com.bravivan.yicloudstore.take_out_success"));
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void findViews() {
        nameEditText = findView(R.id.card_name);
        idCardEditText = findView(R.id.card_id);
        bankNumberEditText = findView(R.id.card_number);
        ivPrivate = findView(R.id.iv_private);
        ivPublic = findView(R.id.iv_public);
        bankEditText = findView(R.id.card_bank_info);
        bankText = findView(R.id.bank_text);
        areaText = findView(R.id.area_text);
        findView(R.id.card_bank).setOnClickListener(this);
        findView(R.id.card_area).setOnClickListener(this);
        findView(R.id.card_commit).setOnClickListener(this);
        findView(R.id.type_private).setOnClickListener(this);
        findView(R.id.type_public).setOnClickListener(this);
        // Pan mode shifts the window so the focused field stays visible when the keyboard opens;
        // it is skipped when there is no container activity or window.
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            Window window = containerActivity.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two type options act as a radio pair: each sets bankType and swaps the check
            // icons so only one shows as selected.
            case R.id.type_private:
                bankType = 1;
                ivPrivate.setImageResource(R.mipmap.icon_common_gou_hov);
                ivPublic.setImageResource(R.mipmap.icon_common_gou_nor);
                break;
            case R.id.type_public:
                bankType = 0;
                ivPrivate.setImageResource(R.mipmap.icon_common_gou_nor);
                ivPublic.setImageResource(R.mipmap.icon_common_gou_hov);
                break;
            case R.id.card_bank:
                // The current bank, if any, is passed so the picker can start from it; request
                // code 18 routes the choice back to onActivityResult.
                Bundle bundle = new Bundle();
                if (bank != null) {
                    bundle.putParcelable("bank", bank);
                }
                JumpUtil.jumpForResult(this, CardBankFragment.class.getName(), "选择开户银行", bundle, 18);
                break;
            case R.id.card_area:
                // The area picker shares request code 18 with the bank picker; only its result
                // code, 20, separates the two.
                JumpUtil.jumpForResult(this, CardAreaFragment.class.getName(), "选择开户区域", 18);
                break;
            case R.id.card_commit:
                checkInput();
                break;
        }
    }

    /**
     * Checks fields in screen order, showing a toast and returning at the first problem; for
     * example, an empty name stops here before the ID or card number is even read.
     */
    private void checkInput() {
        cardName = nameEditText.getText().toString();
        if (TextUtils.isEmpty(cardName)) {
            ToastUtil.show("请输入姓名");
            return;
        }
        idCard = idCardEditText.getText().toString();
        // isIdCard receives the prompt text as its second argument; a false return stops the
        // submission here.
        if (!InputCheckUtil.isIdCard(idCard, "请输入身份证号")) {
            return;
        }
        bankCardNum = bankNumberEditText.getText().toString();
        if (TextUtils.isEmpty(bankCardNum)) {
            ToastUtil.show("请输入银行卡号");
            return;
        }
        if (bank == null) {
            ToastUtil.show("请选择卡片所属银行");
            return;
        }
        // bankId is read only after the null check above, so it always comes from the picked bank.
        bankId = bank.getId();
        // The area is taken from the label the area picker fills, so empty text here means no area
        // has been chosen.
        area = areaText.getText().toString();
        if (TextUtils.isEmpty(area)) {
            ToastUtil.show("请选择开户区域");
            return;
        }
        bankNameAdds = bankEditText.getText().toString();
        if (TextUtils.isEmpty(bankNameAdds)) {
            ToastUtil.show("请输入开户行信息");
            return;
        }
        // Nothing is sent yet; takeOut runs only when the dialog's callback delivers the entered
        // password.
        PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
            @Override
            public void onFinishInput(String pwd) {
                takeOut(pwd);
            }
        });
    }

    private void takeOut(String pwd) {
        // The signature input is every key=value pair joined with no separators in ASCII key order
        // (bankCardNum before bankcardid), with bankcardid left empty, then the account's secret
        // key appended. For example, accountType=A and amount=100 start it as
        // accountType=Aamount=100. The desc value uses the same expression as the desc parameter,
        // so the two always agree.
        String sn = new StringBuilder()
                .append("accountType=").append(accountType)
                .append("amount=").append(amount)
                .append("area=").append(area)
                .append("bankCardNum=").append(bankCardNum)
                .append("bankId=").append(bankId)
                .append("bankNameAdds=").append(bankNameAdds)
                .append("bankType=").append(bankType)
                .append("bankcardid=")
                .append("cardName=").append(cardName)
                .append("desc=").append("收款码账户".equals(accountType)?"收款码提现":"现金账户提现")
                .append("idCard=").append(idCard)
                .append("numOfDays=").append(days)
                .append("paypassword=").append(pwd)
                .append(WalletUser.getAccount().getSeckey())
                .toString();
        // Every signed field is also sent as a parameter with the same value, and the MD5 of the
        // string above goes in sn, so a field changed on one side must be changed on the other.
        request(RequestBuilder.post()
                .url("https://pay.example/user/account/deposit")
                .useCookie("https://pay.example")
                .addParameter("accountType", accountType)
                .addParameter("amount", amount)
                .addParameter("area", area)
                .addParameter("bankcardid", "")
                .addParameter("bankCardNum", bankCardNum)
                .addParameter("bankId", bankId)
                .addParameter("bankNameAdds", bankNameAdds)
                .addParameter("bankType", bankType + "")
                .addParameter("cardName", cardName)
                .addParameter("desc", "收款码账户".equals(accountType)?"收款码提现":"现金账户提现")
                .addParameter("idCard", idCard)
                .addParameter("numOfDays", days + "")
                .addParameter("paypassword", pwd)
                .addParameter("sn", MD5.GetMD5Code(sn)),
        new QDZRequestListener() {
            // onStart shows the loading indicator, and both onFail and onSuccess hide it before
            // doing anything else.
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("提现失败");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    // Switching on a null String throws NullPointerException, so null is mapped to
                    // an empty string; every account type ends at the same jump.
                    switch (accountType == null ? "" : accountType) {
                        case "现金账户":
                        default:
                            // Request code 19 makes the return from the success screen land in the
                            // request-code-19 branch of onActivityResult.
                            JumpUtil.jumpForResult(TakeOutNewCardFragment.this, TakeOutSuccessFragment.class.getName(), "提现", 19);
                            break;
                    }
                } else {
                    // A response the server marks unsuccessful shows its message and leaves the
                    // form filled, so the user can correct it and commit again.
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }
}
