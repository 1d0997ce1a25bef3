package renvolia.mobile.app.ui;

import android.graphics.Color;

import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

import java.util.Vector;

public class ADDContainer implements IDevContainer
{
	ADDMainScreen screen;
	/**
	 * Title and footer fields are set before create(callBack), so they are already in place when
	 * createMainPanel runs.
	 */
	public ADDContainer(int background_clr, int foreground_clr,
							String title, String titleImage, int footer, 
							String footerText, String footerTextImage, ICallBack callBack, 
							Layout layout)
	{
		screen = new ADDMainScreen(this);
		_title=title;_logo = titleImage;_footer=footerText;_footerlogo=footerTextImage;_layout=layout;
		 create(callBack);
	}
	String _title;
	String _logo;
	String _footer;
	String _footerlogo;
	ADDPanel _mainpanel;
	Layout _layout;
	public void setLayout(Layout layout)
	{
		this._layout = layout;
	}
	public Layout getLayout()
	{
		return this._layout;
	}
	/**
	 * Needs createMainPanel to have run first; _mainpanel is null until then.
	 */
	public void addPanel(ADDPanel UIPanel) 
	{
		_mainpanel.add(UIPanel.getRootFieldManager());
	}	
	public ADDPanel getmainpanel()
	{
	return _mainpanel;
	}
	public void remove() 
	{
	}	
	public void create(ICallBack cb) 
	{			
		screen.create(cb);
	}
	Vector _loadContext;
	public void createMainPanel() {
		 // The main panel's root view becomes the screen's content.
		 _mainpanel = new ADDPanel(-1, -1, Color.GRAY, Constants.PANELTYPE.ROOT, this);
		 _mainpanel.setTitle(_title,_logo);
		_mainpanel.setFooter(_footer,_footerlogo);
		 screen.addView(_mainpanel.getRootFieldManager());
		
	}
	public void show() 
	{
		screen.show();
	}	

	/**
	 * Like addPanel, this needs createMainPanel to have built _mainpanel first.
	 */
	public void showNotification(boolean status, String count) {
		
		_mainpanel.showNotification(status, count);
		
	}
	public void showPreviousScreen()
	{
		screen.showPreviousScreen();
	}
	public void endDialog(int type) {
		((ADDScreenActivity)screen.getScreenActivity()).endDialog(type);
	}
	/**
	 * Before createMainPanel this does nothing and the title is not kept.
	 */
	public void setTitle(String lytHdr)
	{
		if(_mainpanel!=null)
			_mainpanel.setLytTitle(lytHdr);
	}
	
	public void showSync(boolean status)
	{
		_mainpanel.showSync(status);
	}
	public void redrawHeader() 
	{
		if(_mainpanel!=null)
		_mainpanel.setTitle(_title,_logo);
	}
}
