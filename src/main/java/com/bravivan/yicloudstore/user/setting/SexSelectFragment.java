/*
 * Lets the user pick a sex and hands the choice back to the launching activity. A tap on either
 * option closes the host activity with result code 289 and a "sexCode" extra: "1" for the tv_man
 * view, "2" for the tv_female view.
 */
package com.bravivan.yicloudstore.user.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;

public class SexSelectFragment extends BaseNotifyFragment implements View.OnClickListener {

    final String SEX_CODE_MAN = "1";
    final String SEX_CODE_FEMALE = "2";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_sex_select);

        findView(R.id.tv_man).setOnClickListener(this);
        findView(R.id.tv_female).setOnClickListener(this);
    }

    private void finishView(int id) {
        Intent intent = new Intent();

        // Any clicked id other than tv_man maps to "2"; only the two option views are given this
        // listener.
        intent.putExtra("sexCode", id == R.id.tv_man ? SEX_CODE_MAN : SEX_CODE_FEMALE);
        // The launching activity receives this in onActivityResult and has to compare the result
        // code against 289.
        getActivity().setResult(289, intent);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        finishView(v.getId());
    }
}
