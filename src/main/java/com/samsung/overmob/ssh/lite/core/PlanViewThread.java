/*
 * Runs a render loop that, while the running flag is set, draws the PlanView onto its locked
 * surface canvas whenever the view reports it needs a redraw, then sleeps ten milliseconds. Call
 * setRunning(true) before start(), or the loop exits at once.
 */
package com.samsung.overmob.ssh.lite.core;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.samsung.overmob.ssh.lite.utils.L;

public class PlanViewThread extends Thread{
  private SurfaceHolder mHolder;
  private PlanView mSurfaceView;
  /**
   * Volatile so that setRunning from another thread is seen by the loop.
   */
  private volatile boolean mRun = false;
  private static final long SLEEP_TIME = 10;
  
  public PlanViewThread(PlanView surface) {
    mSurfaceView = surface;
    mHolder = mSurfaceView.getHolder();
  }

  public void setRunning(boolean run) {
    mRun = run;
  }

  @Override
  public void run() {
    Canvas c;
    while (mRun) {
      if(mSurfaceView.shouldRedraw()){
        c = mHolder.lockCanvas();
        // lockCanvas can return null, for example when the surface is not ready, so the frame is
        // skipped.
        if(c!=null){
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
