package renvolia.mobile.framework;

/**
 * Context handed to ICallBack.Call; the callers pass none (null).
 */
public class CallContext {
}
