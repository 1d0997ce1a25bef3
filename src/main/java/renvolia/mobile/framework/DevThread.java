/*
 * Abstract base for IDevThread that stores the runnable, the notify target and the execution
 * context given through its setters and returns them through its getters; each field stays null
 * until it is set.
 */
package renvolia.mobile.framework;

public abstract class DevThread implements IDevThread { 
	
	IRunnable _Runnable;
	INotify _Notify;
	ExecutionContext _ExecContext;	
	
	public DevThread(){
		
	}	
	
	public void setNotify(INotify notify){
		this._Notify = notify;
	}
	
	public void setRunnable(IRunnable runnable){
		this._Runnable = runnable;
	}
	
	public void setExecutionContext(ExecutionContext ctx){
		this._ExecContext = ctx;
	}
	
	public IRunnable getRunable(){
		return this._Runnable;		
	}
	
	public INotify getNotify(){
		return this._Notify;
	}
	
	public ExecutionContext getExecutionContext(){
		return this._ExecContext;
	}
			
}
