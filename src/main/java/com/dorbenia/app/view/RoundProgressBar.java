/*
 * Draws a ring with a progress arc and a centered percentage. onMeasure falls back to 120 dp on
 * each side, and onDraw sizes the ring to the shorter side. setProgress and modifyColor store
 * their values and request a redraw through postInvalidate.
 */
package com.dorbenia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（业绩分析的得分）：底色圆环 + 从顶部顺时针的进度圆弧，中间显示百分比。
 * setProgress可以在子线程里调用。
 */
public class RoundProgressBar extends View {

	/** 没有指定大小时的默认直径(dp) */
	private static final int DEFAULT_SIZE = 120;

	private Paint paint;
	private RectF oval = new RectF();

	/** 底色圆环的颜色 */
	private int roundColor = 0xffe0e0e0;
	/** 进度圆弧的颜色 */
	private volatile int roundProgressColor = 0xff00ff00;
	/** 中间百分比文字的颜色 */
	private int textColor = 0xff373737;
	private float textSize;
	/** 圆环宽度 */
	private float roundWidth;

	private int max = 100;
	private volatile int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		roundWidth = 8 * density;
		textSize = 24 * density;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize uses this default unless the parent's spec caps or fixes the size; at
		// density 3 the default is 360 px.
		int size = (int) (DEFAULT_SIZE * getResources().getDisplayMetrics().density);
		int width = resolveSize(size, widthMeasureSpec);
		int height = resolveSize(size, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// Half the stroke is subtracted so the ring stays inside the view. Example: a 240 px
		// square with a 16 px stroke gives radius 120 - 8 = 112; a view that is too small returns
		// before drawing.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;
		if (radius <= 0) {
			return;
		}

		// 底色圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// 进度圆弧，从12点方向顺时针
		paint.setColor(roundProgressColor);
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		// The sweep is progress/max of a full turn, so progress 30 of 100 sweeps 108 degrees; -90
		// starts the arc at 12 o'clock.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);

		// 中间的百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this places the text's vertical middle on centreY.
		float baseline = centreY - (fm.ascent + fm.descent) / 2;
		// Integer math: progress 37 with max 100 shows 37%; because max stays 100, the percentage
		// equals progress.
		canvas.drawText(progress * 100 / max + "%", centreX, baseline, paint);
	}

	/** 设置进度圆弧的颜色（下次重绘时生效） */
	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	/** 设置进度(0-100)，可在子线程调用 */
	public void setProgress(int progress) {
		// Clamps the value into 0..max, so -5 becomes 0 and 150 becomes 100.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		// postInvalidate rather than invalidate, so this call can come from a background thread.
		postInvalidate();
	}

	/** 按得分改变圆环颜色：文字用这个颜色，底色圆环用它的浅色 */
	public void modifyColor(int color) {
		this.textColor = color;
		// Alpha 0x40 makes the ring a faint version of the color; the progress arc color is left
		// as it was.
		this.roundColor = Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color));
		postInvalidate();
	}
}
