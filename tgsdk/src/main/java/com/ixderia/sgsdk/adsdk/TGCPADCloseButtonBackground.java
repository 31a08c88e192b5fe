/*
 * A GradientDrawable that first paints its own shape, then draws a white X across the button it
 * backs, inset 8 dp from each edge. It sizes the X from the view's layout params, not from the
 * drawable bounds, so the button needs a fixed pixel width and height.
 */
package com.ixderia.sgsdk.adsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 绘制关闭按钮
 */
class TGCPADCloseButtonBackground extends GradientDrawable {
    private Context _context = null;
    private View _view = null;

    public TGCPADCloseButtonBackground(Context context, View view) {
        super();
        _context = context;
        _view = view;
    }

    private int dp2px(float dp) {
        float scale = _context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint paint = new Paint();
        int w = _view.getLayoutParams().width;
        // Example at density 2: a 48x48 px button gives a padding of 16. The strokes then run from
        // (16,16) to (32,32) and from (16,32) to (32,16).
        int h = _view.getLayoutParams().height;

        int padding = dp2px(8);
        paint.setColor(Color.WHITE);
        // 画线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(2));
        // 左上 -> 右下
        canvas.drawLine(padding, padding,
                w - padding, h - padding, paint);
        // 左下 -> 右上
        canvas.drawLine(padding, h - padding,
                w - padding, padding, paint);
    }
}
