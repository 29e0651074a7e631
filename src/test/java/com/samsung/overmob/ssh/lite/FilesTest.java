/*
 * Exercises the editor's file work inside FileManager.SAVEDIR, which the @Before step creates and
 * empties so that every file count starts at zero. Plans are written through the save dialog or
 * directly with Plan.savePlan. They are then checked as raw text, through the ListActivity round
 * trip, or by FileManager.loadPlan. Images are checked by their name pattern and JPEG header.
 */
package com.samsung.overmob.ssh.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.struct.Item;
import com.samsung.overmob.ssh.lite.struct.ItemFactory;
import com.samsung.overmob.ssh.lite.struct.Point;
import com.samsung.overmob.ssh.lite.struct.Wall;
import com.samsung.overmob.ssh.lite.utils.file.FileManager;
import com.samsung.overmob.ssh.lite.utils.file.ListActivity;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 to 19: save, load, settings, new plan, save image and share image. */
public class FilesTest extends EditorTest {
  /**
   * Shared by every test; imagesSaySoWhenTheSaveFolderCannotBeMade replaces it with a plain file
   * and restores it in its finally block.
   */
  private final File saveDir = new File(FileManager.SAVEDIR);

  @Before
  public void emptySaveFolder() {
    saveDir.mkdirs();
    for (File file : saveDir.listFiles())
      file.delete();
  }

  private boolean isJpeg(File file) throws Exception {
    byte[] bytes = Files.readAllBytes(file.toPath());
    // A JPEG starts with the bytes 0xFF 0xD8. Masking with 0xff compares them as unsigned values,
    // and the length check keeps both reads in range for empty files.
    return bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
  }

  @Test
  public void saveWritesThePlanUnderAPlainNameOnly() throws Exception {
    drag(60, 60, 180, 60);
    plan.planTitle = "kitchen";
    click(R.id.saveBtn);
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText name = (EditText) dialog.findViewById(R.id.filename);
    assertEquals("kitchen", name.getText().toString());
    name.setText("my plan");
    dialog.findViewById(R.id.saveFile).performClick();
    // A name with a space is refused with the compileFileName toast and nothing is written;
    // my_plan2, with letters, digits and an underscore, is accepted.
    assertEquals(activity.getString(R.string.compileFileName), ShadowToast.getTextOfLatestToast());
    assertEquals(0, saveDir.list().length);

    name.setText("my_plan2");
    dialog.findViewById(R.id.saveFile).performClick();
    assertEquals(activity.getString(R.string.fileSaved), ShadowToast.getTextOfLatestToast());
    String saved = new String(Files.readAllBytes(new File(saveDir, "my_plan2.ssh").toPath()));
    assertTrue(saved.startsWith("[BEGIN_PLAN]\n") && saved.endsWith("[EOF]\n"));
    // The wall from (60,60) to (180,60) is stored as its own line, with head and tail in Point's
    // "x:y" form joined by "|".
    assertTrue(saved.contains("\n60.0:60.0|180.0:60.0\n"));
    assertFalse(dialog.isShowing());
  }

  @Test
  public void loadListsTheSavedPlansAndOpensTheChosenOne() throws Exception {
    drag(60, 60, 180, 60);
    drag(180, 60, 180, 180);
    Item table = ItemFactory.getInstance().getItem(2, 2);
    table.x = 100;
    table.y = 120;
    table.angle = 30;
    plan.addItem(table);
    plan.planTitle = "home";
    // The plan is saved directly and a .jpg is put beside it, so the list must skip non-plan
    // files. The plan is then emptied, so only loading can bring the walls back.
    plan.savePlan("home.ssh");
    new File(saveDir, "sweethome_20260101_010101.jpg").createNewFile();
    plan.setAsANewPlan();

    click(R.id.loadBtn);
    Intent request = shadowOf(activity).getNextStartedActivity();
    ListActivity files = Robolectric.buildActivity(ListActivity.class, request).setup().get();
    assertEquals(activity.getString(R.string.found_1), ((TextView) files.findViewById(R.id.statusTitle)).getText());
    ((ListView) files.findViewById(R.id.fileListView)).performItemClick(null, 0, 0);
    assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
    // RESULT_OK together with the list's result intent is what makes the editor load the chosen
    // file.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(files).getResultIntent());

    // The plan is read again through Plan.getInstance rather than through the field that was set
    // before loading.
    Plan loaded = Plan.getInstance();
    assertEquals("home", loaded.planTitle);
    assertEquals(2, loaded.getWalls().size());
    Wall first = loaded.getWalls().get(0);
    Wall second = loaded.getWalls().get(1);
    // Joins come back in both directions, with the first wall's join point at the second wall's
    // head, (180,60).
    assertTrue(first.joinedWalls.contains(second) && second.joinedWalls.contains(first));
    assertTrue(first.joinPoints.get(0).isSamePoint(second.head));
    Item item = loaded.getItems().get(0);
    assertEquals(2, item.itemId);
    assertEquals(100, item.x, 0);
    assertEquals(30, item.angle, 0);
    assertNotNull(item.icon);

    ShadowCanvas canvas = drawPlan();
    boolean drawn = false;
    for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
      ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
      // The second wall runs from (180,60) to (180,180). A line that starts at the view's x for
      // 180 and stops at its y for 180 shows that the loaded wall is drawn through the view's
      // mapping.
      drawn |= line.startX == planView.tx(180) && line.stopY == planView.ty(180);
    }
    assertTrue(drawn);
  }

  @Test
  public void fileListStatusCountsThePlans() throws Exception {
    ListActivity files = Robolectric.buildActivity(ListActivity.class).setup().get();
    // With no plan files the status reads file_not_found; with two it reads the count followed by
    // found_files.
    assertEquals(activity.getString(R.string.file_not_found), ((TextView) files.findViewById(R.id.statusTitle)).getText());
    plan.savePlan("a.ssh");
    plan.savePlan("b.ssh");
    files = Robolectric.buildActivity(ListActivity.class).setup().get();
    assertEquals("2 " + activity.getString(R.string.found_files), ((TextView) files.findViewById(R.id.statusTitle)).getText());
  }

  @Test
  public void aFileThatEndsEarlyLoadsWhatItHolds() throws Exception {
    File file = new File(saveDir, "early.ssh");
    FileWriter writer = new FileWriter(file);
    // The text stops after the first wall line, with no closing marker or [EOF]. The header's
    // first field is the real width, 1280, and its last field is the title.
    writer.write("[BEGIN_PLAN]\n1280.0|800.0|640.0|400.0|30.0|20.0|15.0|10.0|short\n[END_PLAN]\n[BEGIN_WALLS]\n0.0:0.0|90.0:0.0\n");
    writer.close();
    FileManager.getInstance().loadPlan(file.getPath());
    Plan loaded = Plan.getInstance();
    assertEquals("short", loaded.planTitle);
    assertEquals(1280, loaded.realWorldWidth, 0);
    assertEquals(1, loaded.getWalls().size());
  }

  @Test
  public void settingsApplyRescalesThePlan() {
    drag(60, 60, 180, 60);
    click(R.id.settingsBtn);
    // The dialog is read only after the main looper runs what the click queued.
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    EditText width = (EditText) dialog.findViewById(R.id.settingsEditWidth);
    assertEquals("2560", width.getText().toString());
    assertEquals("30", ((EditText) dialog.findViewById(R.id.settingsEditWallWidth)).getText().toString());
    width.setText("5120");
    // The height field follows the plan's proportions as the width is typed: 5120 times planHeight
    // over planWidth, shown as the float this computes to.
    float height = 5120 * plan.planHeight / plan.planWidth;
    assertEquals("" + height, ((TextView) dialog.findViewById(R.id.settingsTextViewHeight)).getText().toString());

    dialog.findViewById(R.id.settingsApplyBtn).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(height, plan.realWorldHeight, 0);
    // Doubling the real width scales plan coordinates by 2560/5120, so the tail (180,60) becomes
    // (90,30).
    assertTrue(plan.getWalls().get(0).tail.isSamePoint(new Point(90, 30)));
    // The wall width stays at 30 real units, which in plan units is 30 * planWidth / 5120.
    assertEquals(30 * plan.planWidth / 5120, Wall.WALL_WIDTH, 0.001);
  }

  @Test
  public void settingsConvertInchesAndStayOpenOnAnEmptyField() {
    click(R.id.settingsBtn);
    idle();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((Spinner) dialog.findViewById(R.id.spinnerUnit)).setSelection(1);
    idle();
    assertEquals(1, activity.getSharedPreferences("measureUnit", Activity.MODE_PRIVATE).getInt("unit", 0));
    assertEquals(2560 / 2.54f, plan.realWorldWidth, 0.01);
    // Reopened in inches, it shows the same entries and keeps the sizes.
    click(R.id.settingsBtn);
    idle();
    dialog = ShadowDialog.getLatestDialog();
    assertEquals("2560", ((EditText) dialog.findViewById(R.id.settingsEditWidth)).getText().toString());
    assertEquals("30", ((EditText) dialog.findViewById(R.id.settingsEditWallWidth)).getText().toString());
    assertEquals(2560 / 2.54f, plan.realWorldWidth, 0.01);

    ((EditText) dialog.findViewById(R.id.settingsEditSnap)).setText("");
    dialog.findViewById(R.id.settingsApplyBtn).performClick();
    assertEquals(activity.getString(R.string.fill_all_fields), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertTrue(dialog.isShowing());
  }

  @Test
  public void newPlanEmptiesThePlanOnlyAfterOk() {
    drag(60, 60, 180, 60);
    plan.planTitle = "home";
    click(R.id.newBtn);
    // Cancelling keeps the wall. Only the positive button, whose click idle then runs, empties the
    // walls, the items and the title.
    ShadowAlertDialog.getLatestAlertDialog().cancel();
    assertEquals(1, plan.getWalls().size());
    click(R.id.newBtn);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(plan.getWalls().isEmpty() && plan.getItems().isEmpty());
    assertEquals("", plan.planTitle);
  }

  @Test
  public void saveImageWritesAJpegAndToastsItsPath() throws Exception {
    drag(60, 60, 180, 60);
    click(R.id.saveImageBtn);
    File[] images = saveDir.listFiles();
    assertEquals(1, images.length);
    // The name is sweethome_ followed by an eight-digit and a six-digit group, and the toast puts
    // the file path in place of [PATH].
    assertTrue(images[0].getName().matches("sweethome_\\d{8}_\\d{6}\\.jpg"));
    assertTrue(isJpeg(images[0]));
    assertEquals(activity.getString(R.string.imageSaved).replace("[PATH]", images[0].getPath()), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void imagesSaySoWhenTheSaveFolderCannotBeMade() throws Exception {
    saveDir.delete();
    try {
      // A plain file at the folder's path stops the folder from being made. Save and share then
      // both toast imageNotSaved, and share starts no activity.
      saveDir.createNewFile();
      click(R.id.saveImageBtn);
      assertEquals(activity.getString(R.string.imageNotSaved), ShadowToast.getTextOfLatestToast());
      // Cleared so that the second toast check cannot pass on the first toast.
      ShadowToast.reset();
      click(R.id.emailImageBtn);
      assertEquals(activity.getString(R.string.imageNotSaved), ShadowToast.getTextOfLatestToast());
      assertNull(shadowOf(activity).getNextStartedActivity());
    } finally {
      saveDir.delete();
      saveDir.mkdirs();
    }
  }

  @Test
  public void shareOffersTheJpegThroughTheChooser() throws Exception {
    drag(60, 60, 180, 60);
    click(R.id.emailImageBtn);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT, and that intent's stream URI
    // points at a JPEG written in the save folder.
    Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(activity.getString(R.string.emailSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals(activity.getString(R.string.emailBody), send.getStringExtra(Intent.EXTRA_TEXT));
    Uri stream = (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertTrue(isJpeg(new File(stream.getPath())));
    assertEquals(saveDir.getPath(), new File(stream.getPath()).getParent());
  }
}
