/*
 * Holds one screen's container and root view group, and links that screen to the activity that
 * displays it. create stores the screen in a static lookup table under a counter id and starts an
 * activity that carries that id. The activity reads the screen back with get and must call
 * setScreenActivity before show or showPreviousScreen, because both forward to that activity.
 * Every access to the static table and counter synchronises on the table.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOADTMenu;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;

import java.util.Hashtable;
import java.util.Vector;

public final class ADDMainScreen {
 
	public static Hashtable Lookup = new Hashtable();
	public static int ctr = 0;
	ADDContainer _ADDContainer;
	ViewGroup _vg;
	ICallBack _showCallback;
	ADDScreenActivity _screenActivity;

	/**
	 * Returns true when some layout cell's composite has the given type and either subtype is -1
	 * or, for MENU, the menu style equals subtype. For any other type, a subtype other than -1
	 * never matches. An exception, such as one from a missing container or layout, is logged and
	 * answered as false.
	 */
	public boolean HasCompositeType(int type, int subtype) {

		try {
			Vector layoutcells = _ADDContainer.getLayout().getLayoutCells();

			for (int i = 0; i < layoutcells.size(); i++) {
			    Composite comp = ((LayoutCell) layoutcells.elementAt(i)).getComposite();
				if (comp.getCompositeType() == type) {
					if ((subtype == -1))
						return true;

					else if (type == Constants.CompositeType.MENU) {
						Menu m = (Menu) comp;
						DAOADTMenu dm = (DAOADTMenu) m.getDAOADTComposite().Meta;

						if (subtype == dm.Menu.Style)
							return true;
					}
				}
			}

		} catch (Exception e) {
			Trace.WriteInfo("ADDMainScreen.HasCompositeType", e.getMessage());

		}

		return false;
	}

	public boolean onClose() {

		return true;

	}

	public ADDContainer getADDContainer() {

		return _ADDContainer;
	}

	public ADDMainScreen(ADDContainer container) 
	{

		_ADDContainer = container;

	}

	public void addView(ViewGroup rootView) {

		_vg = rootView;

	}

	public static void put(int index, Object o) {

		synchronized (Lookup) {

			Lookup.put(Integer.toString(index), o);
		}

	}

	/**
	 * Keys are the decimal text of the counter, e.g. the third screen stored here gets id 2 and
	 * key "2". The counter only increases, so ids are not reused after remove. put(index, o)
	 * writes into the same key space and can replace an entry made here.
	 */
	public static int put(Object o) {

		synchronized (Lookup) {

			int oldval = ctr;

			Lookup.put(Integer.toString(ctr), o);
			ctr++;

			return oldval;

		}

	}

	public ViewGroup getVG() {

		return _vg;
	}

	public static Object get(int index) {

		synchronized (Lookup) {

			return Lookup.get(Integer.toString(index));

		}

	}

	public static Object remove(int index) {

		synchronized (Lookup) {
			Object o = null;

			try {
				o = Lookup.remove(Integer.toString(index));
			} catch (Exception e) {
				Trace.WriteInfo("ADDMainScreen.remove", e.getMessage());

			}
			return o;

		}

	}

	public ADDMainScreen() {

	}

	public void create(ICallBack cb) {

		_showCallback = cb;

		Intent intent;
		// The screen goes into the table before the activity starts, so the new activity can find
		// it by this id.
		int id = put(this);
		// all the wiring is done now

		if (_ADDContainer.getLayout().getDAOLayout().LayoutType == Constants.LayoutType.Home) {
			intent = new Intent(ADDApp.getTheApp(), ADDHomeScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			intent = new Intent(ADDApp.getTheApp(), ADDScreenActivity.class);
		}

		intent.putExtra("id", id);

		ADDApp.getTheApp().getActivity().startActivity(intent);

	}

	public void show() {

		_screenActivity.show();
	}

	public void setScreenActivity(Activity activity) {

		_screenActivity = (ADDScreenActivity) activity;

	}

	public Activity getScreenActivity() {

		return _screenActivity;
	}

	public void showPreviousScreen() {
		_screenActivity.showPreviousScreen();

	}
}
