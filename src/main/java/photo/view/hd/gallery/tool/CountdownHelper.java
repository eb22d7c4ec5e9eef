/*
 * Runs one process-wide 30-second countdown that ticks once per second and passes each tick and
 * the finish to a single registered listener. getInstance creates the instance lazily and
 * setListener installs the receiver. start resets the counter and runs the one timer object built
 * when the fields were initialized, so that same timer is reused on every start.
 */
package photo.view.hd.gallery.tool;

import android.os.CountDownTimer;

public class CountdownHelper {
    private long remainingSeconds = 30L;

    private CountdownListener listener;
    private CountdownTimerTask timer = new CountdownTimerTask(remainingSeconds * 1000L, 1000L);

    private static CountdownHelper instance;

    public static CountdownHelper getInstance() {
        if (instance == null) {
            instance = new CountdownHelper();
        }
        return instance;
    }

    private CountdownHelper() {
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer != null) {
            remainingSeconds = 30L;
            timer.start();
        }
    }

    class CountdownTimerTask extends CountDownTimer {
        public CountdownTimerTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinish2();
                remainingSeconds = 30L;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (listener != null) {
                // The counter drops by one per tick instead of being derived from
                // millisUntilFinished, and it only moves while a listener is set.
                remainingSeconds -= 1L;
                listener.onTick2(remainingSeconds);
            }
        }
    }

    public interface CountdownListener {
        void onTick2(long remainingSeconds);
        void onFinish2();
    }
}
