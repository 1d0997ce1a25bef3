package renvolia.mobile.app;

import renvolia.mobile.framework.DevThread;

/**
 * The device thread: start runs the runnable on a MyADDThread worker.
 */
public class ADDThread extends DevThread
{
    private boolean _showProgress = false;

    public void showProgress(boolean show)
    {
        _showProgress = show;
    }

    public void start()
    {
        new MyADDThread(this, _showProgress).start();
    }
}
