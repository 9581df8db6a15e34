/*
 * Wraps each screen's layout in a FrameLayout root that stacks, from bottom to top, the content,
 * an empty view created on first use and a loading overlay created on first use. The destroyed
 * flag, set in onDestroy, gates every request and every wrapped callback, so answers that arrive
 * after the fragment dies are muted. Title-bar helpers act only when the host is a
 * ContainerActivity, and request and dialog helpers act only when it is a BaseActivity; otherwise
 * they do nothing. setContentView must run before onCreateView, or the fragment gets no view.
 */
package com.bravivan.yicloudstore.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bravivan.common.view.EmptyView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.request.BaseRequestListener;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;

/**
 * The base of the app's screens. setContentView (called in the subclass's onCreate) inflates the
 * layout at once into a root that also holds the empty view and the loading overlay; onCreateView
 * returns that root. Requests go through the host BaseActivity; their answers are dropped once
 * this fragment is destroyed.
 */
public class BaseNotifyFragment extends Fragment {

    private FrameLayout rootView;
    private View contentView;
    private int emptyLayoutId;
    private View emptyView;
    private View loadingView;
    /**
     * Set in onDestroy and read both when a request is sent and when each of its callbacks
     * arrives.
     */
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here so that requests are accepted again whenever onCreate runs on this
        // instance.
        destroyed = false;
    }

    /**
     * Each call builds a new root, so the empty view and overlay of an earlier root are forgotten
     * and will be rebuilt inside the new one.
     */
    public void setContentView(@LayoutRes int layoutId) {
        rootView = new FrameLayout(getActivity());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflating against rootView without attaching lets the layout's root get FrameLayout
        // layout params before addView.
        contentView = LayoutInflater.from(getActivity()).inflate(layoutId, rootView, false);
        rootView.addView(contentView);
        emptyView = null;
        loadingView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same root is returned when the view is created again (e.g. in a ViewPager).
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Null when setContentView was never called.
        return rootView;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Searches only the inflated content, not the empty view or the overlay; null before
        // setContentView.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void registerViews() {
    }

    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        // Null for any other host, and then request, showLoadingDialog and hideLoadingDialog do
        // nothing.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public ContainerActivity getContainerActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof ContainerActivity ? (ContainerActivity) activity : null;
    }

    public void hideNavigationBar() {
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.hideNavigationBar();
        }
    }

    public void addTextButton(String text, int color, View.OnClickListener listener) {
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.addTextButton(text, color, listener);
        }
    }

    public void clearTitleButton() {
        ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.clearTitleButton();
        }
    }

    /**
     * Nothing is sent, and no callback runs, when there is no BaseActivity host or the fragment is
     * already destroyed.
     */
    public <T> void request(RequestBuilder builder, BaseRequestListener<T> listener) {
        BaseActivity activity = getBaseActivity();
        if (activity != null && !destroyed) {
            activity.request(builder, guard(listener));
        }
    }

    /**
     * Wraps the listener so its callbacks stop once this fragment is destroyed. The wrapper keeps
     * the listener's kind, because BaseActivity calls onTokenOut only on a RequestListener.
     */
    @SuppressWarnings("unchecked")
    private <T> BaseRequestListener<T> guard(final BaseRequestListener<T> listener) {
        if (listener instanceof RequestListener) {
            final RequestListener l = (RequestListener) listener;
            return (BaseRequestListener<T>) new RequestListener() {
                @Override
                public Response convert(String result) {
                    // convert is not gated, so a response is still parsed after destroy; only the
                    // callbacks that touch the screen are muted.
                    return l.convert(result);
                }

                @Override
                public void onStart() {
                    if (!destroyed) l.onStart();
                }

                @Override
                public void onSuccess(Response response) {
                    if (!destroyed) l.onSuccess(response);
                }

                @Override
                public void onFail(Throwable throwable) {
                    if (!destroyed) l.onFail(throwable);
                }

                @Override
                public void onTokenOut(Context context) {
                    // Forwarded even after destroy, so an expired token is still handled by
                    // BaseActivity.
                    l.onTokenOut(context);
                }
            };
        }
        // Checked after RequestListener, so a listener of both kinds gets the RequestListener
        // wrapper.
        if (listener instanceof QDZRequestListener) {
            final QDZRequestListener l = (QDZRequestListener) listener;
            return (BaseRequestListener<T>) new QDZRequestListener() {
                @Override
                public QDZResponse convert(String result) {
                    return l.convert(result);
                }

                @Override
                public void onStart() {
                    if (!destroyed) l.onStart();
                }

                @Override
                public void onSuccess(QDZResponse response) {
                    if (!destroyed) l.onSuccess(response);
                }

                @Override
                public void onFail(Throwable throwable) {
                    if (!destroyed) l.onFail(throwable);
                }
            };
        }
        // Any other listener gets a plain wrapper with the same gating.
        return new BaseRequestListener<T>() {
            @Override
            public T convert(String result) {
                return listener.convert(result);
            }

            @Override
            public void onStart() {
                if (!destroyed) listener.onStart();
            }

            @Override
            public void onSuccess(T t) {
                if (!destroyed) listener.onSuccess(t);
            }

            @Override
            public void onFail(Throwable throwable) {
                if (!destroyed) listener.onFail(throwable);
            }
        };
    }

    /**
     * Covers this screen with a spinner that swallows touches; hides the empty view.
     */
    public void showLoading() {
        // Before setContentView there is no root to cover.
        if (rootView == null) {
            return;
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // The overlay is built once per root and then reused; being clickable, it consumes touches
        // meant for the views beneath it.
        if (loadingView == null) {
            FrameLayout overlay = new FrameLayout(rootView.getContext());
            overlay.setClickable(true);
            ProgressBar progressBar = new ProgressBar(rootView.getContext());
            overlay.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            rootView.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = overlay;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Keeps the overlay last in the root. For example, children [content, overlay] become
        // [content, empty, overlay] when the empty view is inserted at index 1, and the overlay
        // still stays on top.
        loadingView.bringToFront();
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showLoadingDialog(String hint) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showLoadingDialog(hint);
        }
    }

    /**
     * Hides the loading dialog and the loading overlay.
     */
    public void hideLoadingDialog() {
        // Runs first, so the overlay is hidden even when the host is not a BaseActivity.
        hideLoading();
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideLoadingDialog();
        }
    }

    public void setEmptyLayoutId(@LayoutRes int layoutId) {
        // The old empty view leaves the root and the new one is inflated at once, hidden, provided
        // setContentView has already run; otherwise only the id is kept.
        emptyLayoutId = layoutId;
        if (emptyView != null && rootView != null) {
            rootView.removeView(emptyView);
        }
        emptyView = null;
        getEmptyView();
    }

    /**
     * The empty view (the layout set by setEmptyLayoutId, else a plain EmptyView); null before
     * setContentView.
     */
    public View getEmptyView() {
        if (emptyView == null && rootView != null) {
            LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
            // Zero means that no layout was set, so the default layout is used.
            int layoutId = emptyLayoutId != 0 ? emptyLayoutId : R.layout.base_notify_empty;
            // Inflated without attaching so it can be inserted at index 1, just above the content
            // at index 0.
            emptyView = inflater.inflate(layoutId, rootView, false);
            emptyView.setVisibility(View.GONE);
            // Above the content, below the loading overlay.
            rootView.addView(emptyView, 1);
        }
        return emptyView;
    }

    /**
     * Does not hide the loading overlay; while the overlay is visible it covers the empty view.
     */
    public void loadingEmpty() {
        View view = getEmptyView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the empty view; the default EmptyView shows msg as its text.
     */
    public void loadingEmpty(String msg) {
        // Null before setContentView, and then nothing is shown.
        View view = getEmptyView();
        if (view == null) {
            return;
        }
        // A custom empty layout that is not an EmptyView ignores msg but is still shown.
        if (view instanceof EmptyView) {
            ((EmptyView) view).setPrimaryText(msg);
        }
        view.setVisibility(View.VISIBLE);
    }
}
