/*
 * Builds the two test drawing views as layout inflation and code would, draws each onto a bare
 * Canvas, and counts the calls that Robolectric's shadow canvas records, so the sample scene is
 * checked without reading pixels.
 */
package com.samsung.overmob.ssh.lite.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 25: the test drawing views, created as a layout creates them, draw their scene. */
@RunWith(RobolectricTestRunner.class)
public class TestViewsTest {

  @Test
  public void testViewsDrawTheirSampleScene() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The attribute set has no attributes, matching a layout tag that sets none.
    AttributeSet attrs = Robolectric.buildAttributeSet().build();

    Canvas canvas = new Canvas();
    new TestView(activity, attrs).draw(canvas);
    assertEquals(5, shadowOf(canvas).getLinePaintHistoryCount());
    assertEquals(4, shadowOf(canvas).getCirclePaintHistoryCount());
    // Created in code with only a context, it draws the same scene.
    canvas = new Canvas();
    new TestView(activity).draw(canvas);
    assertEquals(5, shadowOf(canvas).getLinePaintHistoryCount());

    TestSurfaceView surfaceView = new TestSurfaceView(activity, attrs);
    // A fresh Canvas for each view keeps the shadow counts from adding up across draws.
    canvas = new Canvas();
    surfaceView.draw(canvas);
    assertEquals(5, shadowOf(canvas).getLinePaintHistoryCount());
    assertEquals(4, shadowOf(canvas).getCirclePaintHistoryCount());
    assertFalse(surfaceView.shouldRedraw());
  }
}
