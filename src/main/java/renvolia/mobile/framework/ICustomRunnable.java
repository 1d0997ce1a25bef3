package renvolia.mobile.framework;

/**
 * A task that a Scheduler hands to IDevApp.runTask, which passes the scheduler thread's id.
 */
public interface ICustomRunnable {
    public void runTask(long schedulerThreadId);

    /** -1 while no scheduled run is in progress. */
    public long getSchdeulerThrdId();
}
