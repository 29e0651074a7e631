/*
 * Checks the editor screen and its plan modes by touching the plan view. Walls come either from
 * drags in add-wall mode or straight from plan.addWall, and wall ends are compared as plan points.
 * After a pan or zoom, the view's tx, ty and s give where plan values land on screen.
 */
package com.samsung.overmob.ssh.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.samsung.overmob.ssh.lite.struct.Item;
import com.samsung.overmob.ssh.lite.struct.Point;
import com.samsung.overmob.ssh.lite.struct.Wall;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;

/** Jobs 2 to 8: the editor screen and the plan editing modes, driven by touches on the plan. */
public class PlanEditingTest extends EditorTest {

  @Test
  public void editorOpensInAddWallModeWithTheAdAndTheOperationLabel() {
    assertTrue(activity.findViewById(R.id.addBtn).isSelected());
    assertFalse(activity.findViewById(R.id.moveWallBtn).isSelected());
    ViewGroup ads = (ViewGroup) activity.findViewById(R.id.ads);
    assertEquals(1, ads.getChildCount());
    assertTrue(ads.getHeight() > 0);

    ShadowCanvas canvas = drawPlan();
    // The operation label is the last text drawn, and it sits in the lower right quarter of the
    // view.
    ShadowCanvas.TextHistoryEvent label = canvas.getDrawnTextEvent(canvas.getTextHistoryCount() - 1);
    assertEquals(activity.getString(R.string.currentOperation) + activity.getString(R.string.ADD_WALL), label.text);
    assertTrue(label.x > planView.getWidth() / 2 && label.y > planView.getHeight() / 2);
  }

  @Test
  public void dragDrawsASnappedWallAndJoinsNearEnds() {
    // With WALL_SNAP at 30, (62,58) lands on (60,60) and (182,64) lands on (180,60). During the
    // move, the info box shows the 120 plan units in real units, as an int.
    touch(MotionEvent.ACTION_DOWN, 62, 58);
    touch(MotionEvent.ACTION_MOVE, 182, 64);
    assertEquals("" + (int) (120 * coefficient()), planView.infoBoxWidth.toString());
    touch(MotionEvent.ACTION_UP, 182, 64);
    assertEquals(1, plan.getWalls().size());
    Wall first = plan.getWalls().get(0);
    assertTrue(first.head.isSamePoint(new Point(60, 60)) && first.tail.isSamePoint(new Point(180, 60)));

    // Starting at (190,70), near the first wall's tail, the new wall starts exactly on that tail
    // and the two walls are joined both ways.
    drag(190, 70, 182, 300);
    Wall second = plan.getWalls().get(1);
    assertTrue(second.head.isSamePoint(first.tail));
    assertTrue(first.joinedWalls.contains(second) && second.joinedWalls.contains(first));

    drag(100, 200, 100, 200);
    assertEquals(2, plan.getWalls().size());
  }

  @Test
  public void tapNearAWallEndInAddWallModeKeepsThatWall() {
    drag(60, 60, 180, 60);
    Wall wall = plan.getWalls().get(0);
    drag(170, 65, 170, 65);
    assertEquals(1, plan.getWalls().size());
    assertEquals(wall, plan.getWalls().get(0));
    assertTrue(wall.joinedWalls.isEmpty());
  }

  @Test
  public void movingACornerMovesTheJoinedWalls() {
    drag(60, 60, 180, 60);
    drag(180, 60, 180, 180);
    click(R.id.moveWallBtn);
    assertTrue(activity.findViewById(R.id.moveWallBtn).isSelected());
    // Grabbing near the shared corner moves the first wall's tail and the second wall's head
    // together to (240,90).
    drag(178, 62, 240, 90);
    assertTrue(plan.getWalls().get(0).tail.isSamePoint(new Point(240, 90)));
    assertTrue(plan.getWalls().get(1).head.isSamePoint(new Point(240, 90)));
  }

  @Test
  public void cornerMovesThatCollapseOrOverlapAWallAreRefusedAndEndsJoin() {
    plan.addWall(new Wall(60, 60, 180, 60));
    plan.addWall(new Wall(60, 60, 180, 180));
    plan.addWall(new Wall(300, 60, 300, 180));
    Wall moved = plan.getWalls().get(0);
    click(R.id.moveWallBtn);
    // Dropping the tail on its own head would collapse the wall. Dropping it on (180,180) would
    // lay it along the second wall, which runs from (60,60) to (180,180). Both moves are refused.
    drag(180, 60, 60, 60);
    assertTrue(moved.tail.isSamePoint(new Point(180, 60)));
    drag(180, 60, 180, 180);
    assertTrue(moved.tail.isSamePoint(new Point(180, 60)));
    // Dropped at (290,70), near the third wall's head, the tail goes to (300,60) and the two walls
    // join.
    drag(180, 60, 290, 70);
    assertTrue(moved.tail.isSamePoint(new Point(300, 60)));
    assertTrue(moved.joinedWalls.contains(plan.getWalls().get(2)));
  }

  @Test
  public void deleteRemovesTheWallUnderTheTapWithItsJoins() {
    drag(60, 60, 180, 60);
    drag(180, 60, 180, 180);
    Wall kept = plan.getWalls().get(0);
    click(R.id.deleteBtn);
    // (185,120) is 5 units beside the vertical wall. The touch down alone deletes that wall, and
    // the kept wall loses its joins and join points.
    touch(MotionEvent.ACTION_DOWN, 185, 120);
    assertEquals(1, plan.getWalls().size());
    assertEquals(kept, plan.getWalls().get(0));
    assertTrue(kept.joinedWalls.isEmpty() && kept.joinPoints.isEmpty());
  }

  @Test
  public void deleteTakesAnItemBeforeTheWallUnderIt() {
    drag(60, 60, 180, 60);
    Item item = new Item(2, 2);
    item.x = 120;
    item.y = 60;
    item.width = item.height = 40;
    plan.addItem(item);
    click(R.id.deleteBtn);
    // The item lies on the wall at (120,62); the first tap takes only the item, and the second
    // takes the wall.
    touch(MotionEvent.ACTION_DOWN, 120, 62);
    assertTrue(plan.getItems().isEmpty());
    assertEquals(1, plan.getWalls().size());
    touch(MotionEvent.ACTION_DOWN, 120, 62);
    assertTrue(plan.getWalls().isEmpty());
  }

  @Test
  public void zoomStepsByAQuarterKeepingTheCentreAndStopsAtHalf() {
    float centreX = planView.getWidth() / 2f;
    click(R.id.panBtn);
    // Panning 100 units left first means the zoom must keep plan x centreX + 100 under the screen
    // centre, rather than the plan corner.
    drag(200, 200, 100, 200);
    click(R.id.zoomPlusBtn);
    assertEquals(1.25f, planView.s(1), 0);
    assertEquals(centreX, planView.tx(centreX + 100), 0.01);
    // From 1.25 the quarter steps give 1, 0.75 and 0.5, and the fourth click stays at 0.5.
    for (int i = 0; i < 4; i++)
      click(R.id.zoomMinusBtn);
    assertEquals(0.5f, planView.s(1), 0);
  }

  @Test
  public void panMovesTheViewInsideThePlan() {
    click(R.id.panBtn);
    drag(200, 200, 150, 170);
    assertEquals(-50, planView.tx(0), 0.01);
    assertEquals(-30, planView.ty(0), 0.01);
    // A drag of (290,290) would pull the plan corner inside the view, so the corner is held at
    // (0,0).
    drag(10, 10, 300, 300);
    assertEquals(0, planView.tx(0), 0.01);
    assertEquals(0, planView.ty(0), 0.01);
    // Three drags of (-300,-300) overshoot the far side, so the plan's far corner stops at the
    // view's right and bottom edges.
    for (int i = 0; i < 3; i++)
      drag(300, 300, 0, 0);
    assertEquals(planView.getWidth(), planView.tx(plan.planWidth), 0.01);
    assertEquals(planView.getHeight(), planView.ty(plan.planHeight), 0.01);
  }

  @Test
  public void rulerShowsLengthAndAngleUntilReleased() {
    click(R.id.rulerBtn);
    touch(MotionEvent.ACTION_DOWN, 100, 200);
    touch(MotionEvent.ACTION_MOVE, 100, 100);
    int length = (int) (100 * coefficient());
    assertEquals("" + length, planView.infoBoxWidth.toString());
    assertEquals("90.0", planView.infoBoxAngle.toString());
    assertTrue(drewText(drawPlan(), "" + length));

    activity.getSharedPreferences("measureUnit", Activity.MODE_PRIVATE).edit().putInt("unit", 1).commit();
    // The drawn length follows the unit stored in the "measureUnit" preferences at the time of
    // drawing.
    assertTrue(drewText(drawPlan(), "" + (int) (length * 2.54f)));

    touch(MotionEvent.ACTION_UP, 100, 100);
    assertFalse(planView.drawInfoBox);
  }
}
