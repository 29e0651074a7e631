/*
 * Draws a static test scene in onDraw() with plain View drawing: a white background, gray 50-pixel
 * wall strokes with filled circles at their vertices, a 13 by 8 grid of randomly rotated boxes
 * with the launcher icon centred on each, and small black squares marking the grid points on top.
 * One Paint is reused and reconfigured between steps, so the order of color and style changes
 * decides how each part looks.
 */
package com.samsung.overmob.ssh.lite.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.overmob.ssh.lite.R;

import java.util.Random;

public class TestView extends View {

	private Paint paint;
	private Path path;
	private Bitmap icon;
	private Random random;

	public TestView(Context context, AttributeSet attrib) {
		super(context, attrib);
		init();
	}

	public TestView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// paint
		paint = new Paint();
		paint.setColor(Color.RED);

		// building a test Path
		path = new Path();
		path.moveTo(100, 100);
		path.lineTo(500, 100);
		path.lineTo(250, 800);
		path.lineTo(250, 100);
		path.moveTo(250, 800);
		path.lineTo(450, 900);

		// bitmap for icon
		icon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);

		// random (only for drawBox testing)
		random = new Random();

	}

	/**
	 * Runs on each invalidation of the view, and each run draws new random box angles.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// anti-aliasing if possibile
		paint.setAntiAlias(true);

		// drawing background

		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

		paint.setColor(Color.rgb(180, 180, 180));
		paint.setStrokeWidth(50);
		paint.setStyle(Paint.Style.STROKE);

		// rettangolo
		canvas.drawLine(100, 100, 500, 100, paint);
		canvas.drawLine(250, 100, 250, 800, paint);
		canvas.drawLine(250, 800, 500, 100, paint);

		canvas.drawLine(600, 100, 700, 100, paint);
		canvas.drawLine(700, 100, 700, 600, paint);

		// Switching to FILL also makes the boxes below filled gray, because drawBox() uses this
		// same paint.
		paint.setStyle(Paint.Style.FILL);

		canvas.drawCircle(250, 100, 25, paint);
		canvas.drawCircle(250, 800, 25, paint);

		canvas.drawCircle(500, 100, 25, paint);

		canvas.drawCircle(700, 100, 25, paint);

		// x takes 0 to 1200 and y 0 to 700 in steps of 100.
		for (int x = 0; x < 1280; x = x + 100) {
			for (int y = 0; y < 800; y = y + 100) {

				float angle = random.nextFloat() * 360f;

				drawBox(x, y, angle, canvas);
			}
		}

		// spostare sempre su in modo da disegnare le tracce di ultimo
		drawGrid(canvas, paint);

	}

	private void drawGrid(Canvas canvas, Paint paint) {

		// The black color stays in the shared paint after this call; the next onDraw() sets white
		// before painting the background.
		paint.setColor(Color.rgb(0, 0, 0));

		for (int x = 0; x < 1280; x = x + 100) {
			for (int y = 0; y < 800; y = y + 100) {

				canvas.drawRect(x - 5, y - 5, x + 5, y + 5, paint);
			}
		}
	}

	private void drawBox(float positionX, float positionY, float rotation,
			Canvas canvas) {
		// One copy is rotated about the origin and then moved to the grid point, the other
		// restores the canvas afterwards so rotations do not pile up from box to box.
		Matrix matrix = canvas.getMatrix();
		Matrix lastMatrix = canvas.getMatrix();

		matrix.preRotate(rotation);
		matrix.postTranslate(positionX, positionY);

		canvas.setMatrix(matrix);

		float rectWidth = 200;
		// The box spans 200 by 100 around its centre, and the 96-pixel icon is drawn centred
		// inside it.
		float rectHeight = 100;
		float iconWidth = 96;
		float iconHeight = 96;

		canvas.drawRect(-rectWidth / 2, -rectHeight / 2, rectWidth / 2,
				rectHeight / 2, paint);
		canvas.drawBitmap(icon, -iconWidth / 2, -iconHeight / 2, paint);
		canvas.setMatrix(lastMatrix);

	}
}
