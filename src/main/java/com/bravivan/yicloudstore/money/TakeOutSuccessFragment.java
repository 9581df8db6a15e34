/*
 * Shows the withdrawal success screen, whose only action, the finish button, closes the host
 * activity and so returns control to the screen that launched it for a result.
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;

public class TakeOutSuccessFragment extends BaseNotifyFragment {
    private TextView finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_money_take_out_success);
        findViews();
    }

    @Override
    protected void findViews() {
        // registerViews is called right after the lookup, so the click listener is attached as
        // soon as the button is found.
        finishButton = findViewById(R.id.take_out_success_finish);
        registerViews();
    }

    @Override
    protected void registerViews() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
