/*
 * Polls a VideoView on a daemon thread and passes changes in playback position, as a fraction of
 * the duration, and in buffer percentage to the two abstract callbacks. Each loop checks the
 * position only while the video plays, checks the buffer every time, and then waits on this
 * object: sleepTime milliseconds normally, or with no timeout while paused. unpause() and finish()
 * notify that same monitor to wake the loop early. The callbacks run on this watcher thread, not
 * on the thread that created the watcher.
 */
package com.cyvotia.app520845.media.video;

import android.widget.VideoView;

/**
 * Watches a VideoView and fires events when the position or buffer changes. Position changes are
 * only reported while the video is playing; while paused the thread waits until unpaused.
 *
 */
public abstract class VideoViewWatcher extends Thread {
    private VideoView vv;
    private boolean running = false;
    private long sleepTime = 500;
    /**
     * -1 is below any playback position, so the first reading taken while playing is reported.
     */
    private int lastPosition = -1;
    private int lastBuffer = -1;
    /**
     * May be zero or negative if read before the video is ready, so run() reads it again until it
     * is positive.
     */
    private int length;
    private boolean paused = false;

    public VideoViewWatcher(VideoView videoView) {
        vv = videoView;
        length = videoView.getDuration();
        this.setDaemon(true);
    }

    @Override
    public synchronized void start() {
        // Set before the thread runs, so a finish() right after start() is not undone.
        running = true;
        super.start();
    }

    public void run() {
        while (running) {
            if (vv.isPlaying()) {
                int current = vv.getCurrentPosition();
                if (length <= 0) length = vv.getDuration();
                // The length > 0 test keeps the division defined; for example, current 30000 and
                // length 120000 report 0.25.
                if (lastPosition != current && length > 0) {
                    onPositionChange((float) current / length);
                    lastPosition = current;
                }
            }

            int currentBuffer = vv.getBufferPercentage();
            if (lastBuffer != currentBuffer) {
                // The int percentage widens to float for the callback, so 40 arrives as 40.0.
                onBufferChange(currentBuffer); // %complete
                lastBuffer = currentBuffer;
            }

            synchronized (this) {
                // Checking running under the lock means a finish() that already ran its notifyAll
                // does not leave the thread in a wait that nothing wakes.
                if (running) {
                    try {
                        if (paused) {
                            this.wait();
                        } else {
                            this.wait(sleepTime);
                        }
                    } catch (InterruptedException e) {
                        // not interested
                    }
                }
            }

        }
    }

    /**
     * Not synchronized and sends no notify, so it takes effect at the next wait, after one more
     * position and buffer check.
     */
    public void pause() {
        paused = true;
    }

    public synchronized void unpause() {
        paused = false;
        this.notifyAll();
    }

    public void reset() {
        // The next position read while playing is reported even if it equals the last one; the
        // buffer state is kept.
        lastPosition = -1;
    }

    public final synchronized void finish() {
        running = false;
        this.notifyAll();
    }

    public abstract void onPositionChange(float percent);

    public abstract void onBufferChange(float percentComplete);

    public final long getSleepTime() {
        return sleepTime;
    }

    public final void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }
}
