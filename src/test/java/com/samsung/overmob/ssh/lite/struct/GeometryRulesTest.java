/*
 * Checks with JUnit under Robolectric how near a wall's end another wall may join, how a camera
 * snaps points to its grid, and which sign angles take when screen y points down.
 */
package com.samsung.overmob.ssh.lite.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.utils.MathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geometry that wall drawing, corner moves and the ruler rest on. */
@RunWith(RobolectricTestRunner.class)
public class GeometryRulesTest {

  @Test
  public void wallsJoinWithinTheJoinDistanceOfAnEnd() {
    Wall wall = new Wall(0, 0, 100, 0);
    // One unit beyond the join distance from the end at (100, 0) is refused, but exactly at it is
    // accepted, so the bound is inclusive.
    Point far = new Point(100, Wall.WALL_ACCEPT_JOIN_DISTANCE + 1);
    assertFalse(wall.joinWall(new Wall(), far));
    Point near = new Point(100, Wall.WALL_ACCEPT_JOIN_DISTANCE);
    Wall other = new Wall(100, 40, 100, 200);
    assertTrue(wall.joinWall(other, near));
    assertTrue(near.isSamePoint(wall.tail));
    assertTrue(other.joinPoints.get(0) == wall.tail);
  }

  @Test
  public void pointsSnapToTheNearestGridLineWithTiesGoingUp() {
    Plan.release();
    Camera camera = new Camera(640, 640, 320, 320);
    // Here 44.9 lies nearer 30 than 60, while 45 is midway between them and goes up to 60.
    assertTrue(camera.getSnappedRealPoint(new Point(44.9f, 45)).isSamePoint(new Point(30, 60)));
  }

  @Test
  public void anglesTurnCounterClockwiseOnAScreenWhoseYPointsDown() {
    Point origin = new Point(0, 0);
    assertEquals(45, MathUtils.getAngleBetweenPoints(origin, new Point(10, -10)), 0.001);
    assertEquals(-45, MathUtils.getAngleBetweenPoints(origin, new Point(10, 10)), 0.001);
    assertEquals(180, new Wall(0, 0, -10, 0).getAngle(), 0.001);
  }
}
