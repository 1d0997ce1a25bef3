/*
 * Receives a finished task's Response along with its execution context.
 */
package renvolia.mobile.framework;

public interface INotify {
    public void Notify(ExecutionContext ctx, Response resp);
}
