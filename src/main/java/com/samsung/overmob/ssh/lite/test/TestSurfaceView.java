/*
 * Renders a fixed test scene onto a SurfaceView from a separate render thread: a white background,
 * gray wall strokes with round joint markers, a grid of randomly rotated boxes carrying the
 * launcher icon, and black grid markers on top. The surface callbacks start and stop that thread,
 * and a synchronized invalidation flag decides when it calls draw(). Each draw clears the flag, so
 * one redraw() request yields one frame.
 */
package com.samsung.overmob.ssh.lite.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.utils.L;

import java.util.Random;

public class TestSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, View.OnTouchListener {

	/**
	 * Created unstarted in init(); surfaceCreated() replaces it with a fresh started thread
	 * whenever it is not alive, because a Thread object cannot be started twice.
	 */
	private TestSurfaceViewThread mThread;
	private Paint paint;
	private Bitmap icon;
	private Random random;

	/**
	 * Read by the render thread and written from the UI thread, so it is only touched through the
	 * synchronized methods below; starting true means the first frame is already pending.
	 */
	private boolean invalidated = true;

	public TestSurfaceView(Context context, AttributeSet attrib) {
		super(context, attrib);
		init();
	}

	public TestSurfaceView(Context context) {
		super(context);
		init();
	}

	private void init() {
		L.i("initing");
		random = new Random();
		icon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);
		paint = new Paint();
		paint.setAntiAlias(true);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mThread = new TestSurfaceViewThread(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		L.i("inited");
	}

	/**
	 * Called by the render thread with a locked surface canvas; the background goes first to clear
	 * the previous frame and the grid last so it stays on top, and clearing the flag at the end
	 * stops further frames until redraw() is called again.
	 */
	@Override
	public void draw(Canvas canvas) {
		drawBackground(canvas);
		drawWalls(canvas);
		drawItems(canvas);
		drawGrid(canvas);

		finishedRedraw();
	}

	private void drawBackground(Canvas canvas) {
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
	}

	/**
	 * for testing purpose of intersections between walls, all this code will have to be decommissioned
	 * 
	 * @param canvas
	 */
	private void drawWalls(Canvas canvas) {
		// The shared paint keeps whatever color and style were set last, so drawItems() draws its
		// boxes with the gray FILL state this method leaves behind.
		paint.setColor(Color.rgb(180, 180, 180));
		paint.setStrokeWidth(50);
		paint.setStyle(Paint.Style.STROKE);

		// rettangolo
		canvas.drawLine(100, 100, 500, 100, paint);
		canvas.drawLine(250, 100, 250, 800, paint);
		canvas.drawLine(250, 800, 500, 100, paint);

		canvas.drawLine(600, 100, 700, 100, paint);
		canvas.drawLine(700, 100, 700, 600, paint);

		paint.setStyle(Paint.Style.FILL);

		// Radius 25 is half the 50 stroke width, so each filled circle rounds off the square line
		// ends meeting at that vertex.
		canvas.drawCircle(250, 100, 25, paint);
		canvas.drawCircle(250, 800, 25, paint);

		canvas.drawCircle(500, 100, 25, paint);

		canvas.drawCircle(700, 100, 25, paint);

	}

	private void drawItems(Canvas canvas) {
		// 13 columns (x 0 to 1200) by 8 rows (y 0 to 700) give 104 boxes, each with a fresh random
		// angle in [0, 360) degrees per frame.
		for (int x = 0; x < 1280; x = x + 100) {
			for (int y = 0; y < 800; y = y + 100) {

				float angle = random.nextFloat() * 360f;

				drawBox(x, y, angle, canvas);
			}
		}
	}

	private void drawGrid(Canvas canvas) {
		paint.setColor(Color.rgb(0, 0, 0));

		for (int x = 0; x < 1280; x = x + 100) {
			for (int y = 0; y < 800; y = y + 100) {

				// A 10 by 10 square centred on each grid point.
				canvas.drawRect(x - 5, y - 5, x + 5, y + 5, paint);
			}
		}
	}

	private void drawBox(float positionX, float positionY, float rotation,
			Canvas canvas) {
		// getMatrix() hands back copies, so one is modified and the other kept for restoring;
		// preRotate then postTranslate turns the box about its own centre and then moves that
		// centre, e.g. rotation 90 at (100, 200) gives a 50 wide by 200 tall rectangle centred on
		// (100, 200).
		Matrix matrix = canvas.getMatrix();
		Matrix lastMatrix = canvas.getMatrix();

		matrix.preRotate(rotation);
		matrix.postTranslate(positionX, positionY);

		canvas.setMatrix(matrix);

		float rectWidth = 200;
		float rectHeight = 50;
		float iconWidth = 96;
		float iconHeight = 96;

		canvas.drawRect(-rectWidth / 2, -rectHeight / 2, rectWidth / 2,
				rectHeight / 2, paint);
		canvas.drawBitmap(icon, -iconWidth / 2, -iconHeight / 2, paint);
		// Restoring the saved matrix keeps later boxes and the grid from inheriting this box's
		// rotation and offset.
		canvas.setMatrix(lastMatrix);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		}
		// Returning true consumes every touch event without acting on it.
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		L.i("surfaceChanged()");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mThread.isAlive()) {
			mThread = new TestSurfaceViewThread(this);
			mThread.setRunning(true);
			mThread.start();
		}

		L.i("surfaceCreated()");
		// Marks a frame as pending so the render thread draws the scene once on the new surface.
		redraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop and waits for its current pass, so a surface created again right after
		// gets a new thread.
		if (mThread.isAlive()) {
			mThread.setRunning(false);
			try {
				// Blocks the UI thread until run() returns; an interrupt is only logged and the
				// method returns without waiting further.
				mThread.join();
			} catch (InterruptedException e) {
				L.e(e.getMessage());
			}
			L.i("surfaceDestroyed()");
		}
	}

	public synchronized void redraw() {
		invalidated = true;
	}

	public synchronized void finishedRedraw() {
		invalidated = false;
	}

	/**
	 * Polled by the render thread every loop pass.
	 */
	public synchronized boolean shouldRedraw() {
		return invalidated;
	}
}
