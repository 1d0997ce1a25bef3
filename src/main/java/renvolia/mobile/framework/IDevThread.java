package renvolia.mobile.framework;

/**
 * Runs an IRunnable off the UI thread and hands its Response to the INotify on the UI thread.
 */
public interface IDevThread {
    public void setNotify(INotify notify);

    public void setRunnable(IRunnable runnable);

    public void setExecutionContext(ExecutionContext ctx);

    public void showProgress(boolean show);

    public void start();
}
