package renvolia.mobile.app.ui;

import android.content.DialogInterface;

import renvolia.mobile.framework.ICallBack;

/**
 * A dialog button: hands its result (0 for OK, 1 for Cancel) to the callback as an Integer.
 */
public class MessageBoxHandler implements DialogInterface.OnClickListener {
	private ICallBack _callBack;
	private int _result;

	public MessageBoxHandler(ICallBack callBack, int result) {
		_callBack = callBack;
		_result = result;
	}

	public void onClick(DialogInterface dialog, int which) {
		_callBack.Call(null, Integer.valueOf(_result));
	}
}
