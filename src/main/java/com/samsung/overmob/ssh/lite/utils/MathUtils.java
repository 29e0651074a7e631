package com.samsung.overmob.ssh.lite.utils;

import com.samsung.overmob.ssh.lite.struct.Point;

public class MathUtils {

	public static float getDistanceBetweenPoints(Point a, Point b) {
		float dx = b.x - a.x;
		float dy = b.y - a.y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * The direction from a to b in degrees, counter-clockwise on a screen whose y axis points
	 * down, as Item.isNearPoint and the canvas rotations of PlanView expect.
	 */
	public static float getAngleBetweenPoints(Point a, Point b) {
		return (float) Math.toDegrees(Math.atan2(a.y - b.y, b.x - a.x));
	}
}
