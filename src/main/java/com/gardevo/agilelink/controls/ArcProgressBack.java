/*
 * Draws the same touch-driven dial as ArcProgress: a grey track, a green arc and needle that ease
 * toward a shared angle five degrees per frame, and a duration label. Its statics are separate
 * from ArcProgress's, and sweep starts at 30, so an untouched dial shows a 30-degree arc labelled
 * "15 min". onDraw records the center that onTouchEvent converts touch points against, and each
 * draw queues another.
 */
package com.gardevo.agilelink.controls;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class ArcProgressBack extends View {

	public final RectF oval = new RectF();
	public final RectF touchArea = new RectF();
	/**
	 * Static label shared by all instances, rewritten each frame from sweep.
	 */
	public static String timer = "0 min"; 
	Context cx;
	public float pre = 0, down = 0;
	/**
	 * Takes the shared sweep when constructed, 30 if no touch has happened yet.
	 */
	public float draw = sweep;
	public static int[] flag = { 0, 0, 0, 0 };
	public float height, width, left, right, center_y, center_x;

	/**
	 * Clockwise degrees from the top, kept by touches to 30 through 300.
	 */
	public static float sweep = 30;

	public ArcProgressBack(Context context) {
		super(context);
		cx = context;
	}

	public int getPercentage() {
		return percent;
	}

	public int percent = 0;

	public float increment = 0.1f;
	private Paint shadow = null;
	public int counter;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Subtracting 0x1000000 from the RGB value sets the alpha to FF.
		setBackgroundColor(Integer.parseInt("ffffff", 16) - 16777216);
		width = getWidth();
		height = getHeight();
		
		// Radius of the circle.
		float radius;
		int textSize;

		float density = getResources().getDisplayMetrics().density;
		int strokelen = (int) (6 * density + 0.5f);
		// Truncates density before multiplying, so density 3.5 gives 60.
		textSize = (int) density * 20;

		// The radius is a third of the shorter side, leaving room below for the label.
		if (width > height) {
			radius = height / 3;
		} else {
			radius = width / 3;
		}

		// paint used.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Integer.parseInt("646565", 16) - 16777216);
		paint.setStrokeWidth(strokelen);
		paint.setStyle(Paint.Style.STROKE);

		center_x = width / 2;

		// Adjust the center_y, make it smaller than the exact value
		center_y = (height / 2) - 15;

		left = center_x - radius;
		float top = center_y - radius;
		right = center_x + radius;
		float bottom = center_y + radius;
		oval.set(left, top, right, bottom);
		shadow = new Paint();
		shadow.setStyle(Paint.Style.STROKE);
		shadow.setColor(Integer.parseInt("646565", 16) - 16777216);
		shadow.setStrokeWidth(strokelen);
		BlurMaskFilter mb = new BlurMaskFilter(4, BlurMaskFilter.Blur.OUTER);
		shadow.setMaskFilter(mb);
		
		// background
		canvas.drawArc(oval, 270, 300, false, paint);
		canvas.drawArc(oval, 270, 300, false, shadow);
		
		// Dynamic area

		paint.setStrokeWidth(strokelen);
		paint.setColor(Integer.parseInt("4bb749", 16) - 16777216);
		// In order to make user catch it easier, the value change step by step
		if (draw - sweep > 5) {
			draw = draw - 5;
		} else if (sweep - draw > 5) {
			draw = draw + 5;
		} else
			draw = sweep;
		canvas.drawArc(oval, 270, draw, false, paint);
		
		// Short vertical line marking the start of the arc at the top.
		canvas.drawLine(center_x, (center_y - radius - (strokelen / 2)),
				center_x, (center_y - radius + 15 + (strokelen / 2)), paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Integer.parseInt("4bb749", 16) - 16777216);
		canvas.drawCircle(center_x, center_y, strokelen, paint);

		// calculate formula with x = centerx + radius*cos(angle)
		// y = centery + radius* sin( angle)
		// Here angle is last angle , the PI conversions is here.

		float t1 = (float) (((draw - 180) / 180) * Math.PI);
		float t2 = (float) (((draw - 90) / 180) * Math.PI);
		float t3 = (float) ((draw / 180) * Math.PI);
		PointF calc1 = new PointF((float) (strokelen / 2 * Math.cos(t1))
				+ center_x, (float) (strokelen / 2 * Math.sin(t1) + center_y));
		PointF calc2 = new PointF((float) (strokelen * 5 * Math.cos(t2))
				+ center_x, (float) (strokelen * 5 * Math.sin(t2) + center_y));
		PointF calc3 = new PointF((float) (strokelen / 2 * Math.cos(t3))
				+ center_x, (float) (strokelen / 2 * Math.sin(t3) + center_y));
		Path tri = new Path();

		tri.moveTo(calc1.x, calc1.y);
		tri.lineTo(calc2.x, calc2.y);
		tri.lineTo(calc3.x, calc3.y);
		tri.lineTo(calc1.x, calc1.y);
		tri.close();
		canvas.drawPath(tri, paint);

		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		
		// Never true here once started, since sweep begins at 30 and touches keep it at 30 or
		// more.
		if (sweep >=0 && sweep< 30)
			timer = "0 min";
		if (sweep >=30 && sweep <60 ){
			timer = "15 min";
		}
		else if (sweep >= 60 && sweep< 90){
			timer = "30 min";			
		}
		else if (sweep >=90 && sweep < 135)
			timer = "45 min";
		else if (sweep >= 135 && sweep < 180)
			timer = "1 hr";
		else if (sweep >= 180 && sweep < 225)
			timer = "2 hr";
		else if (sweep >= 225 && sweep < 270)
			timer = "4 hr";
		else if (sweep >= 270 && sweep < 300)
			timer = "8 hr";
		else if (sweep >= 300 && sweep < 360)
			timer = "12 hr";
		
		
		canvas.drawText(timer, center_x - 30, center_y + radius
				+ strokelen * 7 / 2, paint);

		// Keeps redrawing every 1 ms, which is what makes touch changes appear.
		postInvalidateDelayed(1);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float xPosition = event.getX();
		float yPosition = event.getY();

		// calculate the angle
		if (xPosition - center_x >= 0) {
			if (Math.atan((yPosition - center_y) / (xPosition - center_x))
					* 180 / Math.PI + 90 <= 30)
				sweep = 30;
			else
				sweep = (float) ((Math.atan((yPosition - center_y)
						/ (xPosition - center_x))
						* 180 / Math.PI) + 90);
		} else {
			if (Math.atan((yPosition - center_y) / (xPosition - center_x))
					* 180 / Math.PI + 270 >= 300)
				sweep = 300;
			else
				sweep = (float) ((Math.atan((yPosition - center_y)
						/ (xPosition - center_x))
						* 180 / Math.PI) + 270);
		}
		// The gesture's start and end angles go to down and pre, and returning true keeps the
		// gesture's events coming.
		if (event.getAction() != MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pre = sweep;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				down = sweep;
			}
		}
		return true;
	}

	/**
	 * Returns the class-wide angle, not a per-view value.
	 */
	public float getangle() {
		return sweep;
	}

}
