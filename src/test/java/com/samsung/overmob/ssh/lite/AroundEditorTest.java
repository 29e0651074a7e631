/*
 * Drives the editor's surroundings through the fresh activity and plan that EditorTest opens.
 * Actions go through view clicks, the menu or the back key, and results are read from views,
 * dialogs, toasts, shared preferences and started intents. A screen the editor starts is built
 * separately from the recorded intent, and its result is handed back to the editor by hand.
 */
package com.samsung.overmob.ssh.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.utils.HelpActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 20 to 24: toolbar handle, help, info menu, quit confirmation and first-use hints. */
public class AroundEditorTest extends EditorTest {

  @Test
  public void toolbarHandleSlidesTheToolbarsOutAndBack() {
    View bottom = activity.findViewById(R.id.bottomToolbarButtonContainer);
    View top = activity.findViewById(R.id.topToolbarButtonContainer);
    click(R.id.toolbarHandleBtn);
    // Advancing the main looper clock by two seconds lets the slide finish before the visibilities
    // are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.GONE, bottom.getVisibility());
    assertEquals(View.GONE, top.getVisibility());
    // The handle itself stays visible, which is what lets the second click bring the toolbars
    // back.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarHandleBtn).getVisibility());

    click(R.id.toolbarHandleBtn);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(View.VISIBLE, bottom.getVisibility());
    assertEquals(View.VISIBLE, top.getVisibility());
  }

  @Test
  public void helpOpensTheHelpScreenAndBackLoadsNothing() {
    // One wall is drawn first, so the checks at the end can tell whether returning from help
    // replaced or emptied the plan.
    drag(60, 60, 180, 60);
    click(R.id.helpBtn);
    Intent request = shadowOf(activity).getNextStartedActivity();
    ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, request).setup();
    help.get().onBackPressed();
    assertTrue(help.get().isFinishing());
    // Back gives no RESULT_OK, so handing this result to the editor must leave the same Plan
    // instance with its one wall.
    shadowOf(activity).receiveResult(request, shadowOf(help.get()).getResultCode(), shadowOf(help.get()).getResultIntent());
    assertSame(plan, Plan.getInstance());
    assertEquals(1, plan.getWalls().size());
  }

  @Test
  public void menuOpensTheInfoDialogWithNameAndVersion() {
    assertTrue(shadowOf(activity).clickMenuItem(R.id.info));
    assertEquals(activity.getString(R.string.app_name) + " 1.0", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
  }

  @Test
  public void backAsksBeforeClosingTheEditor() {
    activity.onBackPressed();
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.quite_confirm_title), shadowOf(confirm).getTitle());
    confirm.cancel();
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The positive button's click arrives as a main looper message, so idle runs it before
    // isFinishing is read.
    idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void eachModeHintShowsOncePerInstall() {
    click(R.id.panBtn);
    assertEquals(activity.getString(R.string.PAN), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE).getBoolean("ACTION_BOOL_MOVE_MAP", false));
    click(R.id.panBtn);
    // A new editor activity reads the same shared preferences, so its pan click shows no hint and
    // only one toast is shown in all.
    activity = Robolectric.buildActivity(SamsungSweetHomeActivity.class).setup().get();
    click(R.id.panBtn);
    assertEquals(1, ShadowToast.shownToastCount());
  }
}
