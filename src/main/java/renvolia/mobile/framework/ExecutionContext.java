/*
 * Pairs a cookie and a subscriber with an ID taken from a static counter that is incremented under
 * a shared lock, so contexts built on different threads get distinct IDs: 1, 2, 3 and so on.
 */
package renvolia.mobile.framework;

public class ExecutionContext {

	static int _Counter = 0;
	int _ID;

	static Object _lock = new Object();

	Object _Cookie;
	INotify _Subscriber;

	public ExecutionContext(Object cookie, INotify subscriber) {
		synchronized (_lock) {
			_ID = ++_Counter;
		}		
		this._Cookie = cookie;
		this._Subscriber = subscriber;
	}

	public Object getCookie() {
		return this._Cookie;
	}

	public int getID() {
		return this._ID;
	}
}
