/*
 * Detects the end of a scroll on a view by registering itself as the view's touch listener. When
 * the finger lifts or the gesture is cancelled, it starts a background thread that polls every
 * sleepTimeInMs. Once more than thresholdInMs has passed since the last track call, the thread
 * stops and the listener is called on the Handler's thread. Further track calls while tracking is
 * enabled push that deadline back, and a new touch disables tracking.
 */
package de.meldalio.fuelcompanion.tools;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.selsavik.androidstdlib.utils.DebugingUtils;

public class ScrollFinishedProvider implements View.OnTouchListener {
    private boolean isTrackingEnabled = false;
    private int sleepTimeInMs, thresholdInMs;
    private long lastTrack;
    private OnScrollFinishedListener listener;
    private Runner runner;
    /**
     * Bound to the Looper of the thread that constructs this object, which must have one; the
     * listener runs on that thread.
     */
    private Handler handler;

    public ScrollFinishedProvider(final int sleepTimeInMs, final int thresholdInMs,
                                  final OnScrollFinishedListener listener, final View view) {
        this.sleepTimeInMs = sleepTimeInMs;
        this.thresholdInMs = thresholdInMs;
        this.listener = listener;
        this.init(view);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_UP) {
            // Stops any running poller and clears the timestamp before a fresh cycle starts.
            this.reset();
            this.isTrackingEnabled = true;
            this.track();
        } else {
            this.isTrackingEnabled = false;
        }
        // Returning false leaves the touch for the view to handle as usual.
        return false;
    }

    public synchronized void reset() {
        this.lastTrack = 0;
        if (this.runner != null) {
            // The old thread exits after its current sleep; Runner checks run again before firing,
            // so it cannot fire meanwhile.
            this.runner.run = false;
            this.runner = null;
        }
    }

    /**
     * Ignored unless the last touch event ended a gesture. The poller is started before the
     * timestamp is set, but it sleeps first.
     */
    public synchronized void track() {
        if (this.isTrackingEnabled) {
            this.run();
            this.lastTrack = System.currentTimeMillis();
        }
    }

    private void fireOnScrollFinished() {
        this.reset();
        if (this.listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScrollFinished();
                }
            });
        }
    }

    private void init(final View view) {
        this.handler = new Handler();
        view.setOnTouchListener(this);
    }

    /**
     * A lastTrack of 0 means nothing is tracked. With a 100 ms sleep and a 300 ms threshold, a
     * lift at t = 0 is checked at about 100, 200 and 300 ms, where diff is not yet above 300, and
     * fires at about 400 ms.
     */
    private boolean isThreshHoldReached() {
        final long diff = System.currentTimeMillis() - this.lastTrack;
        return this.lastTrack != 0 && diff > this.thresholdInMs;
    }

    private void run() {
        if (this.runner == null) {
            this.runner = new Runner();
            new Thread(this.runner).start();
        }
    }

    public interface OnScrollFinishedListener {
        void onScrollFinished();
    }

    private class Runner implements Runnable {
        /**
         * volatile so that the polling loop sees a flag cleared by reset on another thread.
         */
        private volatile boolean run = true;

        @Override
        public void run() {
            while (this.run) {
                try {
                    Thread.sleep(sleepTimeInMs);
                    if (this.run && isThreshHoldReached()) {
                        fireOnScrollFinished();
                    }
                } catch (final InterruptedException e) {
                    DebugingUtils.e(this, e.getMessage(), e);
                }
            }
        }
    }

}
