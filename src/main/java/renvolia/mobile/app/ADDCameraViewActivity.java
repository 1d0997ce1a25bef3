/*
 * Shows one camera picture. onCreate builds a vertical layout of a title line over an image view,
 * then asks ImageMgr for the picture at the intent's path; ImageMgr later calls Notify with the
 * result, which fills the image view.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;

/**
 * Started by ADDUtil.showCamera with the extras "cameraId", "title" and "path": shows the title
 * and the camera's picture, fetched from the path through ImageMgr.
 */
public class ADDCameraViewActivity extends Activity implements INotify {
	/**
	 * Created in onCreate before getImage is called, because Notify writes into it.
	 */
	ImageView _image;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String title = extras.getString("title");
		setTitle(title);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		layout.addView(titleView);
		_image = new ImageView(this);
		_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_image.setAdjustViewBounds(true);
		layout.addView(_image);
		setContentView(layout);
		// A missing cameraId reads as 0; it only labels the request cookie.
		ImageMgr.getImage(new Cookie("GET_IMAGE", Integer.toString(extras.getInt("cameraId"))),
				extras.getString("path"), this);
	}

	public void Notify(ExecutionContext ctx, Response resp) {
		byte[] img = (byte[]) resp.getRetObject();
		// On an error or empty bytes nothing is shown and the view stays blank.
		if (resp.getError().getErrorCode() == 0 && img != null && img.length != 0) {
			_image.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
		}
	}
}
