package renvolia.mobile.framework;

public interface IDevTAndC {
    /** The callback gets 0 when the terms are accepted. */
    public void setCallback(ICallBack cb);

    public void show();
}
