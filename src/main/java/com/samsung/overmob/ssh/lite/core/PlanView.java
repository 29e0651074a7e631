/*
 * Draws a floor plan, held by the Plan singleton, onto a SurfaceView and turns touches into edits
 * of that plan. The edit depends on the current Operation: onTouch sends each event to one
 * handler, which changes walls, items, the ruler or the camera and then calls redraw() to set the
 * invalidated flag. shouldRedraw exposes that flag, and draw clears it before painting the layers
 * in a fixed back-to-front order. Plan coordinates become screen pixels through tx, ty and s,
 * which read the camera. The camera exists only after resume has run with a non-zero view size, so
 * drawing and touch handling need that call first.
 */
package com.samsung.overmob.ssh.lite.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.SamsungSweetHomeActivity;
import com.samsung.overmob.ssh.lite.struct.Camera;
import com.samsung.overmob.ssh.lite.struct.Item;
import com.samsung.overmob.ssh.lite.struct.ItemFactory;
import com.samsung.overmob.ssh.lite.struct.Point;
import com.samsung.overmob.ssh.lite.struct.Wall;
import com.samsung.overmob.ssh.lite.utils.L;
import com.samsung.overmob.ssh.lite.utils.MathUtils;
import com.samsung.overmob.ssh.lite.utils.TextUtil;

import java.util.ArrayList;

public class PlanView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener
{
	/**
	 * Stroke width of the ruler line in pixels; the ruler's canvas matrix rotates and translates
	 * but does not scale, so this width holds at any zoom.
	 */
	public static final float RULER_WIDTH = 20f;
	public static final int INFOBOX_RECT_TOP = 10;
	public static final int INFOBOX_RECT_LEFT = 10;
	public static final int INFOBOX_RECT_WIDTH = 300;
	public static final int INFOBOX_RECT_HEIGHT = 100;
	public static final int INFOBOX_TEXT_COLOR = Color.WHITE;
	public static final int INFOBOX_TEXT_SIZE = 30;
	public static final int INFOBOX_TEXT_LEFT_PADDING = 15;
	public static final int INFOBOX_TEXT_TOP_PADDING = 10;
	/**
	 * X position of the value text in the info box's lower row; the next constant does the same
	 * for the upper row.
	 */
	public static final int INFOBOX_HEIGHT_LEFT_PADDING = 130;
	public static final int INFOBOX_WIDTH_LEFT_PADDING = 130;

	/**
	 * Step in degrees to which item angles are rounded in onTouchRotateItem; degrees because
	 * item.angle goes straight into Matrix.preRotate.
	 */
	private static final float ANGLE_SNAP = 2f;
	private static final int TEXT_COLOR = Color.rgb(100, 100, 100);
	public static final int INFOBOX_BACKGROUND_COLOR = Color.argb(170, 0, 0, 0);
	/**
	 * Added to the info box's vertical position while offsetInfoBox is true; it is not final, so
	 * other code may change it.
	 */
	public static int INFOBOX_TOP_OFFSET = 150;
	public static final int RULER_COLOR = Color.rgb(255, 0, 0);

	private Context context;
	private Plan plan;
	private PlanViewThread mThread;
	/**
	 * Dirty flag: redraw() sets it, draw clears it and shouldRedraw reads it, all through
	 * synchronized methods on this view.
	 */
	private boolean invalidated = true;
	/**
	 * Chooses both the onTouch handler and the label drawOperation shows. Handlers also change it:
	 * ADD_ITEM and COPY_ITEM end in MOVE_ITEM, and RESIZE_ITEM moves to RESIZING_ITEM once an item
	 * is picked.
	 */
	public Operation operation = Operation.ADD_WALL;
	public boolean drawInfoBox = false;
	/**
	 * setupInfoBox refills these three reusable buffers. When infoBoxHeight is empty, the lower
	 * row shows infoBoxAngle in place of a height.
	 */
	public StringBuilder infoBoxWidth = new StringBuilder(20);
	public StringBuilder infoBoxHeight = new StringBuilder(20);
	public StringBuilder infoBoxAngle = new StringBuilder(20);
	public boolean offsetInfoBox = true;

	private Paint paint;
	/**
	 * Screen position of the last pan event; it is null outside a pan gesture.
	 */
	private Point panFirstPoint;
	private Camera camera;
	/**
	 * In ADD_ITEM this is the template that each touch down copies. In the other item modes it is
	 * the item being moved, rotated or resized. It can be null after a tap that hits nothing or
	 * after an invalid item is removed.
	 */
	public Item currentItem;
	/**
	 * Wall being drawn in ADD_WALL, created at touch down and read again on move and up.
	 */
	private Wall actionWall;

	// MANAGE JOIN
	Point rulerHead = new Point(-1, -1);
	Point rulerTail = new Point(-1, -1);
	/**
	 * Plan position of the vertex grabbed at the start of a MOVE_WALL gesture.
	 */
	Point movingVertex = new Point();

	/**
	 * Both are set in onTouchMoveWall when the dragged vertex joins another wall's vertex.
	 */
	Point movingVertexJoinedPoint = new Point();
	boolean wasJoiningDueToMoveVertex = false;
	// END MANAGE JOIN

	private Bitmap bitmap;
	/**
	 * Bitmap tiled in both directions to fill wall interiors; init creates it once.
	 */
	private BitmapShader tileShader;
	private Bitmap rulerBitmap;
	private BitmapShader rulerShader;
	/**
	 * Reused buffer for the ruler's length text, cleared on every frame.
	 */
	private StringBuilder rulerSB = new StringBuilder(30);

	public PlanView(Context context)
	{
		super(context);
		this.context = context;

		init();
	}

	public PlanView(Context context, AttributeSet attrib)
	{
		super(context, attrib);
		this.context = context;

		init();
	}

	/**
	 * Both constructors call this after setting context. The PlanViewThread made here is replaced
	 * by a freshly started one in surfaceCreated whenever it is not alive.
	 */
	private void init()
	{ // called in constructor
		L.i("initing");
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tile);
		tileShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		rulerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ruler);
		rulerShader = new BitmapShader(rulerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		paint = new Paint();
		paint.setAntiAlias(true);

		plan = Plan.getInstance();

		// Registering the callback lets surfaceCreated and surfaceDestroyed start and stop the
		// drawing thread.
		getHolder().addCallback(this);
		mThread = new PlanViewThread(this);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		L.i("inited");
	}

	/**
	 * Every framework draw goes through the full path, operation label included.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		draw(canvas, true);
	}

	/**
	 * The flag is cleared before painting, so a redraw() requested during a frame sets it again
	 * and is not lost. Later layers cover earlier ones, so the ruler, label and info box stay on
	 * top. getAsImage passes false to leave the mode label out of the image.
	 */
	private void draw(Canvas canvas, boolean showOperation)
	{
		redrawUnmarked();
		drawBackground(canvas);
		drawWalls(canvas);
		drawGrid(canvas);
		drawItems(canvas);
		drawRuler(canvas);

		if (showOperation)
			drawOperation(canvas);

		drawInfoBox(canvas);
	}

	/**
	 * The ruler is drawn as a horizontal line centred on the origin. The canvas matrix then
	 * rotates it by the head-to-tail angle and moves it to the screen position of the midpoint, so
	 * it lies between the two touches.
	 */
	private void drawRuler(Canvas canvas) {
		if ((rulerHead.x == -1 || rulerHead.y == -1) ) {
			return;
		}

		float angle = MathUtils.getAngleBetweenPoints(rulerHead, rulerTail);
		float length = MathUtils.getDistanceBetweenPoints(rulerHead, rulerTail);
		Point rulerMidPoint = new Point((rulerHead.x + rulerTail.x) / 2, (rulerHead.y + rulerTail.y) / 2);

		// Canvas.getMatrix returns a copy: the first copy is changed, and the second restores the
		// canvas at the end so later layers are not rotated.
		Matrix matrix = canvas.getMatrix();
		Matrix tmpMatrix = canvas.getMatrix();
		// Rotation is composed before the translation, so the line turns about its own centre
		// before it is moved to the midpoint.
		matrix.preRotate(-angle);
		matrix.postTranslate(tx(rulerMidPoint.x), ty(rulerMidPoint.y));
		canvas.setMatrix(matrix);

		paint.setShader(rulerShader);
		paint.setStrokeWidth(RULER_WIDTH);
		canvas.drawLine(-s(length / 2), s(0), s(length / 2), s(0), paint);
		// The shader is removed so later plain-colour fills are not tiled with the ruler image.
		paint.setShader(null);

		float textSize = 30;
		float textOffset = -20f;

		// Converts plan units into real-world units; planWidth comes from resume.
		float coefficient = plan.realWorldWidth / plan.planWidth;
		rulerSB.delete(0, rulerSB.length());
		// Example: realWorldWidth 1000 and planWidth 500 give a coefficient of 2, so a 150-unit
		// ruler reads 300.
		rulerSB.append((int) (length * coefficient));
		float width = paint.measureText(rulerSB.toString());
		paint.setColor(Color.rgb(150, 150, 150));
		paint.setStrokeWidth(1);
		// Grey guide line at y -25 above the ruler; the white label box spans y -55 to -10 for a
		// text size of 30.
		canvas.drawLine(-s(length / 2), -(10 + textSize / 2), s(length / 2), -(10 + textSize / 2), paint);

		paint.setColor(Color.argb(200, 255, 255, 255));
		canvas.drawRect(-(width / 2 + 5), -(25 + textSize), 5 + width / 2, -10, paint);

		paint.setColor(Color.rgb(150, 150, 150));
		paint.setTextSize(textSize);

		// The unit preference is read on every frame. Value 0 keeps the number as is; any other
		// value multiplies it by 2.54.
		SharedPreferences settings = context.getSharedPreferences("measureUnit", Context.MODE_PRIVATE);
		int mUnitSelection = settings.getInt("unit", 0);
		float val;

		if (mUnitSelection == 0)
			val = 1;
		else
			val = 2.54f;

		// This parses back the whole number built above, so rounding happens before the unit
		// factor: 300 becomes 762 when the factor is 2.54.
		float rul = Float.parseFloat(rulerSB.toString()) * (val);

		canvas.drawText("" + (int) rul, -width / 2, textOffset, paint);

		canvas.setMatrix(tmpMatrix);
	}


	/**
	 * Paints a translucent box with two rows. The upper row shows the width, and the lower row
	 * shows the height or, when infoBoxHeight is empty, the angle. With the offset on, the box
	 * spans y 160 to 260, with text baselines at 190 and 230.
	 */
	private void drawInfoBox(Canvas canvas) {
		if (!drawInfoBox) return;

		float offset = offsetInfoBox ? INFOBOX_TOP_OFFSET : 0;
		paint.setColor(INFOBOX_BACKGROUND_COLOR);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(INFOBOX_TEXT_SIZE);

		canvas.drawRect(INFOBOX_RECT_LEFT, INFOBOX_RECT_TOP + offset, INFOBOX_RECT_LEFT + INFOBOX_RECT_WIDTH, INFOBOX_RECT_TOP + INFOBOX_RECT_HEIGHT + offset, paint);

		paint.setColor(INFOBOX_TEXT_COLOR);
		canvas.drawText(TextUtil.getInstance().getText(R.string.width), INFOBOX_TEXT_LEFT_PADDING, INFOBOX_RECT_TOP + offset + INFOBOX_TEXT_SIZE, paint);
		canvas.drawText(TextUtil.getInstance().getText(infoBoxHeight.length() == 0 ? R.string.angle : R.string.height), INFOBOX_TEXT_LEFT_PADDING, INFOBOX_RECT_TOP + INFOBOX_RECT_HEIGHT - INFOBOX_TEXT_SIZE + offset, paint);

		float val;
		SharedPreferences settings = context.getSharedPreferences("measureUnit", Context.MODE_PRIVATE);
		int mUnitSelection = settings.getInt("unit", 0);

		if (mUnitSelection == 0)
			val = 1.0f;
		else
			val = 2.54f;

		float width = 0;
		float height = 0;

		// A buffer that fails to parse leaves its value at 0, so the box still draws.
		if (infoBoxWidth.length() != 0)
		{
			try
			{
				width = Float.parseFloat(infoBoxWidth.toString()) * (val);
			} catch (NumberFormatException nfe)
			{
				L.d("exception " + nfe);
			}

		}
		if (infoBoxHeight.length() != 0)
		{

			try
			{
				height = Float.parseFloat(infoBoxHeight.toString()) * (val);
			} catch (NumberFormatException nfe)
			{
				L.d("exception " + nfe);
			}

		}

		canvas.drawText("" + (int) width, INFOBOX_WIDTH_LEFT_PADDING, INFOBOX_RECT_TOP + offset + INFOBOX_TEXT_SIZE, paint);
		// The angle text is shown as stored, without the unit factor that width and height get.
		canvas.drawText(infoBoxHeight.length() == 0 ? infoBoxAngle.toString() : "" + (int) height, INFOBOX_HEIGHT_LEFT_PADDING, INFOBOX_RECT_TOP + INFOBOX_RECT_HEIGHT - INFOBOX_TEXT_SIZE + offset, paint);
	}

	/**
	 * Writes the current operation's name 10 pixels from the right edge and 13 pixels above the
	 * bottom. The text is raised by the height of the view with id ads when the grandparent holds
	 * one, and the grandparent must be a RelativeLayout for the casts to succeed.
	 */
	private void drawOperation(Canvas canvas)
	{
		paint.setColor(TEXT_COLOR);
		paint.setTextSize(40);

		TextUtil textUtil = TextUtil.getInstance();

		String operationString = textUtil.getText(operation);
		float operationStringWidth = textUtil.getTextWidth(operationString, paint);

		int addsHeight = 0;
		if (((RelativeLayout) getParent().getParent()).findViewById(R.id.ads) != null)
			addsHeight = ((RelativeLayout) getParent().getParent()).findViewById(R.id.ads).getHeight();
		
		canvas.drawText(operationString, camera.getScreenWidth() - operationStringWidth - 10, camera.getScreenHeight() - 13 - addsHeight, paint);
	}

	/**
	 * The full-canvas white rectangle erases the previous frame before the other layers.
	 */
	private void drawBackground(Canvas canvas)
	{
		paint.setColor(Color.WHITE);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
	}

	private void drawWalls(Canvas canvas)
	{
		paint.setColor(Color.BLACK);

		for (int i = 0; i < plan.getWalls().size(); i++)
		{
			Wall currentWall = plan.getWalls().get(i);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Wall.WALL_WIDTH * camera.zoomFactor);
			canvas.drawLine(tx(currentWall.head.x), ty(currentWall.head.y), tx(currentWall.tail.x), ty(currentWall.tail.y), paint);

			// Only walls with joins get the round caps below; the others are plain lines.
			if (currentWall.joinedWalls == null || currentWall.joinedWalls.size() <= 0) continue;

			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);

			boolean headJoin = false, tailJoin = false;

			// A failure while scanning join points is caught. Ends matched before the failure
			// still get their circle.
			try {
				for (int j = 0; j < currentWall.joinPoints.size(); j++) {
					// A filled circle with half the stroke width rounds off each end that sits on
					// a join point.
					if (currentWall.joinPoints.get(j).isSamePoint(currentWall.head))
						headJoin = true;
					if (currentWall.joinPoints.get(j).isSamePoint(currentWall.tail))
						tailJoin = true;
				}
			} catch (Exception e) {
				L.e("Error while looking through join points: " + e.getMessage());
			}

			if (headJoin)
				canvas.drawCircle(tx(currentWall.head.x), ty(currentWall.head.y), (Wall.WALL_WIDTH / 2) * camera.zoomFactor, paint);
			if (tailJoin)
				canvas.drawCircle(tx(currentWall.tail.x), ty(currentWall.tail.y), (Wall.WALL_WIDTH / 2) * camera.zoomFactor,paint);

		}

		paint.setColor(Wall.WALL_COLOR);

		for (int i = 0; i < plan.getWalls().size(); i++)
		{
			Wall currentWall = plan.getWalls().get(i);

			// Second pass: the same geometry, narrower, filled with the tile shader.
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth((Wall.WALL_WIDTH - 2) * camera.zoomFactor);
			paint.setShader(tileShader);
			canvas.drawLine(tx(currentWall.head.x), ty(currentWall.head.y), tx(currentWall.tail.x), ty(currentWall.tail.y), paint);

			if (currentWall.joinedWalls == null || currentWall.joinedWalls.size() <= 0) continue;

			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);


			boolean headJoin = false, tailJoin = false;

			try {

				for (int j = 0; j < currentWall.joinPoints.size(); j++) {
					if (currentWall.joinPoints.get(j).isSamePoint(currentWall.head))
						headJoin = true;
					if (currentWall.joinPoints.get(j).isSamePoint(currentWall.tail))
						tailJoin = true;
				}

			} catch (Exception e) {
				L.e("Error while looking through join points: " + e.getMessage());
			}

			if (headJoin)
				canvas.drawCircle(tx(currentWall.head.x), ty(currentWall.head.y), ((Wall.WALL_WIDTH - 2) / 2) * camera.zoomFactor, paint);

			if (tailJoin)
				canvas.drawCircle(tx(currentWall.tail.x), ty(currentWall.tail.y), ((Wall.WALL_WIDTH - 2) / 2) * camera.zoomFactor, paint);

		}
		// The shader is cleared so the grid and items use plain colours.
		paint.setShader(null);
	}

	private void drawItems(Canvas canvas)
	{
		ArrayList<Item> items = plan.getItems();

		for (int i = 0; i < items.size(); i++)
			drawItem(items.get(i), canvas);
	}

	/**
	 * Lines every 100 plan units from 0 up to the plan size, mapped through tx and ty so the grid
	 * pans and zooms with the plan. A planWidth of 540 gives vertical lines at 0, 100 and so on up
	 * to 500.
	 */
	private void drawGrid(Canvas canvas)
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(210, 210, 210));
		paint.setStrokeWidth(1);

		for (float i = 0; i < plan.planWidth; i+=100)
			canvas.drawLine(tx(i), ty(0), tx(i), ty(plan.planHeight), paint);

		for (float i = 0; i < plan.planHeight; i+=100)
			canvas.drawLine(tx(0), ty(i), tx(plan.planWidth), ty(i), paint);
			
	}

	/**
	 * Uses the same matrix method as the ruler: the item is drawn centred on the origin, then
	 * rotated by its angle and moved to its centre. A black rectangle, red when the location is
	 * invalid, is drawn under a grey one inset by 1 pixel, or 3 when invalid, so the border shows
	 * and is thicker for invalid items.
	 */
	private void drawItem(Item item, Canvas canvas)
	{

		Matrix matrix = canvas.getMatrix();
		Matrix tmpMatrix = canvas.getMatrix();
		matrix.preRotate(-item.angle);
		matrix.postTranslate(tx(item.x), ty(item.y));
		canvas.setMatrix(matrix);
		paint.setColor(item.invalidLocation ? Color.RED : Color.BLACK);
		canvas.drawRect(s(-item.width / 2), s(-item.height / 2), s(item.width / 2), s(item.height / 2), paint);
		paint.setColor(Color.GRAY);
		canvas.drawRect(s(-item.width / 2) + (item.invalidLocation ? 3 : 1), s(-item.height / 2) + (item.invalidLocation ? 3 : 1), s(item.width / 2) - (item.invalidLocation ? 3 : 1), s(item.height / 2) - (item.invalidLocation ? 3 : 1), paint);

		float scaleFactor = 0.8f;

		// An icon larger than 80% of the scaled box in either direction is shrunk into a square
		// whose side is 80% of the box's shorter side. Example at zoom 1: a 100x50 item with a
		// 64x64 icon fails the 40-pixel height limit, so max is 40 and the icon fills (-20,-20) to
		// (20,20).
		if (item.icon.getWidth() > s(item.width) * scaleFactor || item.icon.getHeight() > s(item.height) * scaleFactor)
		{
			boolean limit = s(item.width) * scaleFactor < s(item.height) * scaleFactor; // true if width limit
			float max = limit ? (s(item.width) * scaleFactor) : s(item.height) * scaleFactor;

			Rect src = new Rect(0, 0, item.icon.getWidth(), item.icon.getHeight());
			Rect dest = new Rect((int) -max / 2, (int) -max / 2, (int) max / 2, (int) max / 2);

			canvas.drawBitmap(item.icon, src, dest, paint);
		} else
		{
			// Icons that fit are drawn at their own pixel size, centred.
			canvas.drawBitmap(item.icon, -item.icon.getWidth() / 2, -item.icon.getHeight() / 2, paint);
		}

		// Handles appear only on the selected item in the two resize modes. They sit at the
		// midpoints of the four edges, each shifted by half the vertical handle's width, and
		// rebuildResizeAreas runs on every such frame before they are drawn.
		if (item == currentItem && (operation == Operation.RESIZE_ITEM || operation == Operation.RESIZING_ITEM))
		{

			item.rebuildResizeAreas();
			ItemFactory itemFactory = ItemFactory.getInstance();
			L.i((item.x - itemFactory.itemResizeVertical.getWidth()/2) + ":" + (item.y - item.height/2f - itemFactory.itemResizeVertical.getWidth()/2));
			canvas.drawBitmap(itemFactory.itemResizeVertical, -itemFactory.itemResizeVertical.getWidth()/2, s(-item.height / 2) - itemFactory.itemResizeVertical.getWidth()/2, paint);
			canvas.drawBitmap(itemFactory.itemResizeVertical, -itemFactory.itemResizeVertical.getWidth()/2, s(item.height / 2) - itemFactory.itemResizeVertical.getWidth()/2, paint);
			canvas.drawBitmap(itemFactory.itemResizeHorizontal, s(-item.width / 2) - itemFactory.itemResizeVertical.getWidth()/2, -itemFactory.itemResizeVertical.getWidth()/2, paint);
			canvas.drawBitmap(itemFactory.itemResizeHorizontal, s(item.width / 2) - itemFactory.itemResizeVertical.getWidth()/2, -itemFactory.itemResizeVertical.getWidth()/2, paint);
		}

		// In ROTATE_ITEM every item, not only currentItem, gets the rotate handle at its top-left
		// corner, shifted by a sixth of the handle's width.
		if (operation == Operation.ROTATE_ITEM)
		{
			item.rebuildResizeAreas();
			ItemFactory itemFactory = ItemFactory.getInstance();
			canvas.drawBitmap(itemFactory.itemRotate, s(-item.width / 2) - (itemFactory.itemRotate.getWidth()/6), s(-item.height / 2) - (itemFactory.itemRotate.getWidth()/6), paint);
		}

		canvas.setMatrix(tmpMatrix);
	}

	/**
	 * Events with a negative coordinate are dropped, except ACTION_UP, so a lift outside the view
	 * still ends a gesture. getAction() is compared unmasked, so secondary-pointer events match no
	 * handler case. The method always returns true, so this view consumes every touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() != MotionEvent.ACTION_UP && (event.getX() < 0 || event.getY() < 0))
			return true;

		switch (operation)
		{
		case ADD_WALL:
			onTouchAddWall(v, event);
			break;
		case MOVE_WALL:
			onTouchMoveWall(v, event);
			break;
		case DELETE:
			onTouchDelete(v, event);
			break;
		case PAN:
			onTouchPan(v, event);
			break;
		case ADD_ITEM:
			onTouchAddItem(v, event);
			break;
		case MOVE_ITEM:
			onTouchMoveItem(v, event);
			break;
		case ROTATE_ITEM:
			onTouchRotateItem(v, event);
			break;
		case RESIZE_ITEM:
			onTouchResizeItem(v, event);
			break;
		case RESIZING_ITEM:
			onTouchResizingItem(v, event);
			break;
		case RULER:
			onTouchRuler(v, event);
			break;

		case COPY_ITEM:
			onTouchCopyItem(v, event);
			break;
		}

		return true;
	}

	/**
	 * Walls whose vertex was grabbed at touch down; null when nothing was grabbed and after touch
	 * up.
	 */
	ArrayList<Wall> movingVerticesWalls;

	/**
	 * Drags a shared vertex of one or more walls to the grid-snapped finger position. A move is
	 * skipped when it would give a wall zero length or when a join would overlap another wall.
	 * When the vertex reaches a joinable vertex it snaps there and joins, and the walls joined
	 * that way move with it on later events.
	 */
	private void onTouchMoveWall(View v, MotionEvent event) {
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			Point screenPoint = new Point(event.getX(), event.getY());
			Point realPoint = camera.getRealPoint(screenPoint);

			movingVerticesWalls = plan.getMovingVerticesWalls(realPoint);
			if(movingVerticesWalls != null){
				movingVertex.set(realPoint);
				L.i("moving " + movingVerticesWalls.size() + " walls");
			}
			drawInfoBox = false;
			break;


		case MotionEvent.ACTION_MOVE:
			Point snappedPoint = getSnappedPoint(event);
			if (movingVerticesWalls != null ) {
				for (int i = 0 ; i < movingVerticesWalls.size() ; i++)
				{
					Wall current = movingVerticesWalls.get(i);
					// A wall whose head is the grabbed vertex is checked against its tail; any
					// other wall is checked against its head.
					if (current.head.isSamePoint(movingVertex))
					{
						if (current.tail.isSamePoint(snappedPoint))
						{
							redraw();
							return;
						}
					}
					else
					{
						if (current.head.isSamePoint(snappedPoint))
						{
							redraw();
							return;
						}
					}
				}

				Point joinableVertex  = plan.areThereJoinableWalls( snappedPoint, movingVerticesWalls);
				if (joinableVertex != null) {
					if (plan.overlapTest(movingVerticesWalls, movingVertex, joinableVertex)){
						// non si puo unire perche si sovrappone ad un altro muro
						L.i("sovrapposizione");
						redraw();
						break;
					}
					else {
						// joinWallsDuringWallMove fills this list with the walls it joined.
						joinedWallsOnVertexMove = new ArrayList<Wall>();
						plan.joinWallsDuringWallMove(joinableVertex, movingVerticesWalls, joinedWallsOnVertexMove);
						snappedPoint.set(joinableVertex);
						movingVertexJoinedPoint.set(joinableVertex);
						wasJoiningDueToMoveVertex = true;
					}
				}
				plan.updateWallVertices( movingVerticesWalls, movingVertex, snappedPoint);
				// The newly joined walls are added after updateWallVertices, so they are not moved
				// in this event but follow the vertex from the next move on.
				if(joinedWallsOnVertexMove !=null){
					for (int i = 0; i < joinedWallsOnVertexMove.size(); i++) {
						movingVerticesWalls.add(joinedWallsOnVertexMove.get(i));
					}
					joinedWallsOnVertexMove = null;
				}
			}
			redraw();
			break;

		case MotionEvent.ACTION_UP:
			movingVerticesWalls = null;
			joinedWallsOnVertexMove = null;
			drawInfoBox = false;
			redraw();
			break;
		}
	}

		/**
		 * Touch down places both ruler ends at the touch, move pulls the tail, and up hides the
		 * ruler. Passing -1 as the height leaves infoBoxHeight empty, so the box shows the angle
		 * instead.
		 */
		private void onTouchRuler(View v, MotionEvent event) {
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);

				rulerHead.set(realPoint);
				rulerTail.set(realPoint);
				setupInfoBox(MathUtils.getDistanceBetweenPoints(rulerHead, rulerTail), -1, MathUtils.getAngleBetweenPoints(rulerHead, rulerTail));
				redraw();
				break;
			case MotionEvent.ACTION_UP:
				rulerHead.set(-1, -1);
				rulerTail.set(-1, -1);
				drawInfoBox = false;
				redraw();
				break;
			case MotionEvent.ACTION_MOVE:
				screenPoint = new Point(event.getX(), event.getY());
				realPoint = camera.getRealPoint(screenPoint);

				rulerTail.set(realPoint);
				setupInfoBox(MathUtils.getDistanceBetweenPoints(rulerHead, rulerTail), -1, MathUtils.getAngleBetweenPoints(rulerHead, rulerTail));
				redraw();
			}
		}

		/**
		 * Second step of resizing. currentItem must already be set, which onTouchResizeItem
		 * ensures before it switches to this mode. Touch down picks a handle, with the zoom factor
		 * passed so the hit test works in plan units. Moves resize only while a handle is held,
		 * and up releases it.
		 */
		private void onTouchResizingItem(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);
				currentItem.selectedResizeArea = currentItem.getSelectedResizeArea(realPoint, camera.zoomFactor);
				// RESIZE_POSITION_OUT means the touch hit no handle. The opposite point is saved
				// before any resize so resize() has a fixed anchor.
				if (currentItem.selectedResizeArea != Item.RESIZE_POSITION_OUT){
					currentItem.setOldOppositeResizePoint();
					setupInfoBox(currentItem.width, currentItem.height, 0);
				}
				redraw();
				break;
			case MotionEvent.ACTION_UP:
				currentItem.selectedResizeArea = Item.RESIZE_POSITION_OUT;
				drawInfoBox = false;
				redraw();
				break;
			case MotionEvent.ACTION_MOVE:
				screenPoint = new Point(event.getX(), event.getY());
				realPoint = camera.getRealPoint(screenPoint);
				if (currentItem.selectedResizeArea != Item.RESIZE_POSITION_OUT){
					currentItem.resize(realPoint);
					setupInfoBox(currentItem.width, currentItem.height, 0);
				}
				redraw();
				break;
			}
		}

		/**
		 * Selection step. Touch down on an item makes it current and switches to RESIZING_ITEM, so
		 * the next gesture's touch down picks a handle. This touch itself never resizes. A miss
		 * sets currentItem to null and stays in RESIZE_ITEM.
		 */
		private void onTouchResizeItem(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);
				currentItem = plan.getSelectedItem(realPoint);

				if (currentItem != null)
				{
					operation = Operation.RESIZING_ITEM;

					currentItem.selectedResizeArea = Item.RESIZE_POSITION_OUT;
					setupInfoBox(currentItem.width, currentItem.height, 0);
				} else
				{
					operation = Operation.RESIZE_ITEM;
					drawInfoBox = false;
				}

				redraw();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				drawInfoBox = false;
				redraw();
				break;
			}
		}

		/**
		 * Only touch down is handled here. A miss leaves currentItem null and keeps the mode. A
		 * hit adds the copy to the plan and updates the activity's static copy and move buttons to
		 * show the new mode.
		 */
		private void onTouchCopyItem(View v, MotionEvent event) {

			drawInfoBox = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);

				currentItem = plan.getSelectedItem(realPoint);
				if (currentItem != null)
				{
					// The copy, not the original, becomes currentItem, and the mode switches to
					// MOVE_ITEM so the copy is dragged. It starts on the original and keeps the
					// finger's offset from it.
					Item newItem = new Item(currentItem);
					newItem.x = currentItem.x;
					newItem.y = currentItem.y;
					grabOffset.set(realPoint.x - newItem.x, realPoint.y - newItem.y);
					plan.addItem(newItem);
					currentItem = newItem;

					operation = Operation.MOVE_ITEM;
					SamsungSweetHomeActivity.copyButton.setSelected(false);
					SamsungSweetHomeActivity.moveItemButton.setSelected(true);
					redraw();
				}
				redraw();

				break;
			}
		}

		/**
		 * Touch down picks the item, which may be null. Each move sets its angle from the finger
		 * position, rounded to ANGLE_SNAP.
		 */
		private void onTouchRotateItem(View v, MotionEvent event)
		{

			drawInfoBox = false;
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);
				currentItem = plan.getSelectedItem(realPoint);
				break;

			case MotionEvent.ACTION_MOVE:
				screenPoint = new Point(event.getX(), event.getY());
				realPoint = camera.getRealPoint(screenPoint);
				if (currentItem == null)
					return;

				float angle = currentItem.getAngleWithPoint(realPoint);

				// snap the angle to a multiple of ANGLE_SNAP
				float tmp = ((int) (angle / ANGLE_SNAP));
				tmp *= ANGLE_SNAP;
				if (angle - tmp >= 1)
					tmp += ANGLE_SNAP;

				currentItem.angle = tmp;
				redraw();
				break;
			}
		}

		/**
		 * grabOffset keeps the item from jumping under the finger. On lift, an item with
		 * validOnWall set that ends in an invalid location is removed from the plan.
		 */
		private void onTouchMoveItem(View v, MotionEvent event)
		{
			drawInfoBox = false;

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);
				currentItem = plan.getSelectedItem(realPoint);

				if (currentItem != null)
				{
					grabOffset.x = realPoint.x - currentItem.x;
					grabOffset.y = realPoint.y - currentItem.y;
				}
				break;

			case MotionEvent.ACTION_UP:
				if(currentItem != null && currentItem.validOnWall){
					if(currentItem.invalidLocation){
						plan.getItems().remove(currentItem);
						currentItem = null;
					}
				}
				redraw();
				break;

			case MotionEvent.ACTION_MOVE:
				realPoint = camera.getRealPoint(new Point(event.getX(), event.getY()));

				if (currentItem == null)
					return;

				currentItem.x = realPoint.x - grabOffset.x;
				currentItem.y = realPoint.y - grabOffset.y;

				// Items flagged validOnWall are handled by manageValidOnWall. Other items are
				// passed to alignItemWithWalls only when linkWall is set.
				if(currentItem.validOnWall){
					plan.manageValidOnWall(currentItem);
				}else{
					if(currentItem.linkWall)
						plan.alignItemWithWalls(currentItem);	
				}

				
				redraw();
				break;
			}
		}

		/**
		 * Finger position minus item centre in plan units, set when a move or copy starts.
		 */
		private Point grabOffset = new Point();
		/**
		 * Holds walls joined during a single move event; null before and after that event.
		 */
		ArrayList<Wall> joinedWallsOnVertexMove;

		/**
		 * Touch down places a copy of the template currentItem, which must be non-null, at the
		 * touch point and makes the copy current. Moves put its centre under the finger with no
		 * grab offset. Lift drops an invalid on-wall item and switches to MOVE_ITEM, so the next
		 * tap moves items instead of adding.
		 */
		private void onTouchAddItem(View v, MotionEvent event)
		{

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point snappedPoint = camera.getRealPoint(new Point(event.getX(), event.getY()));

				currentItem = new Item(currentItem);
				currentItem.x = snappedPoint.x;
				currentItem.y = snappedPoint.y;

				plan.addItem(currentItem);

				drawInfoBox = false;
				
				redraw();

				break;

			case MotionEvent.ACTION_UP:

				// if item is invalid -> delete
				if(currentItem.validOnWall){
					if(currentItem.invalidLocation){
						plan.getItems().remove(currentItem);
						currentItem = null;
					}
				}
			
				drawInfoBox = false;
				operation = Operation.MOVE_ITEM;
				redraw();

				break;

			case MotionEvent.ACTION_MOVE:
				snappedPoint = camera.getRealPoint(new Point(event.getX(), event.getY()));
				if(currentItem.validOnWall){
					currentItem.x = snappedPoint.x;
					currentItem.y = snappedPoint.y;
					plan.manageValidOnWall(currentItem);
				}else
				{
					currentItem.x = snappedPoint.x;
					currentItem.y = snappedPoint.y;
					if(currentItem.linkWall)
						plan.alignItemWithWalls(currentItem);
				}

				setupInfoBox(currentItem.width, currentItem.height, 0);
				redraw();

				break;
			}
		}

		/**
		 * Touch down adds a zero-length wall at the raw touch point. When that point joins no
		 * wall, both ends move to the grid-snapped point and the join is tried again, so joining
		 * an existing wall takes priority over the grid. Moves treat the tail the same way. The
		 * info box shows the length with WALL_WIDTH as the height.
		 */
		private void onTouchAddWall(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point snappedPoint = getSnappedPoint(event);
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);
				actionWall = new Wall(realPoint, realPoint);

				plan.addWall(actionWall);

				if (!plan.checkAndJoinOnAllWalls(actionWall, actionWall.head))
				{
					actionWall.head.set(snappedPoint);
					actionWall.tail.set(snappedPoint);
					plan.checkAndJoinOnAllWalls(actionWall, actionWall.head);
				}

				setupInfoBox(actionWall.getLength(), Wall.WALL_WIDTH, 0);
				redraw();

				break;

			case MotionEvent.ACTION_UP:
				// A tap without a drag leaves a zero-length wall, which is deleted here with the joins
				// it made, not the first wall near the tap. Wall.removeJoin can't drop them: it keeps
				// the joins at the opposite end, which on this wall is the same point.
				if (actionWall.head.isSamePoint(actionWall.tail))
				{
					L.i("Stessa head and tail");
					for (Wall joined : actionWall.joinedWalls)
					{
						int i = joined.joinedWalls.indexOf(actionWall);
						joined.joinedWalls.remove(i);
						joined.joinPoints.remove(i);
					}
					plan.getWalls().remove(actionWall);
				}

				drawInfoBox = false;
				redraw();
				break;

			case MotionEvent.ACTION_MOVE:
				snappedPoint = getSnappedPoint(event);
				screenPoint = new Point(event.getX(), event.getY());
				realPoint = camera.getRealPoint(screenPoint);
				actionWall.setTail(realPoint);
				// Joins made at the tail's earlier position are removed first, so only a join at
				// the new position remains.
				actionWall.removeJoin(actionWall.tail);

				if (!plan.checkAndJoinOnAllWalls(actionWall, actionWall.tail))
				{
					actionWall.setTail(snappedPoint);
					actionWall.removeJoin(actionWall.tail);
					plan.checkAndJoinOnAllWalls(actionWall, actionWall.tail);
				}

				setupInfoBox(actionWall.getLength(), Wall.WALL_WIDTH, 0);
				redraw();
				break;
			}
		}

		/**
		 * Items take priority: a wall is deleted only when no item was found at the point, so one
		 * tap removes at most one thing.
		 */
		private void onTouchDelete(View v, MotionEvent event)
		{
			drawInfoBox = false;

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				Point realPoint = camera.getRealPoint(screenPoint);

				boolean deleted = plan.deleteItem(realPoint);

				if (deleted)
					redraw();
				else
					deleted = plan.deleteWall(realPoint);

				if (deleted)
					redraw();

				break;
			}
		}

		/**
		 * Each move passes the last position minus the current one to camera.move, then stores the
		 * current one, so panning is incremental. A 30-pixel drag to the right passes -30 for x.
		 */
		private void onTouchPan(View v, MotionEvent event)
		{
			drawInfoBox = false;

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				Point screenPoint = new Point(event.getX(), event.getY());
				panFirstPoint = screenPoint;
				break;
			case MotionEvent.ACTION_UP:
				panFirstPoint = null;
				break;

			case MotionEvent.ACTION_MOVE:
				screenPoint = new Point(event.getX(), event.getY());

				// panFirstPoint is only set after ACTION_DOWN
				if (panFirstPoint != null)
				{
					camera.move(panFirstPoint.x - screenPoint.x, panFirstPoint.y - screenPoint.y);

					panFirstPoint.set(screenPoint);
				}
				redraw();
				break;
			}
		}

		/**
		 * Screen point to plan point, then to the camera's snapped plan point.
		 */
		private Point getSnappedPoint(MotionEvent event)
		{
			return camera.getSnappedRealPoint(camera.getRealPoint(new Point(event.getX(), event.getY())));
		}

		/**
		 * Converts plan lengths to whole real-world units with the same coefficient as the ruler.
		 * Example: x 150 at coefficient 2 stores "300". A y of -1 leaves the height empty so the
		 * angle row shows. The angle is stored as an absolute value truncated to one decimal:
		 * -37.46 becomes 37.4.
		 */
		private void setupInfoBox(float x, float y, float angle)
		{
			float coefficient = plan.realWorldWidth / plan.planWidth;
			drawInfoBox = true;
			infoBoxAngle.delete(0, infoBoxAngle.length());
			infoBoxWidth.delete(0, infoBoxWidth.length());
			infoBoxHeight.delete(0, infoBoxHeight.length());

			infoBoxAngle.append((int) (Math.abs(angle) * 10f) / 10f);
			infoBoxWidth.append((int) (x * coefficient));
			infoBoxHeight.append(y == -1 ? "" : ((int) (y * coefficient)));

		}

		/**
		 * Size changes are handled in onSizeChanged through resume, not here.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			L.i("surfaceChanged()");
		}

		/**
		 * A new thread is started only when the current one is not alive. The redraw marks the
		 * first frame for painting.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			if (!mThread.isAlive())
			{
				mThread = new PlanViewThread(this);
				mThread.setRunning(true);
				mThread.start();
			}

			L.i("surfaceCreated()");
			redraw();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			if (mThread.isAlive())
			{
				// The thread is asked to stop and waited for, so it no longer draws on the gone
				// surface and a surface created again right after gets a new thread.
				mThread.setRunning(false);
				try
				{
					mThread.join();
				} catch (InterruptedException e)
				{
					L.e(e.getMessage());
				}
				L.i("surfaceDestroyed()");
			}
		}

		/**
		 * Called after every change; shouldRedraw then returns true until the next draw clears the
		 * flag.
		 */
		public synchronized void redraw()
		{
			invalidated = true;
		}

		public synchronized void redrawUnmarked()
		{
			invalidated = false;
		}

		public synchronized boolean shouldRedraw()
		{
			return invalidated;
		}

		/**
		 * A zero size is skipped; otherwise resume builds the camera on first layout and resizes
		 * the plan.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh)
		{
			super.onSizeChanged(w, h, oldw, oldh);
			L.i("onSizeChanged called, surfaceView size is: " + getWidth() + ":" + getHeight());

			if (w != 0 && h != 0) // it is useless to reinit if width or height
									// is 0
			{
				L.i("reiniting because w: " + w + " h: " + h);
				resume();
			}
		}

		public void changeZoomFactor(boolean scaleUp)
		{
			camera.changeZoomFactor(scaleUp);
			redraw();
		}

		/**
		 * The camera is created only once, so later size changes keep its state. The plan size is
		 * recomputed on every call as the view size divided by Camera.MINIMUM_ZOOM_FACTOR.
		 */
		public void resume()
		{
			if (getWidth() == 0 || getHeight() == 0) // the view has not been laid out yet
				return;

			if (camera == null)
			{
				// the plan covers the screen at the minimum zoom factor
				camera = new Camera(getWidth() / Camera.MINIMUM_ZOOM_FACTOR, getHeight() / Camera.MINIMUM_ZOOM_FACTOR, getWidth(), getHeight());
			}

			L.i("this.getWidth() / Camera.MINIMUM_ZOOM_FACTOR: " + getWidth() / Camera.MINIMUM_ZOOM_FACTOR);

			plan.planWidth = getWidth() / Camera.MINIMUM_ZOOM_FACTOR;
			plan.planHeight = getHeight() / Camera.MINIMUM_ZOOM_FACTOR;
		}

		/**
		 * Re-reads the singleton so the view draws and edits a Plan instance that has replaced the
		 * old one.
		 */
		public void reloadPlan()
		{
			plan = Plan.getInstance();
		}

		/**
		 * Screen x equals (x - center.x) * zoom + screenWidth / 2. With center.x 500, zoom 2 and a
		 * 1080-pixel screen, plan x 600 maps to 740.
		 */
		public float tx(float x)
		{
			return -((camera.center.x - x) * camera.zoomFactor) + (camera.screenWidth / 2f);
		}

		public float ty(float y)
		{
			return -((camera.center.y - y) * camera.zoomFactor) + (camera.screenHeight / 2f);
		}

		/**
		 * Scales a length only, with no offset, for sizes drawn about an already translated
		 * origin.
		 */
		public float s(float val)
		{
			return val * camera.zoomFactor;
		}

		/**
		 * Paints the plan into a new bitmap the size of the view, without the mode label. It sets
		 * the camera's zoom to the minimum and then calls changeZoomFactor(false) before drawing,
		 * and the camera keeps that state afterwards.
		 */
		public Bitmap getAsImage()
		{
			Bitmap bmOverlay = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			camera.zoomFactor = Camera.MINIMUM_ZOOM_FACTOR;
			camera.changeZoomFactor(false);

			Canvas c = new Canvas(bmOverlay);
			draw(c, false);
			return bmOverlay;
		}

		/**
		 * RESIZING_ITEM is the handle-dragging step that RESIZE_ITEM switches to after an item is
		 * picked.
		 */
		public static enum Operation {
			ADD_WALL, 
			DELETE, 
			PAN, 
			ADD_ITEM, 
			MOVE_ITEM, 
			ROTATE_ITEM, 
			RESIZE_ITEM, 
			RESIZING_ITEM, 
			RULER,
			MOVE_WALL,
			
			COPY_ITEM;
		}
	}
