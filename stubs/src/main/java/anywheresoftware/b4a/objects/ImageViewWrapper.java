// Stand-in for the B4A runtime: an ImageView.
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import anywheresoftware.b4a.BA;

public class ImageViewWrapper extends ViewWrapper<ImageView> {
	public void Initialize(BA ba, String eventName) {
		innerInitialize(ba, eventName, new ImageView(ba.context));
	}

	public void setBitmap(Bitmap bitmap) {
		getObject().setImageBitmap(bitmap);
	}

	/** Centered gravity shows the picture at its size in the middle of the view. */
	public void setGravity(int gravity) {
		getObject().setScaleType(gravity == android.view.Gravity.CENTER ? ImageView.ScaleType.CENTER : ImageView.ScaleType.FIT_XY);
	}
}
