/*
 * Shows a horizontal progress bar in the given container, fills it from 0 to 100 and then fades
 * the container out. hideLoading can cut the run short. Either way the hidden flag lets the fade
 * and the listener callback happen only once. The listener is read at the very end, so it can be
 * set any time before then.
 */
package com.DrameRia.Helper.Rest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Runs a progress bar across the loading container and hides the container when it is full.
 */
public class LoadingHelper {
    /**
     * Milliseconds for the bar to go from 0 to 100.
     */
    static final int PROGRESS_DURATION = 2500;
    /**
     * Milliseconds of the alpha fade before the container is set GONE.
     */
    static final int FADE_DURATION = 300;

    private RelativeLayout container;
    private ILoadingHelperListener listener;
    private ObjectAnimator progressAnimator;
    /**
     * Set at the first hideLoading call and never cleared, so an instance hides only once.
     */
    private boolean hidden;

    public interface ILoadingHelperListener {
        void loadingHidden();
    }

    public LoadingHelper(RelativeLayout container) {
        this.container = container;
    }

    public void setListener(ILoadingHelperListener listener) {
        this.listener = listener;
    }

    public void startAnimationOfProgress() {
        ProgressBar progress = new ProgressBar(container.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(progress, params);
        // ObjectAnimator drives the bar's progress property through ProgressBar.setProgress.
        progressAnimator = ObjectAnimator.ofInt(progress, "progress", 0, 100);
        progressAnimator.setDuration(PROGRESS_DURATION);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A full bar fades out rather than vanishing at once.
                hideLoading(false);
            }
        });
        progressAnimator.start();
    }

    /**
     * Hides the container once, at once when immediately is true, else after a short fade, and
     * then tells the listener.
     */
    public void hideLoading(boolean immediately) {
        if (hidden)
            return;
        hidden = true;
        if (progressAnimator != null) {
            // cancel fires onAnimationEnd, so the end listener is removed first to keep it from
            // calling back into hideLoading.
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
        if (immediately) {
            loadingGone();
            return;
        }
        // When the fade ends, the container is set GONE and the listener is told; the container
        // stays at alpha 0 afterwards.
        container.animate().alpha(0f).setDuration(FADE_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadingGone();
            }
        });
    }

    private void loadingGone() {
        container.setVisibility(View.GONE);
        if (listener != null)
            listener.loadingHidden();
    }
}
