/*
 * Drives the launch path with Robolectric: the splash activity shows its image, starts crash
 * reporting, waits on its own thread and then starts the editor activity, whose controls must all
 * be visible. A second case pauses the splash before that wait ends and expects no activity to be
 * started.
 */
package com.samsung.overmob.ssh.lite.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.SamsungSweetHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the launcher shows the splash, starts crash reporting and opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

  @Test
  public void splashOpensTheEditorAfterItsWait() throws Exception {
    SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
    assertNotNull(((ImageView) splash.findViewById(R.id.splash_view)).getDrawable());
    // Starting crash reporting writes an info line under the Crashlytics tag, so any such log
    // shows the kit was started.
    assertTrue(ShadowLog.getLogsForTag("Crashlytics").size() > 0);

    // The join waits at most five seconds for the splash thread, so a thread that never ends fails
    // the test instead of hanging it.
    splash.splashThread.join(5000);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(SamsungSweetHomeActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());

    // The editor is built from the very intent the splash sent, so it starts as the launch path
    // would start it.
    SamsungSweetHomeActivity editor = Robolectric.buildActivity(SamsungSweetHomeActivity.class, next).setup().get();
    int[] ids = {R.id.planView, R.id.ads, R.id.toolbar, R.id.toolbarHandleBtn, R.id.topToolbarButtonContainer,
        R.id.bottomToolbarButtonContainer, R.id.deleteBtn, R.id.addBtn, R.id.moveWallBtn, R.id.zoomPlusBtn,
        R.id.zoomMinusBtn, R.id.addItemBtn, R.id.moveItemBtn, R.id.rotateItemBtn, R.id.resizeItemBtn, R.id.panBtn,
        R.id.saveBtn, R.id.loadBtn, R.id.settingsBtn, R.id.newBtn, R.id.rulerBtn, R.id.saveImageBtn,
        R.id.emailImageBtn, R.id.copyItemBtn, R.id.helpBtn};
    for (int id : ids)
      assertEquals(View.VISIBLE, editor.findViewById(id).getVisibility());
  }

  @Test
  public void pausedSplashOpensNothing() throws Exception {
    ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).create().start().resume();
    controller.pause();
    controller.get().splashThread.join(5000);
    assertNull(shadowOf(controller.get()).getNextStartedActivity());
  }
}
