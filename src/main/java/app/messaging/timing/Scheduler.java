package app.messaging.timing;

import android.os.Handler;
import android.os.Looper;

/**
 * A count-down that runs its callback once, when the total time is up, on the looper of the
 * thread that starts it.
 */
public class Scheduler {
    public Handler handler;
    public Runnable pending;

    public interface TickCallback {
        void onTick();
    }

    /**
     * interval is the step the count-down is measured in; the callback runs only at the end.
     */
    public void start(final TickCallback callback, long total, long interval) {
        cancel();
        handler = new Handler(Looper.myLooper());
        pending = callback::onTick;
        handler.postDelayed(pending, total);
    }

    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(pending);
        }
    }
}
