/*
 * Callback that receives a call context and a result object.
 */
package renvolia.mobile.framework;

public interface ICallBack {
    public void Call(CallContext ctx, Object data);
}
