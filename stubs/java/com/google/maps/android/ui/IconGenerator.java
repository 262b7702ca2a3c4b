// Stand-in for the Google Maps Android Utility Library IconGenerator: draws a view, and text, into
// a marker icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class IconGenerator {

    private static final float TEXT_SP = 14;

    private final Context context;
    private View contentView;

    public IconGenerator(Context context) {
        this.context = context;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public Bitmap makeIcon() {
        return makeIcon(null);
    }

    /** The content view at its measured size, with the text (if any) centred over it. */
    public Bitmap makeIcon(String text) {
        // No bubble background or style is drawn, unlike the library's speech-bubble frame, so
        // uncovered pixels stay transparent and the icon is only as big as its content.
        int width = 1;
        int height = 1;
        if (contentView != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            contentView.measure(measureSpec(params == null ? -1 : params.width),
                    measureSpec(params == null ? -1 : params.height));
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            width = Math.max(width, contentView.getMeasuredWidth());
            height = Math.max(height, contentView.getMeasuredHeight());
        }
        Paint paint = null;
        Rect textBounds = new Rect();
        // Text is painted over any content view here, whereas the library shows text only in its
        // own text view, which a custom content view replaces.
        if (text != null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SP,
                    context.getResources().getDisplayMetrics()));
            paint.getTextBounds(text, 0, text.length(), textBounds);
            width = Math.max(width, textBounds.width());
            height = Math.max(height, textBounds.height());
        }
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        if (contentView != null) {
            contentView.draw(canvas);
        }
        if (paint != null) {
            canvas.drawText(text, (width - textBounds.width()) / 2f - textBounds.left,
                    (height - textBounds.height()) / 2f - textBounds.top, paint);
        }
        return icon;
    }

    private static int measureSpec(int size) {
        return size >= 0
                ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
