/*
 * draw lays out the first min(4, size) drawables. For each one, part gives the target rectangle
 * inside getBounds(); the canvas is clipped to it, and the drawable's own bounds are centred on it
 * and scaled to cover it. Each child's bounds must already be set to a non-zero size, since they
 * give its aspect ratio. setAlpha and setColorFilter go to every child.
 */
package com.garnovel.iubus.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four photos in one icon: 1 fills it, 2 split left/right, 3 use the left half and
 * the right quarters, 4 use the quadrants. Each photo is scaled to cover its part and clipped.
 */
public class MultiDrawable extends Drawable {
	private final List<Drawable> drawables;

	public MultiDrawable(List<Drawable> drawables) {
		this.drawables = drawables;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Drawables beyond the fourth are ignored.
		int n = Math.min(4, drawables.size());
		for (int i = 0; i < n; i++) {
			Drawable d = drawables.get(i);
			Rect part = part(i, n, bounds);
			Rect db = d.getBounds();
			// The larger ratio makes the photo cover the part, and the overflow is clipped: a
			// 100x100 photo in a 50x100 half scales by max(0.5, 1) = 1 and loses 25 px on each
			// side.
			float scale = Math.max((float) part.width() / db.width(),
					(float) part.height() / db.height());

			// save and restore keep this photo's clip and transforms from reaching the next one.
			canvas.save();
			canvas.clipRect(part);
			canvas.translate(part.exactCenterX(), part.exactCenterY());
			canvas.scale(scale, scale);
			// Read from the bottom up: the photo's centre moves to the origin, is scaled, then
			// moves to the part's centre.
			canvas.translate(-db.exactCenterX(), -db.exactCenterY());
			d.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Area of photo i when n photos are shown.
	 */
	private static Rect part(int i, int n, Rect b) {
		int cx = b.centerX();
		int cy = b.centerY();
		if (n == 1)
			return new Rect(b);
		if (n == 2 || (n == 3 && i == 0))
			return i == 0 ? new Rect(b.left, b.top, cx, b.bottom)
					: new Rect(cx, b.top, b.right, b.bottom);
		// Quarters row by row; with 3 photos, 1 and 2 go to the right column.
		int q = n == 3 ? i * 2 - 1 : i;
		boolean right = q % 2 == 1;
		boolean bottom = q >= 2;
		return new Rect(right ? cx : b.left, bottom ? cy : b.top,
				right ? b.right : cx, bottom ? b.bottom : cy);
	}

	@Override
	public void setAlpha(int alpha) {
		for (Drawable d : drawables)
			d.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		for (Drawable d : drawables)
			d.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent whatever the children are.
		return PixelFormat.TRANSLUCENT;
	}
}
