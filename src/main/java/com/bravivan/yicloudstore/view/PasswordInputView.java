/*
 * Turns a grid of on-screen keys, ten digits plus a delete key inside a parent view, into input
 * for a PasswordView. The constructor registers this object as the click listener of each key.
 * onClick maps the clicked id to a digit string or a delete, and input and delete forward it to
 * the PasswordView given through setPasswordView.
 */
package com.bravivan.yicloudstore.view;

import android.view.View;

import com.bravivan.yicloudstore.R;

public class PasswordInputView implements View.OnClickListener {

    /**
     * Must be set before the first key press, since input and delete call it without a null check.
     */
    private PasswordView passwordView;

    public PasswordInputView(View parentView) {
        // Each of these ids must exist under parentView; a null result from findViewById would
        // make setOnClickListener throw.
        parentView.findViewById(R.id.input_0).setOnClickListener(this);
        parentView.findViewById(R.id.input_1).setOnClickListener(this);
        parentView.findViewById(R.id.input_2).setOnClickListener(this);
        parentView.findViewById(R.id.input_3).setOnClickListener(this);
        parentView.findViewById(R.id.input_4).setOnClickListener(this);
        parentView.findViewById(R.id.input_5).setOnClickListener(this);
        parentView.findViewById(R.id.input_6).setOnClickListener(this);
        parentView.findViewById(R.id.input_7).setOnClickListener(this);
        parentView.findViewById(R.id.input_8).setOnClickListener(this);
        parentView.findViewById(R.id.input_9).setOnClickListener(this);
        parentView.findViewById(R.id.input_delete).setOnClickListener(this);
    }

    public void setPasswordView(PasswordView passwordView) {
        this.passwordView = passwordView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.input_1:
                input("1");
                break;
            case R.id.input_2:
                input("2");
                break;
            case R.id.input_3:
                input("3");
                break;
            case R.id.input_4:
                input("4");
                break;
            case R.id.input_5:
                input("5");
                break;
            case R.id.input_6:
                input("6");
                break;
            case R.id.input_7:
                input("7");
                break;
            case R.id.input_8:
                input("8");
                break;
            case R.id.input_9:
                input("9");
                break;
            case R.id.input_0:
                input("0");
                break;
            case R.id.input_delete:
                delete();
                break;
            // Any other id is ignored, although only the eleven keys above are registered here.
            default:
                break;
        }
    }

    private void input(String data) {
        passwordView.input(data);
    }

    private void delete() {
        passwordView.delete();
    }
}
