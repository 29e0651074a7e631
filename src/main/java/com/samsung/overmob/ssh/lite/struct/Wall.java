package com.samsung.overmob.ssh.lite.struct;

import android.graphics.Color;

import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.utils.MathUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A straight wall between head and tail that also records its joins. joinedWalls and joinPoints
 * are parallel lists: entry i of one belongs to entry i of the other, and every add or remove must
 * touch both at the same index. The static sizes above are read from Plan's singleton once, when
 * the class loads. WALL_IDENTIFY_DISTANCE copies WALL_WIDTH at that moment, so reassigning
 * WALL_WIDTH later does not change it.
 */
public class Wall implements Serializable {
	private static final long serialVersionUID = -892863622678618545L;

	/**
	 * The width that will be used to paint walls
	 */
	public static float WALL_WIDTH = Plan.getInstance().wallWidth;

	/**
	 * The color with which walls will be colored
	 */
	public static final int WALL_COLOR = Color.rgb(180, 180, 180);

	/**
	 * The distance used to decide when a wall must stick with another one
	 */
	public static float WALL_ACCEPT_JOIN_DISTANCE = 40;

	/**
	 * Distance used to determine if two points can be considered in the same place
	 */
	public static float WALL_SNAP = Plan.getInstance().snap;

	/**
	 * The distance used to determine if two walls can be considered the same (to elaborate)
	 */
	public static float WALL_IDENTIFY_DISTANCE = WALL_WIDTH;

	/**
	 * The distance used to determine if we have clicked the vertex of a wall
	 */
	public static float WALL_IDENTIFY_VERTEX_DISTANCE = 50;

	// the two vertices of the wall
	public Point head;

	public Point tail;

	/**
	 * List of walls which are joined with this wall
	 */
	public ArrayList<Wall> joinedWalls = new ArrayList<Wall>(4);

	/**
	 * shared vertices with joined walls
	 */
	public ArrayList<Point> joinPoints = new ArrayList<Point>(4);

	/**
	 * Leaves head and tail null, so the caller must set both before any geometric method is used,
	 * as getSemiCopy does.
	 */
	public Wall() {

	}

	/**
	 * Creates a wall starting from 2 points
	 * 
	 * @param head
	 *            the head point
	 * @param tail
	 *            the tail point
	 */
	public Wall(Point head, Point tail) {
		this();
		// Copies the coordinates, so moving the caller's points afterwards never moves this wall.
		this.head = new Point(head.x, head.y);
		this.tail = new Point(tail.x, tail.y);
	}

	public Wall(float head_x, float head_y, float tail_x, float tail_y) {
		this(new Point(head_x, head_y), new Point(tail_x, tail_y));
	}

	/**
	 * Changes the existing tail object in place. Any joinPoints entry that holds this same object
	 * moves with it.
	 */
	public void setTail(float x, float y) {
		tail.x = x;
		tail.y = y;
	}

	public void setTail(Point tail) {
		setTail(tail.x, tail.y);
	}

	/**
	 * Control whether "this" wall is already joined with the "wall2" passed as parameter
	 * 
	 * @param wall2
	 *            the wall to check if is already joined with this
	 * @return true if the walls are already joined
	 */
	public boolean wallsAreAlredyJoined(Wall wall2) {
		// Wall does not override equals, so this matches only the same instance, not a wall with
		// equal vertices (see hasSameVertices).
		for (Wall w : this.joinedWalls) {
			if (w.equals(wall2))
				return true;
		}
		return false;

	}

	/**
	 * If possible join this wall with the given wall on the head or, failing that, on the tail
	 * 
	 * @param wall
	 *            the wall that will be joined with this in this point
	 * @param point
	 *            Point where the given wall wants to attach to this wall; moved onto the joined vertex
	 * @return true if the walls have been joined
	 */
	public boolean joinWall(Wall wall, Point point) {
		boolean can_join = false;
		// the point must be near enough
		Point head_point = this.head;
		// Squared distance is compared with the squared threshold, which avoids a sqrt. Example:
		// an offset of (30,40) gives 900 + 1600 = 2500, which is above 40 * 40 = 1600, so there is
		// no join at 50 units.
		float distance_to_head = (point.x - head_point.x) * (point.x - head_point.x) + (point.y - head_point.y)
				* (point.y - head_point.y);
		if (distance_to_head <= WALL_ACCEPT_JOIN_DISTANCE * WALL_ACCEPT_JOIN_DISTANCE) {
			can_join = true;
			// The head is tried first, so a point within range of both ends always joins at the
			// head. The join point stored is this wall's own head object, shared by both walls.
			createJoin(wall, head);
			point.set(head);
		} else {
			Point tail_point = this.tail;
			float distance_to_tail = (point.x - tail_point.x) * (point.x - tail_point.x) + (point.y - tail_point.y)
					* (point.y - tail_point.y);
			if (distance_to_tail <= WALL_ACCEPT_JOIN_DISTANCE * WALL_ACCEPT_JOIN_DISTANCE) {
				can_join = true;
				createJoin(wall, tail);
				point.set(tail);
			}
		}

		// On false, neither wall nor point has been changed.
		return can_join;
	}

	/**
	 * set the two walls as joined, on the given point
	 * 
	 * @param wall
	 *            the wall to join to this wall
	 * @param jointPoint
	 *            the joining point on the two walls
	 */
	public void createJoin(Wall wall, Point jointPoint) {
		// No check for an existing join: calling this twice for the same pair records the join
		// twice on both sides.
		joinedWalls.add(wall);
		joinPoints.add(jointPoint);
		wall.joinedWalls.add(this);
		wall.joinPoints.add(jointPoint);
	}

	/**
	 * remove from the wall the join on the given point
	 * 
	 * @param joinPoint
	 *            the point of the join to be removed
	 */
	public void removeJoin(Point joinPoint) {
		// Any point that is not the head counts as the tail end here, so the head becomes the
		// vertex to keep.
		Point another_point;
		// get the opposite point on the wall
		if (joinPoint.isSamePoint(head))
			another_point = tail;
		else
			another_point = head;
		/*
		 * Iterate on all the join points
		 */
		for (int p = 0; p < joinPoints.size(); p++) {
			// Every join whose point differs from the kept vertex is removed, so all joins at the
			// given end go.
			Point point = joinPoints.get(p);
			// if it is not the point with which we "should" be joined with
			if (!point.isSamePoint(another_point)) {
				/*
				 * Remove the joined wall from this wall
				 */
				Wall wall = joinedWalls.remove(p);
				/*
				 * Remove the join point from this wall
				 */
				joinPoints.remove(p);
				// the next join has shifted into the current index
				p--;
				/*
				 * Also remove this wall from the wall that we were joined
				 */
				for (int i = 0; i < wall.joinedWalls.size(); i++) {
					Wall j_wall = wall.joinedWalls.get(i);
					if (j_wall.equals(this)) {
						// Removing the same index from both lists keeps the other wall's
						// joinedWalls and joinPoints aligned.
						wall.joinedWalls.remove(i);
						wall.joinPoints.remove(i);
					}
				}
			}
		}
	}

	/**
	 * Control whether the given point is under this wall
	 * 
	 * @param point
	 *            the point where we want to check if this wall lies
	 * @return true if the point is under the wall
	 */
	public boolean isWallNear(Point point) {
		return isWallNear(point, WALL_IDENTIFY_DISTANCE);
	}

	/**
	 * Control whether the given point is near this wall enough to consider it under this wall
	 * 
	 * @param point
	 *            the point where we want to check if this wall lies
	 * @param shot_identify_distance
	 *            the distance threshold
	 * @return true if the point is under the wall
	 */
	public boolean isWallNear(Point point, float shot_identify_distance) {
		// Construct the line of this wall and try to find
		// the distance from the point
		float distance = 0;
		Point perpendidular_point = new Point();
		// Exact float test. Vertical walls are handled separately because the slope below would
		// divide by zero. A zero-length wall also lands here and matches only points with exactly
		// its y.
		if (head.x - tail.x == 0) {
			// Vertical line!
			distance = Math.abs(point.x - head.x);
			perpendidular_point.x = head.x;
			perpendidular_point.y = point.y;
			// The point counts only if its projection falls between the two y limits, ends
			// included, and its distance is strictly below the threshold.
			if (isContained(head.y, tail.y, perpendidular_point.y) == true) {
				if (distance < shot_identify_distance) {
					// The point is 'under' this wall
					return true;
				} else
					return false;
			} else
				return false;
		} else {
			// Horizontal walls are separate because the perpendicular formulas below divide by m,
			// which would be 0.
			if (head.y - tail.y == 0) {
				// Horizontal line
				distance = Math.abs(point.y - head.y);
				perpendidular_point.x = point.x;
				perpendidular_point.y = head.y;
				if (isContained(head.x, tail.x, perpendidular_point.x) == true) {
					if (distance < shot_identify_distance) {
						// The point is 'under' this wall
						return true;
					} else
						return false;
				} else
					return false;
			} else {
				// Normal line
				// y = mx + q
				// q = y - mx
				// m = delta_y / delta_x : m = (head.y - tail.y) / (head.x - tail.x)
				float m = (head.y - tail.y) / (head.x - tail.x);
				// Example: head (0,0) and tail (10,10) give m = 1 and q = 0. For point (10,0) the
				// foot below comes out as (5,5), at a distance of about 7.07.
				float q = head.y - m * head.x; // y - mx

				/*
				 * Get the perpendicular line starting from the point and sloped m': m' = -1/m
				 * 
				 * q' = point.y - m'*point.x <=> q' = point.y + point.x/m Put everything together: 1: y = m*x + q 2: y = -1/m*x + q'
				 * 
				 * Subtract term by term 2 from 1: 0 = [m+1/m]*x + [q-q'] then we have
				 */
				// Solve the system for x and y
				perpendidular_point.x = (point.y + point.x / m - q) / (1 / m + m);
				// y = -1/m*x + q'
				perpendidular_point.y = -(point.y + point.x / m - q) / (m * m + 1) + point.y + point.x / m;

				/*
				 * Now find the distance of the point from the wall along the perpendicular line, this will tell us if the point we want to check lies
				 * within a 'reasonable' distance from the wall
				 */
				// distance = sqrt[(delta_x * delta_x + (delta_y * delta_y)]
				float delta_x = point.x - perpendidular_point.x;
				float delta_y = point.y - perpendidular_point.y;
				distance = (float) Math.sqrt(delta_x * delta_x + delta_y * delta_y);

				// Now control if the x and the y of the perpendidular point
				// are on the same range of the x and y of the heads of the line
				// if they are, then the point is under this wall.
				if (isContained(head.x, tail.x, perpendidular_point.x) == true) {
					// The foot lies on the wall's line, so these range checks only decide whether
					// it falls between the vertices.
					if (isContained(head.y, tail.y, perpendidular_point.y) == true) {
						// Strict comparison: a point exactly at the threshold distance is not
						// under the wall.
						if (distance < shot_identify_distance)
							// The point is 'under' this wall
							return true;
						else
							return false;
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
		}
	}

	/**
	 * Control whether a value is contained between two other values
	 * 
	 * @param head
	 *            the first limit of the interval
	 * @param tail
	 *            the second limit of the interval
	 * 
	 * @param condition
	 *            the value to check if it is within the interval
	 * @return true if the value is contained
	 */
	private boolean isContained(float head, float tail, float condition) {
		// The limits may come in either order and both ends are inclusive. Equal limits take the
		// else branch and accept only that exact value.
		if (head < tail) {
			if (head <= condition && condition <= tail) {
				return true;
			} else
				return false;
		} else {
			if (tail <= condition && condition <= head) {
				return true;
			} else
				return false;
		}
	}

	/**
	 * Return the length of this wall
	 * 
	 * @return the length
	 */
	public float getLength() {
		return MathUtils.getDistanceBetweenPoints(head, tail);
	}

	/**
	 * Return the vertex of this wall that is in contact on the point specified
	 * 
	 * @param point
	 *            the point where we are interested in retrieving the vertex, within a certain distance
	 * @return the vertex in contact on the specified point, null if there isn't
	 */
	public Point getNearestAcceptableVertex(Point point) {
		// Returns the wall's own head or tail object, not a copy, so moving the result moves the
		// wall.
		float distance_head = MathUtils.getDistanceBetweenPoints(head, point);
		float distance_tail = MathUtils.getDistanceBetweenPoints(tail, point);
		// A vertex exactly 50 away is still accepted.
		if (distance_head > WALL_IDENTIFY_VERTEX_DISTANCE && distance_tail > WALL_IDENTIFY_VERTEX_DISTANCE) {
			return null;
		} else {
			// On equal distances the tail wins.
			return distance_head < distance_tail ? head : tail;
		}
	}

	/**
	 * Return all the walls that are connected on the vertex of this wall specified by a point
	 * 
	 * @param vertex
	 *            the vertex of the wall where we are interested in knowing the walls connected
	 * @return the list of all the walls that are connected on the point
	 */
	public ArrayList<Wall> getJoinedWallsOnVertex(Point vertex) {
		// Returns an empty list when nothing is joined at the vertex. A pair joined twice there
		// appears twice.
		ArrayList<Wall> walls = new ArrayList<Wall>();
		for (int i = 0; i < joinPoints.size(); i++) {
			Point join_point = joinPoints.get(i);
			if (vertex.isSamePoint(join_point)) {
				walls.add(joinedWalls.get(i));
			}
		}

		return walls;
	}

	/**
	 * Copies only the vertices. The copy starts with empty join lists, and editing its points
	 * leaves this wall unchanged.
	 */
	public Wall getSemiCopy() {
		Wall copy = new Wall();
		copy.head = new Point(this.head);
		copy.tail = new Point(this.tail);
		return copy;
	}

	/**
	 * Compare with the given wall and return wether they have the exact same vertices
	 * 
	 * @param wall2
	 *            the wall to compare this wall with
	 * @return true if the 2 walls are 'the same'
	 */
	public boolean hasSameVertices(Wall wall2) {
		// Direction-independent: a wall with head and tail swapped counts as the same.
		return (this.head.isSamePoint(wall2.head) && this.tail.isSamePoint(wall2.tail))
				|| (this.head.isSamePoint(wall2.tail) && this.tail.isSamePoint(wall2.head));
	}

	/**
	 * Return the angle with which this wall is sloped
	 * 
	 * @return angle on which this wall is sloped, head being the center
	 */
	public float getAngle() {
		return MathUtils.getAngleBetweenPoints(head, tail);
	}

	/**
	 * Return the minimal distance between the given point and this wall, -1 if the point is not near the wall.
	 * 
	 * @param point
	 *            the point from which the distance should be
	 */
	public float getDistanceFromWall(Point point) {
		// No threshold here. -1 means the foot of the perpendicular falls outside the wall, so
		// callers must test for a negative result before comparing distances.
		float distance = -1;
		// Construct the line of this wall and try to find
		// the distance from the point
		Point perpendidular_point = new Point();
		if (head.x - tail.x == 0) {
			// Vertical line!
			distance = Math.abs(point.x - head.x);
			perpendidular_point.x = head.x;
			perpendidular_point.y = point.y;
			if (isContained(head.y, tail.y, perpendidular_point.y) == true) {
				return distance;
			}
		} else {
			if (head.y - tail.y == 0) {
				// Horizontal line
				distance = Math.abs(point.y - head.y);
				perpendidular_point.x = point.x;
				perpendidular_point.y = head.y;
				if (isContained(head.x, tail.x, perpendidular_point.x) == true) {
					return distance;
				}
			} else {
				// Normal line
				// y = mx + q
				// q = y - mx
				// m = delta_y / delta_x : m = (head.y - tail.y) / (head.x - tail.x)
				float m = (head.y - tail.y) / (head.x - tail.x);
				float q = head.y - m * head.x; // y - mx

				/*
				 * Get the perpendicular line starting from the point and sloped m': m' = -1/m
				 * 
				 * q' = point.y - m'*point.x <=> q' = point.y + point.x/m Put everything together: 1: y = m*x + q 2: y = -1/m*x + q'
				 * 
				 * Subtract term by term 2 from 1: 0 = [m+1/m]*x + [q-q'] then we have
				 */
				// Solve the system for x and y
				perpendidular_point.x = (point.y + point.x / m - q) / (1 / m + m);
				// y = -1/m*x + q'
				perpendidular_point.y = -(point.y + point.x / m - q) / (m * m + 1) + point.y + point.x / m;

				/*
				 * Now find the distance of the point from the wall along the perpendicular line, this will tell us if the point we want to check lies
				 * within a 'reasonable' distance from the wall
				 */
				// distance = sqrt[(delta_x * delta_x + (delta_y * delta_y)]
				float delta_x = point.x - perpendidular_point.x;
				float delta_y = point.y - perpendidular_point.y;
				distance = (float) Math.sqrt(delta_x * delta_x + delta_y * delta_y);

				// Now control if the x and the y of the perpendidular point
				// are on the same range of the x and y of the heads of the line
				// if they are, then the point is under this wall.
				if (isContained(head.x, tail.x, perpendidular_point.x) == true) {
					if (isContained(head.y, tail.y, perpendidular_point.y) == true)
						// The point is 'under' this wall
						return distance;
					else
						return -1;
				} else {
					return -1;
				}
			}
		}

		// Reached only from the vertical and horizontal branches when the foot lies beyond either
		// end.
		return -1;
	}

	/**
	 * get the point on the wall nearest to the given point
	 * @param point
	 *            the point to project on the wall
	 * @return the foot of the perpendicular on the wall, null if it falls outside the wall
	 */
	public Point getPerpendicularOnWall(Point point) {
		// Returns a new point, or null when the foot falls outside the wall. Both ends count as on
		// the wall.
		Point perp_point = new Point();
		if (head.x - tail.x == 0) {
			// Vertical line!
			perp_point.x = head.x;
			perp_point.y = point.y;
			if (isContained(head.y, tail.y, perp_point.y) == false) {
				perp_point = null;
			}
		} else {
			if (head.y - tail.y == 0) {
				// Horizontal line
				perp_point.x = point.x;
				perp_point.y = head.y;
				if (isContained(head.x, tail.x, perp_point.x) == false) {
					perp_point = null;
				}
			} else {
				// Normal line
				// y = mx + q
				// q = y - mx
				// m = delta_y / delta_x : m = (head.y - tail.y) / (head.x - tail.x)
				float m = (head.y - tail.y) / (head.x - tail.x);
				float q = head.y - m * head.x; // y - mx

				/*
				 * Get the perpendicular line starting from the point and sloped m': m' = -1/m
				 * 
				 * q' = point.y - m'*point.x <=> q' = point.y + point.x/m Put everything together: 1: y = m*x + q 2: y = -1/m*x + q'
				 * 
				 * Subtract term by term 2 from 1: 0 = [m+1/m]*x + [q-q'] then we have
				 */
				// Solve the system for x and y
				perp_point.x = (point.y + point.x / m - q) / (1 / m + m);
				// y = -1/m*x + q'
				perp_point.y = -(point.y + point.x / m - q) / (m * m + 1) + point.y + point.x / m;

				// Now control if the x and the y of the perpendidular point
				// are on the same range of the x and y of the heads of the line
				// if they are, then the point is on this wall.
				if (isContained(head.x, tail.x, perp_point.x) == true) {
					if (isContained(head.y, tail.y, perp_point.y) == false) {
						// The point is not perpendicular to this wall
						perp_point = null;
					}
				} else {
					perp_point = null;
				}
			}
		}
		return perp_point;
	}

}
