package com.samsung.overmob.ssh.lite.struct;

import java.io.Serializable;

/**
 * A point on the plan. toString() gives "x:y", the form in which Plan saves wall ends and join
 * points and parses them back.
 */
public class Point implements Serializable {
	private static final long serialVersionUID = 1L;

	public float x;
	public float y;

	public Point() {
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point point) {
		this(point.x, point.y);
	}

	public void set(Point point) {
		set(point.x, point.y);
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public boolean isSamePoint(Point point) {
		return x == point.x && y == point.y;
	}

	public void mul(float factor) {
		x *= factor;
		y *= factor;
	}

	@Override
	public String toString() {
		return x + ":" + y;
	}
}
