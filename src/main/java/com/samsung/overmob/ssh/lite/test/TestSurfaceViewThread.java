/*
 * Polls every 10 ms and, whenever the view reports a pending redraw, locks the surface canvas, has
 * the view draw a whole frame into it and posts it; the loop ends once setRunning(false) is seen.
 */
package com.samsung.overmob.ssh.lite.test;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.samsung.overmob.ssh.lite.utils.L;

public class TestSurfaceViewThread extends Thread {

	private static final long SLEEP_TIME = 10;

	private TestSurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	/**
	 * volatile so a stop requested from the UI thread is seen by the loop.
	 */
	private volatile boolean mRun = false;

	public TestSurfaceViewThread(TestSurfaceView surface) {
		mSurfaceView = surface;
		mHolder = mSurfaceView.getHolder();
	}

	public void setRunning(boolean run) {
		mRun = run;
	}

	@Override
	public void run() {
		while (mRun) {
			if (mSurfaceView.shouldRedraw()) {
				// lockCanvas() can return null when the surface is not ready; that pass is skipped
				// with the flag still set, so it is retried after the sleep.
				Canvas c = mHolder.lockCanvas();
				if (c != null) {
					// draw() renders the whole frame
					mSurfaceView.draw(c);
					mHolder.unlockCanvasAndPost(c);
				}
			}

			try {
				sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				L.e(e.getMessage());
			}
		}
	}

}
