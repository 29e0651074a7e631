/*
 * Drives the furniture tools through the add-item list dialog and touches on the plan, and checks
 * the flags the catalogue sets. Dialog rows are zero-based while catalogue ids start at 1, so row
 * 1 of the category list is category 2. The place helper picks two rows, taps, and returns the
 * plan's last item as the one just placed.
 */
package com.samsung.overmob.ssh.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.overmob.ssh.lite.core.PlanView;
import com.samsung.overmob.ssh.lite.struct.Item;
import com.samsung.overmob.ssh.lite.struct.ItemFactory;
import com.samsung.overmob.ssh.lite.struct.Wall;
import com.samsung.overmob.ssh.lite.utils.list.ListDialog;
import com.samsung.overmob.ssh.lite.utils.list.ListItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9 to 13: the item picker, and placing, moving, rotating, resizing and copying items. */
public class ItemsTest extends EditorTest {

  private ListView list(ListDialog dialog) {
    return (ListView) dialog.findViewById(R.id.listView);
  }

  /** Chooses, through the add-item dialog, the item at itemRow of the category at categoryRow. */
  private Item place(int categoryRow, int itemRow, float x, float y) {
    click(R.id.addItemBtn);
    ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
    list(dialog).performItemClick(null, categoryRow, categoryRow);
    // The down and up that follow drop the chosen item at (x, y) while the view is in ADD_ITEM
    // mode.
    list(dialog).performItemClick(null, itemRow, itemRow);
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
    return plan.getItems().get(plan.getItems().size() - 1);
  }

  @Test
  public void pickerListsCategoriesThenItemsAndATapPlacesTheChoice() {
    click(R.id.addItemBtn);
    ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
    ListView list = list(dialog);
    // There are three categories; row 1 reads "Living room" and has the list_category_2 icon.
    assertEquals(3, list.getAdapter().getCount());
    TextView label = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.label);
    assertEquals("Living room", label.getText().toString());
    assertEquals(R.drawable.list_category_2, ((ListItem) list.getAdapter().getItem(1)).icon);

    // A category click swaps the same list to that category's items. Back on the dialog returns to
    // the categories instead of closing it.
    list.performItemClick(null, 1, 1);
    assertEquals(R.drawable.list_item_2_2, ((ListItem) list.getAdapter().getItem(1)).icon);
    dialog.onBackPressed();
    assertEquals(ListItem.Type.CATEGORY, ((ListItem) list.getAdapter().getItem(0)).type);
    list.performItemClick(null, 1, 1);
    // The second click chooses item row 1 of category 2, the table. Choosing an item closes the
    // picker, arms ADD_ITEM and highlights the move button.
    list.performItemClick(null, 1, 1);
    assertFalse(dialog.isShowing());
    assertEquals(PlanView.Operation.ADD_ITEM, planView.operation);
    assertTrue(activity.findViewById(R.id.moveItemBtn).isSelected());

    touch(MotionEvent.ACTION_DOWN, 150, 200);
    touch(MotionEvent.ACTION_UP, 150, 200);
    Item table = plan.getItems().get(0);
    assertEquals(2, table.categoryId);
    assertEquals(2, table.itemId);
    assertEquals(150, table.x, 0);
    // The table is 160 real units wide: its plan width times the real units per plan unit.
    assertEquals(160, table.width * coefficient(), 0.01);
    assertNotNull(table.icon);
    assertEquals(PlanView.Operation.MOVE_ITEM, planView.operation);

    click(R.id.addItemBtn);
    dialog.findViewById(R.id.cancelListButton).performClick();
    assertFalse(dialog.isShowing());
    assertEquals(1, plan.getItems().size());
  }

  @Test
  public void wallOnlyItemsSitOnTheNearestWallOrAreDroppedAndLinkedItemsTurnToIt() {
    drag(90, 60, 90, 300);
    Item door = place(0, 0, 300, 300);
    touch(MotionEvent.ACTION_DOWN, 300, 300);
    touch(MotionEvent.ACTION_MOVE, 100, 150);
    touch(MotionEvent.ACTION_UP, 100, 150);
    // Dropped at (100,150), 10 units off the wall, the door moves onto it: x becomes 90, y stays
    // at 150 and the height is set to the wall width. The angle becomes -90, the direction from
    // (90,60) to (90,300), which is atan2(60 - 300, 0).
    assertEquals(90, door.x, 0.01);
    assertEquals(150, door.y, 0.01);
    assertEquals(-90, door.angle, 0.01);
    assertEquals(Wall.WALL_WIDTH, door.height, 0);
    touch(MotionEvent.ACTION_DOWN, 90, 150);
    touch(MotionEvent.ACTION_MOVE, 250, 150);
    touch(MotionEvent.ACTION_UP, 250, 150);
    // Dropped at (250,150), 160 units from the wall, the door is taken out of the plan.
    assertFalse(plan.getItems().contains(door));

    Item bed = place(2, 0, 250, 200);
    touch(MotionEvent.ACTION_DOWN, 250, 200);
    touch(MotionEvent.ACTION_MOVE, 110, 200);
    // The bed turns to the wall's -90 degrees while it is still being dragged, 20 units from the
    // wall.
    assertEquals(-90, bed.angle, 0.01);
  }

  @Test
  public void moveItemDragsTheItemUnderTheFinger() {
    Item table = place(1, 1, 150, 200);
    // The grab is 5 units off the centre in each direction, and the centre follows the finger's
    // move of (50,50) to (200,250).
    drag(155, 205, 205, 255);
    assertEquals(200, table.x, 0.01);
    assertEquals(250, table.y, 0.01);
  }

  @Test
  public void rotateSnapsTheAngleToTwoDegrees() {
    Item table = place(1, 1, 150, 200);
    click(R.id.rotateItemBtn);
    touch(MotionEvent.ACTION_DOWN, 150, 200);
    // A finger 7.3 degrees above the horizontal from the centre snaps to the nearest even angle,
    // 8; 6.9 degrees snaps to 6.
    touch(MotionEvent.ACTION_MOVE, 250, 200 - 100 * (float) Math.tan(Math.toRadians(7.3)));
    assertEquals(8, table.angle, 0);
    touch(MotionEvent.ACTION_MOVE, 250, 200 - 100 * (float) Math.tan(Math.toRadians(6.9)));
    assertEquals(6, table.angle, 0);
  }

  @Test
  public void resizeDragsAHandleAndStopsAtTheMinimum() {
    Item table = place(1, 1, 150, 200);
    float width = table.width;
    click(R.id.resizeItemBtn);
    touch(MotionEvent.ACTION_DOWN, 150, 200);
    touch(MotionEvent.ACTION_UP, 150, 200);
    assertEquals(PlanView.Operation.RESIZING_ITEM, planView.operation);
    // Drawn before each handle drag, as the drawing thread would do on screen.
    drawPlan();
    float right = 150 + width / 2;
    drag(right, 200, right + 20, 200);
    // Pulling the right handle 20 units widens the table by 20 and moves its centre 10 units, to
    // 160, so the left edge stays at 150 - width/2.
    assertEquals(width + 20, table.width, 0.01);
    assertEquals(160, table.x, 0.01);

    drawPlan();
    // Pulling to 5 units right of the left edge asks for a width of 5; the width stops at minWidth
    // instead.
    drag(right + 20, 200, 150 - width / 2 + 5, 200);
    assertEquals(table.minWidth, table.width, 0);
  }

  @Test
  public void copyAddsACopyThatTheDragMoves() {
    Item table = place(1, 1, 150, 200);
    drag(155, 205, 155, 205);
    click(R.id.copyItemBtn);
    drag(145, 200, 245, 300);
    assertEquals(2, plan.getItems().size());
    Item copy = plan.getItems().get(1);
    assertEquals(150, table.x, 0);
    // The copy starts at the table. The drag's (100,100) move takes it to (250,300), while the
    // original stays at x 150.
    assertEquals(250, copy.x, 0.01);
    assertEquals(300, copy.y, 0.01);
    assertEquals(table.width, copy.width, 0);
    assertTrue(activity.findViewById(R.id.moveItemBtn).isSelected());
    assertFalse(activity.findViewById(R.id.copyItemBtn).isSelected());
  }

  @Test
  public void catalogueFlagsFollowTheAttributesGiven() {
    ItemFactory factory = ItemFactory.getInstance();
    Item door = factory.getItem(1, 1);
    Item sofa = factory.getItem(2, 1);
    Item table = factory.getItem(2, 2);
    Item bookcase = factory.getItem(2, 3);
    assertTrue(door.validOnWall && !door.linkWall);
    assertTrue(sofa.linkWall && sofa.linkOnHeight && !sofa.validOnWall);
    assertTrue(bookcase.linkWall && !bookcase.linkOnHeight);
    assertFalse(table.linkWall || table.linkOnHeight || table.validOnWall);
    // The table is 90 real units high, which is 90 / coefficient in plan units.
    assertEquals(90 / coefficient(), table.height, 0.01);
  }
}
