/*
 * Base fragment for screens that swap a content view and a progress view during network work and
 * report to a host implementing Callback. Subclasses assign progressView and contentView and can
 * hand errorListener to requests. onPause cancels requests under tag, the runtime class name, so
 * each subclass cancels only its own.
 */
package app.auth.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;

import net.jalvitro.steampowers.vollyrestapi.AppController;

public class LoadingFragment extends Fragment {

    public Context context;
    public LoadingFragment.Callback callback;
    public View progressView;
    public View contentView;
    public final String tag = getClass().getName();

    public interface Callback {
        void onDataReady();

        void onSignInRequested();

        void onSignUpRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without Callback makes the cast throw before context is set, leaving both
            // null, and showProgress then returns early.
            callback = (Callback) context;
            this.context = context;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppController.getInstance().cancelPendingRequests(tag);
    }

    /**
     * Cross-fades the two views: when show is set, progressView fades in and contentView fades out.
     */
    public void showProgress(final boolean show) {
        // Returns early when detached; otherwise both views must already be assigned.
        if (context == null || getActivity() == null)
            return;
        final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        contentView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility changes when the fade ends, so the hidden view leaves the layout only
                // after fading.
                contentView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * showProgress(false) leaves contentView visible and progressView gone before the error is
     * passed on.
     */
    public final Response.ErrorListener errorListener = error -> {
        showProgress(false);
        AppController.getInstance().handleError(error, getActivity());
    };
}
