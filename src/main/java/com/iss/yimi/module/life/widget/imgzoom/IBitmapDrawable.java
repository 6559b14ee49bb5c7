/*
 * Contract for objects that can hand out a Bitmap.
 */
package com.iss.yimi.module.life.widget.imgzoom;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	
	public Bitmap getBitmap();
	
}
