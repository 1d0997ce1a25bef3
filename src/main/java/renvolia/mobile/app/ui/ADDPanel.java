/*
 * Builds and manages the view tree for one screen panel: a vertical root holding, depending on the
 * panel type, a header strip, a title bar, the body container, an ads strip and a footer, in that
 * order. Callers add content through getFieldManager or add/remove, and fill the strips through
 * setTitle, setFooter, setLytTitle, showNotification and showSync. Header, notification and sync
 * bitmaps are static caches shared by every panel, decoded on first use. The sync and notification
 * buttons dispatch clicks by view tag to ClickHandler, which opens SettingsDialog or the
 * notification list.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOLayout;
import renvolia.mobile.framework.serialization.DAOOpResult;

import java.util.Hashtable;

public class ADDPanel
{
	//the main layout that will contain the contents of the screen
	private LinearLayout fm;
	//the header 
	private LinearLayout _headerfm;
	//the footer
	private LinearLayout _footerfm;
	//the root
    private LinearLayout _rootfm;
  //the title 
	private LinearLayout _lytfm;
  //the ads
	private LinearLayout _Adsfm;
	
	/**
	 * Header bitmaps decoded from resources, keyed by screen orientation, so each orientation
	 * decodes its image only once for all panels.
	 */
	private static Hashtable<Integer,Bitmap> _headerbmp;
	/**
	 * Notification icon, decoded once by getNotificationBitmap and reused by every panel.
	 */
	private static Bitmap _notificationbmp;
	/**
	 * Idle sync icon ("update.png"), decoded once by getSyncBitmap.
	 */
	private static Bitmap _syncBitmap;
	/**
	 * In-progress sync icon ("syncing.png"), decoded once by getSyncBitmap.
	 */
	private static Bitmap _syncInProgressBitmap;
    
	/**
	 * Activity of the owning screen; every view this panel creates uses it as its context.
	 */
	private Activity _Activity;
	/**
	 * Defaults to BODY, so a panel built with the one-argument constructor gets no header, title
	 * bar, ads strip or footer.
	 */
	int _panelType=Constants.PANELTYPE.BODY;
	
	static 
	{
		_headerbmp = new Hashtable<Integer,Bitmap>();
		_notificationbmp = null;
		_syncBitmap = null;
		_syncInProgressBitmap = null;
	}
	
	/**
	 * _panelType and the colours are set before Init because Init reads _panelType to decide which
	 * strips to build; field initialisers run before this body, so these assignments override the
	 * defaults.
	 */
	public ADDPanel(int body,int header, int footer,int panelType, ADDContainer container)
	{
		_panelType = panelType;
	    bodyColor  = body;
		headerColor = header;
		footerColor = footer;
		
		Init(container);
	}
	
	/**
	 * Keeps the default BODY type and colours, so only the body container is placed in the root.
	 */
	public ADDPanel(ADDContainer container)
	{
		Init(container);
	}
	
	/**
	 * Container that content views are added to; for ROOT panels it sits inside a ScrollView or
	 * FrameLayout rather than directly in the root.
	 */
	public ViewGroup getFieldManager()
	{
		return fm;
	}
	
	/**
	 * Outermost layout, the one the screen should attach.
	 */
	public ViewGroup getRootFieldManager()
	{
		return _rootfm;
	}
	
	/**
	 * Title bar strip, attached to the root only for ROOT panels.
	 */
	public ViewGroup getLytHeaderManger()
	{
		return _lytfm;
	} 
	
	public ViewGroup getAdsFieldManger()
	{
		return _Adsfm;
	}
	
	/**
	 * Returns false as soon as one static cell of the screen layout is a list or table view, and
	 * true otherwise, including when StaticCells is empty.
	 */
	private boolean UseScrollView(ADDContainer container)
	{
		boolean usescrollview = true;
		DAOLayout layout = container.getLayout().getDAOLayout();
		//composite types 14 and 1 must not be placed in a scroll view
		for(int i=0;i<layout.StaticCells.length;i++)
		{
			if(layout.StaticCells[i].CompositeType == Constants.CompositeType.LISTVIEW ||
			   layout.StaticCells[i].CompositeType == Constants.CompositeType.TABLEVIEW)
			{
				usescrollview = false;
				break;
			}
		}
		return(usescrollview);
	}
	
	/**
	 * Sync button created by the first showSync(true, ...) call and reused by later calls, so the
	 * title bar never gets a second one.
	 */
	View         _syncView = null;
	/**
	 * Creates the six layouts and wires them into _rootfm; the weight 1 on the root and body lets
	 * the body take the space left after the zero-weight header, ads and footer.
	 */
	private void Init(ADDContainer container)
	{
	    _Activity      = container.screen.getScreenActivity();
	    
	    fm             = new LinearLayout(_Activity);
		_rootfm        = new LinearLayout(_Activity);
		_headerfm      = new LinearLayout(_Activity);
		_footerfm      = new LinearLayout(_Activity);
		_lytfm         = new LinearLayout(_Activity);
		_Adsfm         = new LinearLayout(_Activity);
		
		FrameLayout sv = null;
		
		_rootfm.setOrientation(LinearLayout.VERTICAL);
		
		if(_panelType == Constants.PANELTYPE.ACTION)
		{
			fm.setOrientation(LinearLayout.VERTICAL);
		}
		else if(_panelType == Constants.PANELTYPE.BODY)
		{
			fm.setOrientation(LinearLayout.VERTICAL);
		}
		else if(_panelType == Constants.PANELTYPE.ROOT)
		{
			fm.setOrientation(LinearLayout.VERTICAL);
			_lytfm.setOrientation(LinearLayout.HORIZONTAL);
			_lytfm.setBackgroundResource(ADDUtil.getResource("lyt_root_bg"));
		}
		
		
		
		// Root and body share weight 1 and width FILL_PARENT; header and footer use weight 0 so
		// they keep their wrapped height.
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1f);
		
		LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				1f);
		panelParams.gravity = Gravity.CENTER;
		
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				0.0f);
		
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				0.0f);
		
		LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.LYTHDR_HEIGHT),
				0.0f);
		lytParams.gravity = Gravity.CENTER;
		
		footerParams.gravity = Gravity.CENTER;
		
		_rootfm.setLayoutParams(containerParams);
				
		_headerfm.setLayoutParams(headerParams);
		_headerfm.setOrientation(LinearLayout.HORIZONTAL);
		
		// Only ROOT panels wrap the body in a scrolling or framing container; other types add fm
		// to the root directly.
		if(_panelType == Constants.PANELTYPE.ROOT)
		{
			// A screen with a list or table cell gets a plain FrameLayout, so the body does not
			// scroll as a whole.
			boolean usescrollview = UseScrollView(container);
			if(usescrollview)
				sv = new ScrollView(_Activity);
			else
				sv = new FrameLayout(_Activity);
			// fm is the only child of the wrapper, which a ScrollView requires.
			sv.addView(fm);
			sv.setVerticalScrollBarEnabled(false);
			LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					1f);
			svParams.gravity = Gravity.CENTER;
			sv.setLayoutParams(svParams);
			
			// setFillViewport stretches fm to at least the visible height when its content is
			// shorter.
			if(usescrollview)
				((android.widget.ScrollView)sv).setFillViewport(true);
		}
		else
		{
			fm.setLayoutParams(panelParams);
		}
		
		_footerfm.setLayoutParams(footerParams);
		_footerfm.setOrientation(LinearLayout.HORIZONTAL);
		
		// ACTION and ROOT panels get a header; BODY panels do not.
		if(_panelType != Constants.PANELTYPE.BODY)
		{
		   _rootfm.addView(_headerfm);
		   
		}
		
		// The title bar goes between the header and the body, which is also why showSync can read
		// its layout params only for ROOT panels.
		if(_panelType == Constants.PANELTYPE.ROOT)
			_rootfm.addView(_lytfm);
		
		// sv is non-null only for ROOT panels, so this picks the wrapper or the bare body.
		if(sv != null)
			_rootfm.addView(sv);
		else
			_rootfm.addView(fm);
		
		// The ads strip sits below the body, so addAds has a visible effect only on non-BODY
		// panels.
		if(_panelType != Constants.PANELTYPE.BODY)
		{
			_Adsfm.setOrientation(LinearLayout.VERTICAL);
			_rootfm.addView(_Adsfm);
		}
		
		// Only ROOT panels get a footer; it is tagged "ftr" so other code can find it by tag.
		if(_panelType == Constants.PANELTYPE.ROOT)
		{
		   _footerfm.setTag("ftr");
		   _rootfm.addView(_footerfm);
		}
	}
	
	//default panel colours
	int headerColor = Color.BLUE;
	/**
	 * Defaults used by the one-argument constructor; setTitle and setFooter pass these to
	 * setHFPanel as background colours.
	 */
	int footerColor = Color.BLUE;
	int bodyColor   = Color.BLACK;
	
	//removes a view
	public void remove(View field)
	{
	    // A view that is not a child gives -1, so getChildAt(-2) returns null and no label is
	    // touched; removeView then does nothing.
	    int index =fm.indexOfChild(field);
	    //remove label if any
	    View labelView = fm.getChildAt(index-1);
	    // A label is a preceding sibling tagged "label"; it goes first, and removeView still finds
	    // field by reference although its index shifted.
	    if(labelView != null && "label".equals(labelView.getTag()))
	    {
	        fm.removeViewAt(index -1);
	    }
		fm.removeView(field);
	}
	
	//remove a view from the main container
	public void removeView(View field)
	{
		fm.removeView(field);
	}
	
	//removes all views
	public void removeAll()
	{
		fm.removeAllViews();
	}
	
	//adds a view
	public void add(View field)
	{
		fm.addView(field);
	}
	
	public View getfooter()
	{
		return _footerfm;
	}
	
	//adds AdsPanel
	public void addAds(ADDPanel Adpanel, View field)
	{
		// Replaces whatever the strip held, so each call shows exactly one ad view on a white
		// background.
		_Adsfm.removeAllViews();
		_Adsfm.setBackgroundColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(float) 0.0);
		  lp.gravity = Gravity.CENTER;
		
		  LinearLayout.LayoutParams AdsParams = new LinearLayout.LayoutParams(
		  			LinearLayout.LayoutParams.FILL_PARENT,
		  			((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.ADS_HEIGHT),
		  			(float) 0.0);
		_Adsfm.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		AdsParams.gravity = Gravity.CENTER;		
		TextView tvSeparatr = new TextView(_Activity);
		LinearLayout.LayoutParams tvSeparatrLp =  
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		tvSeparatrLp.height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
		tvSeparatr.setLayoutParams(tvSeparatrLp);
		tvSeparatr.setBackgroundColor(Color.GRAY);
		// Only field is attached; the strip's height comes from field itself.
		_Adsfm.addView(field);
	}	

	
	/**
	 * Empties a header or footer strip before it is rebuilt.
	 */
	private void clearHFPanel(android.view.ViewGroup mgr)
	{
		mgr.removeAllViews();
	}
	/**
	 * Fills a header (mode 1) or footer (mode 2) strip with an image and a text label; the image
	 * is added only when bmp is non-null, and the text is added only on the ROOT footer path, so a
	 * ROOT header shows just the image.
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	private static void setHFPanel(final android.app.Activity activity,
			android.view.ViewGroup mgr, String data, Bitmap bmp, int panelType, final int mode,
			int bgcolor,Object notifyIcon)
	{
		TextView tv = new TextView(activity);

		tv.setText(data);

		BitmapDrawable bmd = new BitmapDrawable(bmp);
		// This ImageView forces its height to keep the drawable's aspect ratio at the full
		// measured width; for example a 600x50 drawable in a 480-pixel width measures 480x40.
		ImageView imageView = new ImageView(activity){
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				int width = MeasureSpec.getSize(widthMeasureSpec);
				// Integer arithmetic multiplies before dividing, so precision is lost only in the
				// final division.
				int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
				setMeasuredDimension(width, height);
			}
		};
		imageView.setAdjustViewBounds(true);
		imageView.setImageDrawable(bmd);
		
		// ROOT panels style the image and text by mode; other panel types only prepare a
		// left-aligned white label.
		if(panelType == Constants.PANELTYPE.ROOT)
		{
			// Header mode: the image spans the width at HEADER_HEIGHT and, when the current ad has
			// a link, opens it in a browser on tap.
			if(mode == 1)
			{
				
				int fgcolor = Color.BLACK;
				tv.setTextColor(fgcolor);
				
				LinearLayout.LayoutParams lpimg = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT,0.9f);
				lpimg.bottomMargin = 0;
	    		lpimg.topMargin    = 0;
				lpimg.gravity      = Gravity.CENTER;
	    		lpimg.height 	= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.HEADER_HEIGHT);				
	    		imageView.setLayoutParams(lpimg);
								
				// The ad is read once here and captured by the listener, so a later ad change does
				// not alter this image's link.
				final DAOAdData addata = Application.getTheAM().GetPtAd();
				// A null or empty link leaves the image without a click listener.
				if(addata._LinkURL!=null && addata._LinkURL.length() >0)
				{
					  imageView.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(android.view.View arg0)
					{
						try
						{
							// ACTION_VIEW with the BROWSABLE category asks the system to open the
							// link in a browser; any exception from the launch is caught inside
							// the listener.
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW"); 
							intent.addCategory("android.intent.category.BROWSABLE"); 
							intent.setData(Uri.parse(addata._LinkURL)); 
							ADDScreenActivity._currentActivity.startActivity(intent);
						}
						catch(Exception ex)
						{
							
						}
					}
					});
				}
			}
			else
			{
				
				// Footer mode: white bold italic text at FOOTER_FONTHEIGHT, capped at
				// FOOTER_HEIGHT, beside a left-aligned image.
				int fgcolor = Color.WHITE;
				tv.setTextColor(fgcolor);
				tv.setTypeface(Typeface.create("",Typeface.BOLD_ITALIC));
				tv.setTextSize(ADDConstants.PANEL.FOOTER_FONTHEIGHT);
				
				LinearLayout.LayoutParams lpimg = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,1f);
				lpimg.gravity = Gravity.LEFT;
				lpimg.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
				lpimg.bottomMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
				lpimg.topMargin    = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
				LinearLayout.LayoutParams lp = 
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,0.5f);
				lp.rightMargin=0;
				tv.setLayoutParams(lp);
				tv.setMaxHeight(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.FOOTER_HEIGHT));
				imageView.setLayoutParams(lpimg);
				tv.setLayoutParams(lp);
				tv.setGravity(Gravity.CENTER);
			
			}
		}
		else
		{
			// Non-ROOT header or footer: the label's params are set here, but the add step below
			// only attaches the text for ROOT panels.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					0.0f);
			int fgcolor = Color.WHITE;
			
			lp.gravity = Gravity.LEFT;
			
			tv.setPadding(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0), 0, 0, 0);
			
			tv.setTextColor(fgcolor);
			tv.setLayoutParams(lp);
		}
		
		// A null bitmap, such as the footer call from setFooter, leaves the strip without an
		// image.
		if(bmp != null)
		 mgr.addView(imageView);
		// True only for the ROOT footer, the one path where the label is attached.
		if(!(mode == 1 && panelType == Constants.PANELTYPE.ROOT))
		{
			if(panelType == Constants.PANELTYPE.ROOT)
			{
			 mgr.addView(tv);
			}
		}
		// For ROOT panels the whole strip takes the colour, so areas the image or label do not
		// cover match them.
		tv.setBackgroundColor(bgcolor);
		if(panelType == Constants.PANELTYPE.ROOT)
		 mgr.setBackgroundColor(bgcolor);
		
	}
	/**
	 * Rebuilds the header from scratch, so the notification button must be added again by
	 * showNotification after each call.
	 */
	public void setTitle(String text,String img)
	{
		clearHFPanel(_headerfm);
		// Clearing the header removed any notification button, so showNotification adds it again.
		_notificationvisible = false;
		String data;
		// Text is trimmed; null text leaves the header empty after the clear.
		data = text != null ? text.trim() : null;
		if(data != null)
		{
			Bitmap bmp = null;
			
			// Without an image name the header gets no bitmap, and on a ROOT panel that leaves the
			// strip with no child.
			if(img != null)
			 {
			   android.app.Activity activity = _Activity;
			   
			   // Try the ad's images first.
			   DAOAdData pt = Application.getTheAM().GetPtAd();
			   
			   Application.getTheApp().GetDeviceFactory().GetUtil();

			   // Ad images win over the resource image; getImage returns null when none fits or
			   // selection throws.
			   bmp = getImage( pt , 40 );
			   
			   if ( bmp == null )
			   {
				   // The fallback is cached per orientation, so rotating decodes the resource once
				   // more and later panels reuse both results.
				   Integer o = activity.getResources().getConfiguration().orientation;
				   if(_headerbmp.containsKey(o))
					   bmp = _headerbmp.get(o);
				   else
				   {
					bmp = BitmapFactory.decodeResource(activity.getResources(),ADDUtil.getResource(img));
					_headerbmp.put(o, bmp);
				   }
			   }
			
			   Display display = _Activity.getWindowManager().getDefaultDisplay();
			   LinearLayout topLayout = new LinearLayout(ADDApp.getTheApp().getActivity().getApplicationContext());
	         }
			
			// Mode 1 selects the header styling in setHFPanel.
			setHFPanel(_Activity, _headerfm,data, bmp, _panelType, 1, headerColor,null);
		}
	}
	
	/**
	 * Picks which ad bitmap to show in a header slot of height ht, comparing integer width/height
	 * ratios; image mode 1 chooses between images 1 and 2, mode 2 between images 3 and 4, and any
	 * other mode returns null.
	 */
	@SuppressWarnings("deprecation")
	Bitmap getImage( DAOAdData addata , int ht )
	{
		Bitmap bmp = null;
		
		try
		{
			// The slot ratio is display width divided by ht; with a 480-pixel display and ht 40 it
			// is 12.
			Display display = _Activity.getWindowManager().getDefaultDisplay();
			int rotation = display.getOrientation();
			
			DisplayMetrics metrics = new DisplayMetrics();
			ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics); 
			int density = metrics.densityDpi;
			//aspect ratio of the header slot
			int newratio = display.getWidth() / ht;
			  
			// The image mode comes from the device utility and decides which pair of ad images is
			// considered.
			IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
			  
			// If the first image is null, the second one stands in for both ratios, and vice
			// versa.
			if ( util.getImageMode() == 1 )
			{
				int r1;
				int r2;
				
				if ( addata._imgBitmap != null ) 
					bmp = (Bitmap)addata._imgBitmap;
				// Ratios use integer division, so a 100x40 bitmap gives 2, not 2.5.
				r1 = bmp.getWidth() / bmp.getHeight();
				if ( addata._imgBitmap2 != null ) 
					bmp = (Bitmap)addata._imgBitmap2;
				r2 = bmp.getWidth() / bmp.getHeight();
				// Example with target 12: r1=10, r2=15 gives 2 > 3 false, so the first image is
				// kept; r2 at or below 12 always picks the second.
				if ( r2 > newratio )
				{
					if ( Math.abs(r1-newratio) > Math.abs(r2-newratio) )
						bmp = (Bitmap)addata._imgBitmap2;
					else
						bmp = (Bitmap)addata._imgBitmap;
				}
				else
				{
					bmp = (Bitmap)addata._imgBitmap2;
				}

			}
            else if ( util.getImageMode() == 2 )
			{
				// Same selection as mode 1, applied to the third and fourth images.
				int r3;
				int r4;
				
				if ( addata._imgBitmap3 != null ) 
					bmp = (Bitmap)addata._imgBitmap3;
				r3 = bmp.getWidth() / bmp.getHeight();
				if ( addata._imgBitmap4 != null ) 
					bmp = (Bitmap)addata._imgBitmap4;
				r4 = bmp.getWidth() / bmp.getHeight();
				// A tie in distance keeps the third image, as the first is kept in mode 1.
				if ( r4 > newratio )
				{
					if ( Math.abs(r3-newratio) > Math.abs(r4-newratio) )
						bmp = (Bitmap)addata._imgBitmap4;
					else
						bmp = (Bitmap)addata._imgBitmap3;
				}
				else
				{
					bmp = (Bitmap)addata._imgBitmap4;
				}

			}
		}
		catch ( Exception ex )
		{
			// Any exception during selection is reported and turns into a null result, so setTitle
			// falls back to the resource image.
			RenvoliaException.InnerException(ex);
			bmp = null;
		}

		
		return bmp;
		
	}
	
	/**
	 * Sets the one-line title in the title bar; call it before showSync so the title is child 0,
	 * since this method reads child 0 as a TextView and showSync pads child 0.
	 */
	@SuppressWarnings("deprecation")
	public void setLytTitle(String text)
	{
		// Reusing the existing label keeps its styling and position ahead of the sync button.
		if(_lytfm.getChildCount() != 0)
		{
			TextView txtv = (TextView)_lytfm.getChildAt(0);
			txtv.setText(text);
		}
		else
		{
			// New label: bold white one-line text, weighted to take the space left by the sync
			// button.
			TextView txtv = new TextView(_Activity);
			txtv.setText(text);
			txtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ADDConstants.FieldSettings.LYT_HDR_FONTSIZE);
			txtv.setTypeface(txtv.getTypeface(), Typeface.BOLD);
			txtv.setTextColor(Color.WHITE);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT,
					1.0f);
			txtv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			lp.gravity = Gravity.CENTER;
			txtv.setLayoutParams(lp);
			txtv.setLines(1);
			txtv.setMaxLines(1);
			txtv.setHorizontalScrollBarEnabled(true);
			txtv.setMarqueeRepeatLimit(1);
			txtv.setInputType(InputType.TYPE_NULL);
			// A marquee scrolls only while the view is selected, so setSelected(true) lets long
			// titles scroll without focus.
			txtv.setSelected(true);
			txtv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

			// Clearing first guarantees the label becomes child 0.
			_lytfm.removeAllViews();
			_lytfm.addView(txtv);
		}
			
	}
	
	
	/**
	 * Rebuilds the footer text; null text leaves the footer empty, and no image is passed.
	 */
	public void setFooter(String text,String img)
	{
		clearHFPanel(_footerfm);
		String data = text;
		if(data != null)
		{
			// Mode 2 selects the footer styling in setHFPanel, which attaches the text only on
			// ROOT panels.
			setHFPanel(_Activity, _footerfm,data, null, _panelType, 2, footerColor,null);
		}
		
	}
	
	/**
	 * Lazily decodes the shared notification icon; every later call returns the same bitmap.
	 */
	public static Bitmap getNotificationBitmap(android.app.Activity activity)
	{
		if(_notificationbmp == null)
		{
		 _notificationbmp = BitmapFactory.decodeResource(activity.getResources(), 
				ADDUtil.getResource("notification.png"));
		}
		return _notificationbmp;
	}
	/**
	 * Holds two spinners, inverse style at index 0 and normal style at index 1, created on the
	 * first getSyncBitmap call; showSync shows one of them depending on the screen's menu style.
	 */
	private LinearLayout _myProgress = null;
	/**
	 * Returns the cached bitmap for "update.png" or "syncing.png", decoding on first use; any
	 * other name returns null.
	 */
	public Bitmap getSyncBitmap(android.app.Activity activity,String imageName)
	{
		Bitmap bitmap = null;
		if (_myProgress == null)
		{
			_myProgress = new LinearLayout(activity);
			_myProgress.setOrientation(LinearLayout.VERTICAL);
			ProgressBar myProgressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmallInverse);
			ProgressBar myProgressBar1 = new ProgressBar(activity, null, android.R.attr.progressBarStyleSmall);
			_myProgress.addView(myProgressBar);
			_myProgress.addView(myProgressBar1);
		}
		
		// Only these two names are recognised, each with its own static cache.
		if(imageName.equals("update.png"))
		{
			if(_syncBitmap == null)
		 {
			_syncBitmap = BitmapFactory.decodeResource(activity.getResources(), 
				ADDUtil.getResource(imageName));
		 }
			bitmap = _syncBitmap;
		}
		else if(imageName.equals("syncing.png"))
		{
			if(_syncInProgressBitmap == null)
			{
			 _syncInProgressBitmap = BitmapFactory.decodeResource(activity.getResources(), 
					ADDUtil.getResource(imageName));
			}
			bitmap = _syncInProgressBitmap;
		}
		
		return bitmap;
	}
	
	/**
	 * Tracks whether the header already holds the notification button; setTitle resets it when it
	 * clears the header.
	 */
	private boolean _notificationvisible = false;
	/**
	 * Adds a notification button to the right of the header image.
	 */
	public void showNotification(boolean show,String img)
	{
		// The button is added at most once per header. setTitle clears the flag with the header,
		// and show=false does nothing.
		if(show && !_notificationvisible)
		{
			{
				//View header for notifications.
			    Bitmap bmp = getNotificationBitmap(_Activity);
				BitmapDrawable bmd = new BitmapDrawable(bmp);
				bmd.setGravity(Gravity.CENTER);
				
				ImageButton imageButton = new ImageButton(_Activity);
				imageButton.setImageDrawable(bmd);
				imageButton.setPadding(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1), 0,
						((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1),
						((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1));
				imageButton.setBackgroundColor(Color.WHITE);
				imageButton.setHapticFeedbackEnabled(true);
				imageButton.setTag("NOTIFY");
				final ADDPanel.ClickHandler ch = new ClickHandler();
				imageButton.setOnClickListener(ch);
				LinearLayout.LayoutParams lpimg = 
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,0.0f);
				lpimg.rightMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
				lpimg.gravity = Gravity.CENTER;
				lpimg.height 	= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.NOTIF_ICONHEIGHT);
				imageButton.setLayoutParams(lpimg);
				
				
				//Setting Title to right side
				
				ImageView iv = (ImageView)_headerfm.getChildAt(0);
				// Requires the header's first child to be an ImageView, which holds after setTitle
				// on a ROOT panel placed an image there.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iv.getLayoutParams();

				// Half the button's total width in dp is turned into pixels and used as the
				// image's left padding; for example paddings 4+4 and icon width 30 give 19 before
				// conversion.
				int padding = (imageButton.getPaddingLeft() + ADDConstants.PANEL.NOTIF_ICONWIDTH + imageButton.getPaddingRight() + 0) / 2;
				padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding);
				iv.setPadding(padding, 0, 0, 0);
				// The button is tagged "NOTIFY" so ClickHandler opens the notification list.
				_headerfm.addView(imageButton);
				
				_notificationvisible = true;
			}
			
		}
	}
	
	
	/**
	 * Defers the work through the application queue; true shows the idle sync button, false
	 * switches to the in-progress spinner via the two-argument overload.
	 */
	public void showSync(boolean show)
	{
		{
		    final boolean flag = show;
		    // flag copies show into a final local so the runnable can read it.
		    Runnable r = new Runnable(){ public void run(){ showSync(flag, "update.png" ); } };
		    Application.getTheApp().Enqueue(r);
		}
	}
	
	/**
	 * Records the last show value; after a false call it ends false even though the nested call
	 * stored true first.
	 */
	private boolean _syncVisible = false;
	/**
	 * With show true, places or updates the sync button in the title bar and shows the spinner
	 * instead when image is "syncing.png"; with show false it recurses once with "syncing.png".
	 * Requires a ROOT panel, since only then does the title bar have layout params.
	 */
	@SuppressWarnings("deprecation")
	public void showSync(boolean show,String image)
	{
		// A null image name falls back to the idle icon.
		if(image == null)
		{
			image = "update.png";
		}
		// Also calls getSyncBitmap, which builds _myProgress on first use; the code below relies
		// on it existing.
		if(show)
		{
			{
				//View header for sync.
			    Bitmap bmp = getSyncBitmap(_Activity,image);
				BitmapDrawable bmd = new BitmapDrawable(bmp);
				bmd.setGravity(Gravity.CENTER);
				
				ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
					@Override
					public Shader resize(int width, int height) {
					    LinearGradient linearGradient = new LinearGradient(
					            0, 0,
					            width, height,
					            new int[] {
					                0, 0, 0 },
					            new float[] {
					                0, 0.5f, 1 },
					            Shader.TileMode.MIRROR);
					    return linearGradient;
					}
				};
				
				ImageButton imageButton;
				// The button is created once and stored in _syncView below; later calls only
				// refresh its icon, background and listener.
				if ( _syncView == null )
				{
					imageButton = new ImageButton(_Activity)
				      {
					     protected void onDraw(Canvas canvas)
					     {
						    super.onDraw(canvas);
						    
						    Rect rect = new Rect();
						    Paint paint = new Paint();
						 
						    paint.setStyle(Paint.Style.STROKE);
						    paint.setColor(android.graphics.Color.TRANSPARENT);
						    paint.setStrokeWidth(3);
						 
						    getLocalVisibleRect(rect);
						    canvas.drawRect(rect, paint);
					     }
				      };
				}
				else
				{
					imageButton = (ImageButton)_syncView;
				}
			    imageButton.setImageDrawable(bmd);

				imageButton.bringToFront();

				//Create my ShapeDrawable
				PaintDrawable p = new PaintDrawable();
				p.setShape(new RectShape());
				p.setShaderFactory(sf);

				imageButton.setBackgroundColor(Color.WHITE);
				imageButton.setHapticFeedbackEnabled(true);
				imageButton.setTag("SYNC");
				// Tag "SYNC" routes clicks to the settings dialog in ClickHandler.
				imageButton.setBackgroundColor(ADDUtil.getResource("lyt_root_bg"));
				final ADDPanel.ClickHandler ch = new ClickHandler();
				imageButton.setOnClickListener(ch);
				LinearLayout.LayoutParams lpimg = 
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT,0.0f);
				lpimg.gravity = Gravity.RIGHT;
				// The title bar height is forced to this 25-dp button height, replacing the height
				// it had before.
				lpimg.height 	= ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
				imageButton.setLayoutParams(lpimg);
				
				_lytfm.getLayoutParams().height = lpimg.height;

				int padding = (imageButton.getPaddingLeft() + imageButton.getPaddingRight() + 0) / 2;
				padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(padding);
			    
				imageButton.setBackgroundDrawable(null);
				imageButton.setBackgroundDrawable(p);
				
				// On first creation the title label, child 0, is padded 45 dp on the left so the
				// bar looks balanced with the button on the right.
				if ( _syncView == null )
				{
					_syncView  = imageButton;
					_lytfm.addView(imageButton);
					
					View v = _lytfm.getChildAt(0);
					int titlepadding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(45);
					v.setPadding(titlepadding, 0, 0, 0);
				}
				// Spinner and button share the same layout params object, so they occupy the same
				// slot.
				_myProgress.setLayoutParams(imageButton.getLayoutParams());
				 final int rightPaddingSyncIcon = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(12);
			    // Only "syncing.png" means a sync is running; every other name shows the button.
			    final boolean sync_in_progress = "syncing.png".equals(image) ? true : false; 
				if(sync_in_progress)
				{
					imageButton.setVisibility(View.GONE);
				}
				else
				{
					// Re-adding guards against the button having been removed from the title bar.
					if(_lytfm.indexOfChild(imageButton) == -1)
						_lytfm.addView(imageButton);
					imageButton.setVisibility(View.VISIBLE);
				}

				// Spinner changes run on the UI thread because the caller may be the application
				// queue.
				_Activity.runOnUiThread(new Runnable(){
					public void run(){
						// The spinner is added to the title bar the first time a sync runs and
						// only shown or hidden after that.
						if(sync_in_progress)
						{
							// Display Spinner
							if(_lytfm.indexOfChild(_myProgress) == -1)
							{
								_lytfm.addView(_myProgress);
								_myProgress.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
								_myProgress.setPadding(0, 0, rightPaddingSyncIcon, 0);
							}
							_myProgress.setVisibility(View.VISIBLE);
							// Grid-menu screens show the normal-style spinner; all other screens
							// show the inverse one.
							if(((ADDScreenActivity)_Activity).get_screen().HasCompositeType(Constants.CompositeType.MENU,Constants.MenuStyle.GRID))
							{
								_myProgress.getChildAt(0).setVisibility(View.GONE);
								_myProgress.getChildAt(1).setVisibility(View.VISIBLE);
							}
							else
							{
								_myProgress.getChildAt(1).setVisibility(View.GONE);
								_myProgress.getChildAt(0).setVisibility(View.VISIBLE);
							}

						}
						else
						{
							// Not syncing: the spinner is hidden, leaving the button visible.
							_myProgress.setVisibility(View.GONE);
						}		        		
					}
				});
				
				_lytfm.setGravity(Gravity.CENTER);
			}

		}

		else
		{
			// show the sync-in-progress indicator
			showSync(true,"syncing.png");
		}
		_syncVisible = show;
	}

	/**
	 * Dispatches header button clicks by the view's string tag: "SYNC" opens a new SettingsDialog,
	 * "NOTIFY" shows notifications, other tags do nothing.
	 */
	class ClickHandler implements View.OnClickListener
	{
		public ClickHandler()
		{
			super();
		}

		/**
		 * A fresh dialog per click means its button labels reflect current settings each time.
		 */
		public void onClick(View v)
		{
			String tag = (String)v.getTag();
			if ( tag.equals( "SYNC" ) )
			{
				SettingsDialog dlg = new SettingsDialog(v.getContext());
				dlg.show();
			}
			else if ( tag.equals( "NOTIFY" ) )
			{
				Application.getTheNM().showNotifications();
			}
		}
	}
	
	/**
	 * Dialog offering sync now, periodic sync on/off and connected/offline work; each toggle
	 * button's tag records the current state ("1" on, "0" off) read back in onClick.
	 */
	class SettingsDialog extends Dialog implements android.view.View.OnClickListener
	{
		private Button cancelButton;
		private Button connectionButton;
		private Button syncnowButton;
		private Button autosyncButton;
		                                                                                    
		public SettingsDialog(Context context)
		{                                
		   super(context);                                                  
		}  
		
	    /**
	     * Runs once when the dialog is first shown; it binds the layout's four buttons to this
	     * listener and labels the toggles from current configuration.
	     */
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        
	        this.setTitle("Synchronization Options");
	        
	        this.setContentView(ADDConstants.CustomR.layout.settingsdialog());
	        
	        TextView tv = (TextView)findViewById(ADDConstants.CustomR.id.SettingsDialog.Explanation());
	        tv.setText("Select 'Sync Now' to synchronize server data with your device.\nIf you choose to 'Work Offline', your device will never connect to the server.\nIf you choose to 'Disable periodic sync', you will have to manually synchronize data using 'Sync Now'.");
	        tv.setMovementMethod(LinkMovementMethod.getInstance());
	       
	        cancelButton = (Button)findViewById(ADDConstants.CustomR.id.SettingsDialog.cancelButton());
	        connectionButton = (Button)findViewById(ADDConstants.CustomR.id.SettingsDialog.connectionButton());
	        autosyncButton = (Button)findViewById(ADDConstants.CustomR.id.SettingsDialog.autosyncButton());
	        syncnowButton = (Button)findViewById(ADDConstants.CustomR.id.SettingsDialog.syncnowButton());
	       
	        cancelButton.setOnClickListener(this);
	        connectionButton.setOnClickListener(this);
	        autosyncButton.setOnClickListener(this);
	        syncnowButton.setOnClickListener(this);
	        
	        // AutoSync
	        boolean isAutoSyncEnabled = false;
	        // Periodic sync counts as enabled when the configured auto-sync value is positive; the
	        // button then offers disabling it.
	        if ( Constants.GlobalConfig.GetMCAutoSync() > 0 )
	        	isAutoSyncEnabled = true;
	        if ( isAutoSyncEnabled )
	        {
	        	autosyncButton.setText(ADDConstants.CustomR.string.disable_periodic_sync());
	        	autosyncButton.setTag( "1" );
	        }
	        else
	        {
	        	autosyncButton.setText(ADDConstants.CustomR.string.enable_periodic_sync());
	        	autosyncButton.setTag( "0" );
	        }
	        	
	        // Work Connected
	        boolean workconnected = false;
	        // When working connected, the button offers going offline and is tagged "1".
	        if ( Application.WorkConnected() )
	        	workconnected = true;
	        if ( workconnected )
	        {
	        	connectionButton.setText(ADDConstants.CustomR.string.work_disconnected());
	        	connectionButton.setTag( "1" );
	        }
	        else
	        {
	        	connectionButton.setText(ADDConstants.CustomR.string.work_connected());
	        	connectionButton.setTag( "0" );
	        }
	    }
	    
		/**
		 * Handles one button, then always dismisses, so Cancel needs no branch of its own.
		 */
		public void onClick(View view)
		{
			// Sync Now starts a user sync only when a user id above zero is set; otherwise the
			// click just closes the dialog.
			int id = view.getId();
			// Sync Now
			if ( id == ADDConstants.CustomR.id.SettingsDialog.syncnowButton() && Application.getUserId() > 0 )
				Application.getTheVM().syncDataUser();
			// Auto Sync
			if ( id == ADDConstants.CustomR.id.SettingsDialog.autosyncButton() )
			{
				ErrorObject errorObject = new ErrorObject(0,"");  
			    ActionRequestLocal ar = new ActionRequestLocal("",null,null,null);	   
			    DAOOpResult result = null;
			    // Tag "1" means periodic sync is on, so the click disables it; the result message
			    // is shown as a status.
			    if ( autosyncButton.getTag().toString().compareTo("1") == 0 )
			    	result = ar.DisableSync(errorObject);
			    else
			    	result = ar.EnableSync(errorObject);
			    IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
			    confirmation.showStatus(result.Msg);
			}
			// Work Connected
			if ( id == ADDConstants.CustomR.id.SettingsDialog.connectionButton() )
			{
				String msg;
				// Tag "1" means connected, so the click stores "0" for the offline-mode setting
				// and reports offline; otherwise it stores "1".
				if ( connectionButton.getTag().toString().compareTo("1") == 0 )
				{
					Application.getTheConfigMgr().setValue( Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "0" );
					msg = "You are now working offline";
				}
				else
				{
					Application.getTheConfigMgr().setValue( Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "1" );
					msg = "You are now working connected";
				}
				IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
				confirmation.showStatus(msg);
			}
			// Every click, including Cancel and a Sync Now that was skipped, closes the dialog.
			this.dismiss();
		}
	}
	

}
