/*
 * Bundles a method name, a text context, an object context and a map of named extras that travel
 * with a request; FilterRequestLocal.Run reads the "is refresh" extra and derives a new cookie
 * from an existing one.
 */
package renvolia.mobile.framework;

import java.util.Hashtable;

public class Cookie {
	private String method;
	private String context1;
	private Object context2;
	private Hashtable extra = new Hashtable();

	/**
	 * Copies the method and both contexts but not the extras, so the copy starts with its own
	 * empty map; context2 refers to the same object as in other.
	 */
	public Cookie(Cookie other) {
		method = other.method;
		setContext1(other.getContext1());
		context2 = other.context2;
	}

	public Cookie(String method) {
		this.method = method;
	}

	public Cookie(String method, String context1) {
		this.method = method;
		setContext1(context1);
	}

	public Cookie(String method, String context1, Object context2) {
		this(method, context1);
		this.context2 = context2;
	}

	public String getMethod() {
		return this.method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Hashtable rejects null keys and values, so a null key or val throws NullPointerException.
	 */
	public void addExtra(String key, Object val) {
		extra.put(key, val);
	}

	public Object getExtra(String key) {
		return extra.get(key);
	}
        
        public void removeExtras() {
                extra.clear();
        }

	public void setContext1(String context1) {
		this.context1 = context1;
	}

	public String getContext1() {
		return context1;
	}

	public Object getContext2() {
		return context2;
	}
}
