package com.samsung.overmob.ssh.lite;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.core.PlanView;
import com.samsung.overmob.ssh.lite.struct.Wall;

import java.io.File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Opens the editor as the launcher does, on a fresh plan, and drives it with clicks and touches.
 * The plan view starts at zoom 1 with the plan's corner at the view's corner, so a touch at (x, y)
 * lands on plan point (x, y).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTest {
  protected SamsungSweetHomeActivity activity;
  protected PlanView planView;
  protected Plan plan;

  @Before
  public void openEditor() {
    new File("/mnt/sdcard").mkdirs();
    // The plan and the wall sizes are static: each test starts from the defaults.
    Plan.release();
    Wall.WALL_WIDTH = Wall.WALL_IDENTIFY_DISTANCE = Wall.WALL_SNAP = 30;
    activity = Robolectric.buildActivity(SamsungSweetHomeActivity.class).setup().get();
    planView = (PlanView) activity.findViewById(R.id.planView);
    plan = Plan.getInstance();
  }

  protected void click(int id) {
    activity.findViewById(id).performClick();
  }

  /** Runs what the main looper has queued: dialog button messages, layout, selections. */
  protected void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected void touch(int action, float x, float y) {
    planView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  protected void drag(float fromX, float fromY, float toX, float toY) {
    touch(MotionEvent.ACTION_DOWN, fromX, fromY);
    touch(MotionEvent.ACTION_MOVE, toX, toY);
    touch(MotionEvent.ACTION_UP, toX, toY);
  }

  /** Draws the plan view as its drawing thread does; the test canvas keeps what is drawn. */
  protected ShadowCanvas drawPlan() {
    Canvas canvas = new Canvas();
    planView.draw(canvas);
    return shadowOf(canvas);
  }

  protected boolean drewText(ShadowCanvas canvas, String text) {
    for (int i = 0; i < canvas.getTextHistoryCount(); i++)
      if (canvas.getDrawnTextEvent(i).text.equals(text))
        return true;
    return false;
  }

  /** Real units (cm) per plan unit. */
  protected float coefficient() {
    return plan.realWorldWidth / plan.planWidth;
  }
}
