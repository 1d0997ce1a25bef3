package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevTAndC;

/**
 * Terms and conditions screen: shows a link to the terms with accept and
 * cancel buttons
 * @see ICallBack
 * @see IDevTAndC
 */
public class ADDTAndC extends Activity implements IDevTAndC {

	/**
	 * Set through setCallback() on the instance that calls show(), and again in onCreate() on each
	 * instance Android creates, which gets it from ADDMainScreen by id.
	 */
	ICallBack _callBack;
	private LinearLayout _Adsfm, _fm, _footerfm, _headerfm, _rootfm, _lytfm;
	ADDContainer _container;

	/** show terms & condition */
	@Override
	public void show() {
		// The started activity is a new instance, so the callback cannot travel in the Intent. It
		// is parked in ADDMainScreen, and only its int id goes in the extras.
		int id = ADDMainScreen.put(_callBack);
		// Get screen activity
		Activity _act = ((ADDContainer) Application.getTheLM()
				.getActiveLayout().getContainer()).screen.getScreenActivity();

		Intent intent = new Intent(_act.getBaseContext(),
				renvolia.mobile.app.ui.ADDTAndC.class);
		// Required because the activity is started from a base Context rather than an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", id);

		_act.getBaseContext().startActivity(intent);
	}

	/**
	 * set callback function
	 */
	@Override
	public void setCallback(ICallBack cb) {
		_callBack = cb;
	}

	/**
	 * Show the terms
	 */
	public void showTC() {

		// The same message is the link text here and the title in setLytTitle().
		String tnc = Constants.GlobalConfig.GetTnCMessage();
		String url = "<a href='" + Constants.GlobalConfig.GetTnCUrl() + "'>"
				+ tnc + "</a>";

		// Main container
		_rootfm = new LinearLayout(this);
		_rootfm.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1f);
		_rootfm.setLayoutParams(params);

		// header
		_headerfm = new LinearLayout(this);
		_headerfm.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams headerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		_headerfm.setLayoutParams(headerParam);
		_rootfm.addView(_headerfm);

		// Holds the title text, placed between the header and the scrolling content.
		_lytfm = new LinearLayout(this);
		_lytfm.setOrientation(LinearLayout.VERTICAL);

		// set default application background color
		_lytfm.setBackgroundColor(ADDConstants.COLOR.ROOTBGCOLOR);

		_rootfm.addView(_lytfm);
		
		// Panel Container
		_fm = new LinearLayout(this);
		_fm.setOrientation(LinearLayout.VERTICAL);
		LayoutParams paramSV = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		paramSV.gravity = Gravity.CENTER;
		_fm.setLayoutParams(paramSV);

		// Scroll View
		ScrollView _sv = new ScrollView(this);
		_sv.addView(_fm);
		_sv.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1f);
		svParams.gravity = Gravity.CENTER;
		_sv.setLayoutParams(svParams);

		// With weight 1 this scroll view takes the height left over after the fixed-height header,
		// title, ads and footer. Children stack in the order they are added.
		_rootfm.addView(_sv);

		// Ads
		_Adsfm = new LinearLayout(this);
		_Adsfm.setOrientation(LinearLayout.VERTICAL);
		_rootfm.addView(_Adsfm);

		// Footer
		_footerfm = new LinearLayout(this);
		LayoutParams footerParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		footerParam.gravity = Gravity.CENTER_HORIZONTAL;
		_footerfm.setLayoutParams(footerParam);
		_footerfm.setOrientation(LinearLayout.VERTICAL);
		_footerfm.setGravity(Gravity.CENTER_HORIZONTAL);
		_rootfm.addView(_footerfm);

		// These helpers fill the containers created above, so they must run after them.
		setTitle("", "header.png");
		setLytTitle(tnc);
		setFooter(ConstantString.STR_APP_FOOTER, null);
		showAds(null, "samplesponsor.png");

		// show terms and conditions into screen
		TextView hyperlinkField = new TextView(this);
		hyperlinkField.setText(Html.fromHtml(url));
		// Without this the anchor renders as text but does not open on tap.
		hyperlinkField.setMovementMethod(LinkMovementMethod.getInstance());

		// Empty TextViews act as vertical spacers around the link.
		_fm.addView(new TextView(this));
		_fm.addView(hyperlinkField);
		_fm.addView(new TextView(this));

		// A button width of 120 dp converted to pixels, and a text size of 18 sp. Buttons are
		// twice that width, e.g. 240 dp.
		int[] Specifications = { ((ADDInfo) (Application.getTheApp()
				.getDeviceInfo())).getPxlFromDpi(ADDConstants.FieldSettings.BUTTON_WIDTH), ADDConstants.FieldSettings.BUTTON_FONTSIZE };

		int buttonWidth = Specifications[0];
		int fontSize = Specifications[1];

		// Actions
		LinearLayout _actionfm = new LinearLayout(this);
		_actionfm.setOrientation(LinearLayout.VERTICAL);
		LayoutParams par = new LinearLayout.LayoutParams(
				-3, LayoutParams.WRAP_CONTENT);
		par.gravity = Gravity.CENTER;

		// Accept button
		Button btnAccept = new Button(this);
		btnAccept.setLayoutParams(par);
		btnAccept.setWidth(buttonWidth * 2);
		btnAccept.setText("Accept");
		btnAccept.setOnClickListener(new ButtonOnClickListener(this));
		btnAccept.setTextSize(fontSize);
		btnAccept.setGravity(Gravity.CENTER);
		// The tag is passed as the cookie to the callback: "0" for accept, "1" for cancel.
		btnAccept.setTag("0");

		// Cancel Button
		Button btnCancel = new Button(this);
		btnCancel.setLayoutParams(par);
		btnCancel.setText("Cancel");
		btnCancel.setOnClickListener(new ButtonOnClickListener(this));
		btnCancel.setWidth(buttonWidth * 2);

		btnCancel.setTextSize(fontSize);
		btnCancel.setGravity(Gravity.CENTER);

		btnCancel.setTag("1");

		_actionfm.addView(btnAccept);
		_actionfm.addView(btnCancel);
		_fm.addView(_actionfm);

		super.setContentView(_rootfm, params);

	}

	/**
	 * classes that implements click action for TnC container
	 * @see View.OnClickListener
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		ADDTAndC _activity = null;

		/**
		 * ButtonOnClickListener 
		 * @param thisActivity
		 */
		ButtonOnClickListener(ADDTAndC thisActivity) {
			_activity = thisActivity;
		}

		/** on click action for container ( accept / cancel )*/
		@Override
		public void onClick(View v) {
			// Only the accept and cancel buttons use this listener, and both carry a String tag.
			String cookie = v.getTag().toString();
			// The screen is finished before the callback runs, so the callback sees it already
			// closing. The first argument is always null.
			_activity.finish();
			_callBack.Call(null, cookie);
		}
	}

	/** Init section */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Expects the "id" extra that show() always puts.
		int id = bundle.getInt("id");
		// The entry stays while this screen shows, so an instance the system creates again (e.g.
		// after a rotation) gets the callback too; onDestroy removes it when the screen closes.
		_callBack = (ICallBack) ADDMainScreen.get(id);
		showTC();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			ADDMainScreen.remove(getIntent().getExtras().getInt("id"));
		}
	}

	/**
	 * Show the advertisings
	 * 
	 * @param text
	 *            text to be displayed
	 * @param img
	 *            name of image file
	 */

	public void showAds(String text, String img) {
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				ADDUtil.getResource(img));
		LinearLayout mgr = new LinearLayout(ADDApp.getTheApp().getActivity()
				.getApplicationContext());
		// Scales the banner to a fixed height before it goes into the 40 dp ad strip.
		bmp = ADDUtil.ScaleByHeight(bmp, 40);
		new BitmapDrawable(bmp);
		ImageView imageView = new ImageView(ADDApp.getTheApp().getActivity()
				.getApplication());
		imageView.setImageBitmap(bmp);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams lpimg = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 0f);
		imageView.setLayoutParams(lpimg);
		mgr.addView(imageView);
		addAds(null, mgr);

	}

	/**
	 * Add the banner in the container
	 * 
	 * @param Adpanel
	 *            add panel
	 * @param field
	 *            view field
	 */

	public void addAds(ADDPanel Adpanel, View field) {

		// Only one banner is kept: any earlier one is dropped.
		_Adsfm.removeAllViews();
		_Adsfm.setBackgroundColor(Color.WHITE);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 0f);
		lp.gravity = Gravity.CENTER;
		field.setLayoutParams(lp);

		ADDInfo deviceInfo = (ADDInfo) Application.getTheApp()
				.getDeviceInfo();
		LayoutParams AdsParams = new LayoutParams(LayoutParams.FILL_PARENT,
				deviceInfo.getPxlFromDpi(ADDConstants.PANEL.ADS_HEIGHT), 0f);

		_Adsfm.setLayoutParams(AdsParams);

		_Adsfm.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		AdsParams.gravity = Gravity.CENTER;

		_Adsfm.addView(field);
	}

	/**
	 * Change the title for terms & conditions
	 * 
	 * @param text
	 *            text to be displayed
	 * @param img
	 *            name of image file
	 */

	public void setTitle(String text, String img) {
		// text must not be null, since trim() is called on it.
		String data = text.trim();

		if (data != null) {
			Bitmap bmp = null;

			if (img != null) {
				bmp = BitmapFactory.decodeResource(this.getResources(),
						ADDUtil.getResource(img));

			}
			// panelType 0 with mode 1 gives the image-only header. -1 is the int value of opaque
			// white, Color.WHITE.
			setHFPanel(_headerfm, data, bmp, Constants.PANELTYPE.ROOT, 1, -1);

		}

	}

	public void setLytTitle(String text) {
		TextView txtv = new TextView(this);
		txtv.setText(text);
		txtv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ADDConstants.FieldSettings.LYT_HDR_FONTSIZE);
		txtv.setTypeface(txtv.getTypeface(), Typeface.BOLD);
		txtv.setTextColor(Color.WHITE);
		// text aligned bottom center
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.FILL_PARENT);
		txtv.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		lp.gravity = Gravity.CENTER;
		txtv.setLayoutParams(lp);
		txtv.setLines(1);
		txtv.setMaxLines(1);
		txtv.setHorizontalScrollBarEnabled(true);

		// With MARQUEE ellipsizing the text scrolls once and then stops.
		txtv.setMarqueeRepeatLimit(1);
		// selecting the text starts the marquee
		txtv.setInputType(InputType.TYPE_NULL);
		txtv.setSelected(true);

		txtv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		txtv.setLayoutParams(lp);
		_lytfm.addView(txtv);

	}

	/**
	 * Change the footer text
	 * 
	 * @param text
	 *            text to be displayed
	 * @param img
	 *            name of image file
	 */

	public void setFooter(String text, String img) {
		String data = text;

		Application.getTheAM().GetPtAd();
		Bitmap bmp = null;

		// panelType 0 with mode 2 takes the footer branch: bold italic white text at 12 sp. img is
		// not used.
		setHFPanel(_footerfm, data, bmp, Constants.PANELTYPE.ROOT, 2,
				ADDConstants.COLOR.ROOTBGCOLOR);

	}

	/**
	 * Change header or footer
	 * 
	 * @param mgr
	 *            view group
	 * @param data
	 *            text to be displayed
	 * @param bmp
	 *            image
	 * @param panelType
	 * 
	 * @param mode
	 * @param bgcolor
	 */
	private void setHFPanel(ViewGroup mgr, String data, Bitmap bmp,
			int panelType, int mode, int bgcolor) {
		TextView tv = new TextView(this);

		// Handle textvfiew
		if (data != null)
			tv.setText(data);

		BitmapDrawable bmd = new BitmapDrawable(bmp);
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(bmd);
		if (panelType == Constants.PANELTYPE.ROOT) {
			int fgcolor = Color.BLACK;
			if (mode == 1) {
				// header: show the image only
				tv.setTextColor(fgcolor);
				LayoutParams lpimg = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						0.9f);
				lpimg.bottomMargin = 0;
				lpimg.topMargin = 0;
				lpimg.gravity = Gravity.CENTER;
				// Replaces WRAP_CONTENT with a fixed 40 dp header height in pixels.
				lpimg.height = ((ADDInfo) (Application.getTheApp()
						.getDeviceInfo()))
						.getPxlFromDpi(ADDConstants.PANEL.HEADER_HEIGHT);
				imageView.setLayoutParams(lpimg);
			} else {
				fgcolor = Color.WHITE;
				tv.setTextColor(fgcolor);
				tv.setTypeface(Typeface.create("", Typeface.BOLD_ITALIC));
				final float fontSize = ADDConstants.PANEL.FOOTER_FONTHEIGHT;
				tv.setTextSize(fontSize);
				LayoutParams lpimg = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,
						1f);

				lpimg.gravity = Gravity.LEFT;

				lpimg.leftMargin = ((ADDInfo) (Application.getTheApp()
						.getDeviceInfo()))
						.getPxlFromDpi(0);

				lpimg.bottomMargin = ((ADDInfo) (Application.getTheApp()
						.getDeviceInfo()))
						.getPxlFromDpi(0);

				lpimg.topMargin = ((ADDInfo) (Application.getTheApp()
						.getDeviceInfo()))
						.getPxlFromDpi(0);

				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.rightMargin = 0;
				tv.setLayoutParams(lp);

				tv.setMaxHeight(((ADDInfo) (Application.getTheApp()
						.getDeviceInfo()))
						.getPxlFromDpi(ADDConstants.PANEL.FOOTER_HEIGHT));

				imageView.setLayoutParams(lpimg);
				tv.setLayoutParams(lp);

				tv.setGravity(Gravity.CENTER);
			}

		} else {
			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT, 0f);

			int fgcolor = Color.WHITE;
			lp.gravity = Gravity.LEFT;
			tv.setPadding(((ADDInfo) (Application.getTheApp().getDeviceInfo()))
					.getPxlFromDpi(0), 0,
					0, 0);

			tv.setTextColor(fgcolor);

			tv.setLayoutParams(lp);
		}

		// A null bitmap leaves the panel without an image. The footer always passes null.
		if (bmp != null)
			mgr.addView(imageView);

		// Text is added only for panelType 0 outside mode 1, and only when data is non-null.
		if (!((mode == 1) && (panelType == Constants.PANELTYPE.ROOT))) {
			// the text is not shown in the image-only header
			if (panelType == Constants.PANELTYPE.ROOT
					&& data != null)
				mgr.addView(tv);
		}

		tv.setBackgroundColor(bgcolor);

		// set bg color
		if (panelType == Constants.PANELTYPE.ROOT)
			mgr.setBackgroundColor(bgcolor);
	}

}
