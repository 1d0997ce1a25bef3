package renvolia.mobile.framework;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hands a task to IDevApp.runTask on its own timer thread after delay ms and, with a period
 * above 0, again every period ms until cancel.
 */
public class Scheduler {
    private final Timer _timer = new Timer("Scheduler", true);
    private volatile boolean _cancelled = false;

    public Scheduler(ICustomRunnable task, int delay) {
        this(task, delay, 0);
    }

    public Scheduler(final ICustomRunnable task, int delay, final int period) {
        TimerTask timerTask = new TimerTask() {
            public void run() {
                Application.getTheApp().runTask(task);
                // a one-shot run frees its timer thread
                if (period <= 0)
                    _timer.cancel();
            }
        };
        if (period > 0)
            _timer.schedule(timerTask, delay, period);
        else
            _timer.schedule(timerTask, delay);
    }

    public void cancel() {
        _cancelled = true;
        _timer.cancel();
    }

    public boolean isCancelled() {
        return _cancelled;
    }
}
