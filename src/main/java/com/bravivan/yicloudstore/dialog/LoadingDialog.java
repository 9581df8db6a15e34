package com.bravivan.yicloudstore.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;

/**
 * A spinner with an optional hint. One instance is reused for every request of an activity, so
 * show() while it is showing and dismiss() while it is not are ignored, and both allow state loss.
 */
public class LoadingDialog extends BaseDialogFragment {

    private static final String HINT = "hint";

    /** True from show() until dismiss() (or a cancel); the transaction may still be pending. */
    private boolean showing = false;
    private FragmentManager manager;

    public static LoadingDialog newInstance(String hint) {
        LoadingDialog dialog = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(HINT, hint);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        String hint = getArguments() == null ? null : getArguments().getString(HINT);
        TextView hintView = findView(R.id.loading_hint);
        hintView.setText(hint);
        hintView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // isAdded() is not checked: after dismiss() the removal may still be pending, and the
        // new add is queued behind it.
        if (showing || manager == null || manager.isDestroyed()) {
            return;
        }
        showing = true;
        this.manager = manager;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        // Removing the fragment also closes its dialog (DialogFragment.onDestroyView).
        if (manager != null && !manager.isDestroyed()) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only a dismissal of the current dialog (e.g. cancelled with back) ends the showing.
        // An old dialog, closed by a dismiss() just before a new show(), must not remove the
        // fragment again.
        if (dialog == getDialog()) {
            showing = false;
            super.onDismiss(dialog);
        }
    }
}
