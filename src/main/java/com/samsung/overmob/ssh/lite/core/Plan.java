/*
 * Holds one shared floor plan made of walls, items and scale settings, and edits, saves, loads and
 * rescales it. Walls and items live in two lists, and each edit finds its target by asking each
 * Wall or Item whether it is near a point. Saving writes a pipe-separated text file split into
 * bracketed sections, and wall links refer to walls by list index. Loading parses into a fresh
 * Plan and puts it in the static instance only at the end. The wall-move helpers share the list of
 * moving walls returned by getMovingVerticesWalls, and setupSettings writes static Wall fields
 * that every wall reads.
 */
package com.samsung.overmob.ssh.lite.core;

import com.samsung.overmob.ssh.lite.struct.Item;
import com.samsung.overmob.ssh.lite.struct.ItemFactory;
import com.samsung.overmob.ssh.lite.struct.Point;
import com.samsung.overmob.ssh.lite.struct.Wall;
import com.samsung.overmob.ssh.lite.utils.L;
import com.samsung.overmob.ssh.lite.utils.file.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class Plan implements Serializable {
	
	public String planTitle;
	
	/**
	 * The shared instance. release sets it to null, so the next getInstance builds an empty Plan
	 * with the default settings below, and loadPlanAsText replaces it with the loaded plan.
	 */
	private static Plan instance;
	private static final long serialVersionUID = -5911149373503835341L;

	// save format section identificators
	private static final String FILE_SECTION_BEGIN_PLAN = "[BEGIN_PLAN]";
	private static final String FILE_SECTION_END_PLAN = "[END_PLAN]";
	private static final String FILE_SECTION_BEGIN_WALLS = "[BEGIN_WALLS]";
	private static final String FILE_SECTION_END_WALLS = "[END_WALLS]";
	private static final String FILE_SECTION_BEGIN_WALLS_LINKS = "[BEGIN_WALLS_LINKS]";
	private static final String FILE_SECTION_END_WALLS_LINKS = "[END_WALLS_LINKS]";
	private static final String FILE_SECTION_BEGIN_ITEMS = "[BEGIN_ITEMS]";
	private static final String FILE_SECTION_END_ITEMS = "[END_ITEMS]";
	private static final String FILE_SECTION_EOF = "[EOF]";

	// setup
	public float realWorldWidth = 2560;
	/**
	 * Fields named realWorld are in real-world units, while planWidth, planHeight, snap and
	 * wallWidth are in plan units. setupSettings sets snap and wallWidth to the real-world values
	 * times planWidth / realWorldWidth, so the defaults give a ratio of 1 and a snap of 30.
	 */
	public float realWorldHeight = 1600;
	public float planWidth = 2560;
	public float planHeight = 1600;
	public float realWorldSnap = 30;
	public float realWorldWallWidth = 30;
	public float snap = 30;
	public float wallWidth = 30;
	
	// walls
	private ArrayList<Wall> walls = new ArrayList<Wall>();
	
	// items
	private ArrayList<Item> items = new ArrayList<Item>();

	private Plan() {

	}

	public static Plan getInstance() {
		if (instance == null) {
			instance = new Plan();
		}
		return instance;
	}
	
	public static void release()
	{
		instance = null;
	}

	// walls manage

	public void addWall(Wall wall) {
		if (walls == null) {
			walls = new ArrayList<Wall>();
		}
		walls.add(wall);
	}

	public Wall getLastWall() {
		// Returns null on an empty list instead of throwing.
		return walls.size() == 0 ? null : walls.get(walls.size() - 1);
	}

	public ArrayList<Wall> getWalls() {
		return this.walls;
	}
	
	/**
	 * Tries to join lastWall to every other wall it is not yet joined to. The loop does not stop
	 * at the first success, so one snapped point can join several walls, and the result is true if
	 * any join succeeded. lastWall must be non-null.
	 */
	public boolean checkAndJoinOnAllWalls(Wall lastWall, Point snapped)
	{
		boolean result = false;
		for (int i = 0; i < walls.size(); i++) {
			Wall wall = walls.get(i);
			// Skips lastWall itself, so a wall is never joined to itself.
			if (!wall.equals(lastWall)) {
				if (!lastWall.wallsAreAlredyJoined(wall))
				{
					if (wall.joinWall(lastWall, snapped))
					{
						result = true;
					}
				}
			}
		}		
		return result;
	}

	/**
	 * Removes only the first wall in list order that is near the point, clearing the joins at both
	 * of its ends before it leaves the list.
	 */
	public boolean deleteWall(Point realPoint) {
		for (int i = 0; i < walls.size(); i++) {
			Wall wall = walls.get(i);
			if (wall.isWallNear(realPoint)) {
				wall.removeJoin(wall.head);
				wall.removeJoin(wall.tail);
				walls.remove(i);
				return true;
			}
		}
		return false;
	}

	// return the position of the wall or -1 if the wall has not been
	// found
	public int selectWall(Point realPoint) {
		// Scans in list order, so when walls overlap the earliest added one wins.
		for (int i = 0; i < walls.size(); i++) {
			Wall wall = walls.get(i);
			if (wall.isWallNear(realPoint)) {
				return i;
			}
		}
		return -1;
	}

	public void deleteLastWall() {
	}

	// items manage

	public void addItem(Item item) {
		if (items == null) {
			items = new ArrayList<Item>();
		}
		items.add(item);
	}

	public ArrayList<Item> getItems() {
		return this.items;
	}

	public Item getSelectedItem(Point point) {
		if (items == null || items.size() == 0)
			return null;
		// Scans from the end, so when items overlap the most recently added item is returned.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item.isNearPoint(point)) {
				return item;
			}
		}
		return null;
	}

	public boolean deleteItem(Point point) {
		if (items == null || items.size() == 0)
			return false;

		// Also scans from the end, matching getSelectedItem, so it deletes the same item that a
		// selection at this point would return.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item.isNearPoint(point)) {
				L.i("trovato item!!!");
				items.remove(i);
				return true;
			}

		}
		return false;
	}

	// save & load manage

	public boolean savePlan(String saveFileName) {
		// here choose which function to use
		return savePlanAsText(saveFileName);
	}

	/**
	 * Writes into FileManager.SAVEDIR, creating it if needed. Floats print with a decimal point,
	 * so a default plan line starts "2560.0|1600.0|2560.0|1600.0|", and a null title is written as
	 * the text null.
	 */
	public boolean savePlanAsText(String saveFileName) {
		File saveDir = new File(FileManager.SAVEDIR);
		saveDir.mkdirs();

		File planFile = new File(saveDir, saveFileName);
		FileOutputStream fos = null;
		PrintWriter pw = null;
		boolean result = true;
		try {
			fos = new FileOutputStream(planFile);
			pw = new PrintWriter(fos);

			// PLAN INFO
			pw.write(Plan.FILE_SECTION_BEGIN_PLAN + "\n");
			// The order of the fields here must match the order read back in fileParsePlanData.
			pw.write(this.realWorldWidth + "|" + this.realWorldHeight + "|" + this.planWidth + "|" + this.planHeight + "|" + this.realWorldSnap + "|"
					+ this.realWorldWallWidth + "|" + this.snap + "|" + this.wallWidth + "|" + this.planTitle + "\n");
			pw.write(Plan.FILE_SECTION_END_PLAN + "\n");

			// WALLS
			pw.write(Plan.FILE_SECTION_BEGIN_WALLS + "\n");
			// The loader splits each end on ':', so this relies on Point.toString writing "x:y".
			for (int i = 0; i < walls.size(); i++) {
				Wall wall = walls.get(i);
				// salva muro
				pw.write(wall.head.toString() + "|" + wall.tail.toString() + "\n");
			}
			pw.write(Plan.FILE_SECTION_END_WALLS + "\n");

			pw.write(Plan.FILE_SECTION_BEGIN_WALLS_LINKS + "\n");
			// Each link line holds the owning wall's index, the joined wall's index and the join
			// point. joinPoints is indexed in parallel with joinedWalls. For example, wall 0
			// joined to wall 2 writes "0|2|" followed by that join point.
			for (int i = 0; i < walls.size(); i++) {
				Wall wall = walls.get(i);
				for (int j = 0; j < wall.joinedWalls.size(); j++) {
					Wall joinedWall = wall.joinedWalls.get(j);

					int wallPos = -1;
					for (int k = 0; k < walls.size(); k++) {
						Wall jWall = walls.get(k);
						if (jWall.equals(joinedWall)) {
							wallPos = k;
							break;
						}
					}

					if (wallPos == -1) {
						L.e("ERRORE GRAVE NON HA FUNZIONATO LA EQUALS DOVREI ABBANDONARE QUI");
					}

					// salva i link dei muri
					pw.write(i + "|" + wallPos + "|" + wall.joinPoints.get(j).toString() + "\n");

				}
			}
			pw.write(Plan.FILE_SECTION_END_WALLS_LINKS + "\n");

			// ITEMS
			pw.write(Plan.FILE_SECTION_BEGIN_ITEMS + "\n");
			// The field order must match fileParseItemData. The icon is not stored and is rebuilt
			// on load.
			for (int i = 0; i < items.size(); i++) {
				Item item = items.get(i);
				pw.write(item.categoryId + "|" + item.itemId + "|" + item.x + "|" + item.y + "|" + item.width + "|" + item.height + "|" + item.angle + "|"
						+ item.minWidth + "|" + item.minHeight + "|" + (item.linkWall ? "true" : "false") + "|" + (item.linkOnHeight ? "true" : "false") + "|"
						+ (item.validOnWall ? "true" : "false") + "\n");
			}
			pw.write(Plan.FILE_SECTION_END_ITEMS + "\n");

			// END OF FILE
			pw.write(Plan.FILE_SECTION_EOF + "\n");
			// PrintWriter keeps write errors to itself; checkError flushes and reports them.
			result = !pw.checkError();
		} catch (Exception e) {
			result = false;
			L.e("Error during save " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}

				if (fos != null) {
					fos.close();
				}

				// Deletes the partly written file when any step failed, so a broken save does not
				// remain on disk.
				if (!result) {
					planFile.delete();
				}

			} catch (Exception ex) {

				L.e("error while closing streams");
			}
		}
		return result;

	}

	public void loadPlan(String fileName) {
		loadPlanAsText(fileName);
	}

	/**
	 * Uses fileName as a full path, unlike the save, which resolves its name inside SAVEDIR. The
	 * object this is called on is not filled in; callers must call getInstance again to see the
	 * loaded plan. The loop stops on the [EOF] line. If the file ends first, readLine returns null
	 * and the loop condition throws into the outer catch, and the lines read up to then still
	 * become the instance.
	 */
	public void loadPlanAsText(String fileName) {
		File planFile = new File(fileName);
		Plan plan = null;

		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		boolean isParsingPlanData = false;
		boolean isParsingWallData = false;
		boolean isParsingItemData = false;
		boolean isParsingWallLinkData = false;

		String lineRead = "";

		try {
			fis = new FileInputStream(planFile);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			// Built only after the file opens, so if opening fails, plan stays null and the
			// current instance is kept.
			plan = new Plan();
			L.i("inizia la lettura");

			while (!lineRead.equals(Plan.FILE_SECTION_EOF)) {
				lineRead = br.readLine();
				L.i(lineRead);

				// A line that fails to parse is logged and skipped, and the load continues.
				try {
					// Section markers are tested before the data flags, so a marker line is never
					// handed to a parser.
					if (lineRead.equals(Plan.FILE_SECTION_BEGIN_PLAN)) {
						isParsingPlanData = true;
						continue;
					}

					if (lineRead.equals(Plan.FILE_SECTION_END_PLAN)) {
						isParsingPlanData = false;
						continue;
					}

					if (lineRead.equals(Plan.FILE_SECTION_BEGIN_WALLS)) {
						isParsingWallData = true;
						continue;
					}

					if (lineRead.equals(Plan.FILE_SECTION_BEGIN_ITEMS)) {
						isParsingItemData = true;
						continue;
					}

					if (lineRead.equals(Plan.FILE_SECTION_END_WALLS)) {
						isParsingWallData = false;
						continue;
					}

					if (lineRead.equals(Plan.FILE_SECTION_BEGIN_WALLS_LINKS)) {
						isParsingWallLinkData = true;
						continue;
					}

					if (lineRead.equals(Plan.FILE_SECTION_END_WALLS_LINKS)) {
						isParsingWallLinkData = false;
						continue;
					}

					if (lineRead.equals(Plan.FILE_SECTION_END_ITEMS)) {
						isParsingItemData = false;
						continue;
					}

					// Only one section is open at a time in a saved file, so the first raised flag
					// picks the parser.
					if (isParsingPlanData) {
						this.fileParsePlanData(plan, lineRead);
						continue;
					}

					if (isParsingWallData) {
						this.fileParseWallData(plan, lineRead);
						continue;
					}

					if (isParsingWallLinkData) {
						this.fileParseWallLinkData(plan, lineRead);
						continue;
					}

					if (isParsingItemData) {
						this.fileParseItemData(plan, lineRead);
					}

				} catch (Exception ex) {
					L.e("Error during file read on lineRead: #" + lineRead + "# with error: " + ex.getMessage());
				}

			}

		} catch (Exception e) {
			L.e("Error while loading plan " + e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();

				if (isr != null)
					isr.close();

				if (br != null)
					br.close();
			} catch (Exception e) {
				L.e("can't close streams");
			}
		}
		if (plan != null) {
			L.i("Loaded plan is not null: " + plan);
			L.i("Plan contained " + plan.walls.size() + " walls");
			L.i("Plan contained " + plan.items.size() + " items");
		} else {
			L.e("Loaded plan was null");
		}

		// The swap happens only here, after parsing is done, so an interrupted load never leaves
		// the shared instance half filled.
		if (plan != null) {
			instance = plan;
		}

	}

	/**
	 * The constructor's -1 arguments are overwritten by the parsed fields. The icon is then looked
	 * up again from those fields through ItemFactory.
	 */
	private void fileParseItemData(Plan plan, String lineRead) {
		StringTokenizer st = new StringTokenizer(lineRead, "|");
		Item item = new Item(-1, -1);
		item.categoryId = Integer.parseInt(st.nextToken());
		item.itemId = Integer.parseInt(st.nextToken());
		item.x = Float.parseFloat(st.nextToken());
		item.y = Float.parseFloat(st.nextToken());
		item.width = Float.parseFloat(st.nextToken());
		item.height = Float.parseFloat(st.nextToken());
		item.angle = Float.parseFloat(st.nextToken());
		item.minWidth = Float.parseFloat(st.nextToken());
		item.minHeight = Float.parseFloat(st.nextToken());
		item.linkWall = Boolean.parseBoolean(st.nextToken());
		item.linkOnHeight = Boolean.parseBoolean(st.nextToken());
		item.validOnWall = Boolean.parseBoolean(st.nextToken());

		ItemFactory itemFactory = ItemFactory.getInstance();

		item.icon = itemFactory.reloadItemIcon(item);

		plan.items.add(item);
	}

	/**
	 * The wall indexes refer to positions in plan.walls, so this works only after the walls
	 * section has been read. A bad index throws and the line is skipped by the per-line catch.
	 */
	private void fileParseWallLinkData(Plan plan, String lineRead) {
		StringTokenizer st = new StringTokenizer(lineRead, "|");

		int wall1Pos = Integer.parseInt(st.nextToken());
		int wall2Pos = Integer.parseInt(st.nextToken());

		Wall wall1 = plan.walls.get(wall1Pos);
		Wall wall2 = plan.walls.get(wall2Pos);

		StringTokenizer joinTokenizer = new StringTokenizer(st.nextToken(), ":");

		Point point = new Point();
		point.x = Float.parseFloat(joinTokenizer.nextToken());
		point.y = Float.parseFloat(joinTokenizer.nextToken());

		// Only wall1's side is added here. The reverse link arrives on its own line, because the
		// save writes the links of every wall.
		wall1.joinedWalls.add(wall2);

		// Stores the wall's own head or tail object rather than the parsed point, so the join
		// point is the same object as the endpoint. A point that matches neither end falls back to
		// the tail.
		if (wall1.head.isSamePoint(point)) {
			wall1.joinPoints.add(wall1.head);
		} else {
			wall1.joinPoints.add(wall1.tail);
		}

	}

	private void fileParseWallData(Plan plan, String lineRead) {
		StringTokenizer st = new StringTokenizer(lineRead, "|");
		// each end of the wall is stored as "x:y"
		String headString = st.nextToken();
		StringTokenizer stConnCoord = new StringTokenizer(headString, ":");
		Point head = new Point();
		head.x = Float.parseFloat(stConnCoord.nextToken());
		head.y = Float.parseFloat(stConnCoord.nextToken());

		String tailString = st.nextToken();
		stConnCoord = new StringTokenizer(tailString, ":");
		Point tail = new Point();
		tail.x = Float.parseFloat(stConnCoord.nextToken());
		tail.y = Float.parseFloat(stConnCoord.nextToken());

		Wall wall1 = new Wall(head, tail);
		plan.walls.add(wall1);
	}

	/**
	 * A title containing '|' is cut at the first one. An empty title leaves no ninth token, so
	 * nextToken throws after the eight numbers are already set, and the per-line catch logs it.
	 */
	private void fileParsePlanData(Plan plan, String lineRead) {
		StringTokenizer st = new StringTokenizer(lineRead, "|");
		plan.realWorldWidth = Float.parseFloat(st.nextToken());
		plan.realWorldHeight = Float.parseFloat(st.nextToken());
		plan.planWidth = Float.parseFloat(st.nextToken());
		plan.planHeight = Float.parseFloat(st.nextToken());
		plan.realWorldSnap = Float.parseFloat(st.nextToken());
		plan.realWorldWallWidth = Float.parseFloat(st.nextToken());
		plan.snap = Float.parseFloat(st.nextToken());
		plan.wallWidth = Float.parseFloat(st.nextToken());
		plan.planTitle = st.nextToken();
	}

	/**
	 * Clears the walls, items and title but keeps the scale settings.
	 */
	public void setAsANewPlan() {
		walls.clear();
		items.clear();
		this.planTitle = "";
	}
	
	/**
	 * Returns null when no wall has an acceptable vertex near the point. Otherwise it returns the
	 * walls joined at the first such vertex plus that wall, and moves the caller's snapped point
	 * onto the vertex.
	 */
	public ArrayList<Wall> getMovingVerticesWalls(Point snapped) {
		ArrayList<Wall> movingVerticesWalls = null;
		for (int i = 0; i < walls.size(); i++) {
			Wall wall = walls.get(i);
			Point vertexFound = wall.getNearestAcceptableVertex(snapped);
			if (vertexFound != null) {
				// we are moving a vertex of a wall
				movingVerticesWalls = wall.getJoinedWallsOnVertex(vertexFound);

				movingVerticesWalls.add(wall);
				snapped.set(vertexFound);
				break;
			}
		}
		return movingVerticesWalls;
	}
	
	/**
	 * Returns the first acceptable vertex near the point on a wall that is neither moving nor
	 * joined to a moving wall, or null if there is none. movingVerticesWalls must be non-null,
	 * although getMovingVerticesWalls can return null.
	 */
	public Point areThereJoinableWalls(Point snappedRealPoint, ArrayList<Wall> movingVerticesWalls) {
		Point goJoining = null;
		for (int i = 0; i < walls.size(); i++) {
			Wall wall = walls.get(i);
			boolean thisWallIsMoving = false;
			for (int j = 0; j < movingVerticesWalls.size(); j++) {
				Wall movingWall = movingVerticesWalls.get(j);
				if (wall.equals(movingWall)) {
					thisWallIsMoving = true;
					break;
				}
			}

			boolean alreadyJoined = false;
			if (!thisWallIsMoving) {
				for (int j = 0; j < wall.joinedWalls.size(); j++) {
					for (int k = 0; k < movingVerticesWalls.size(); k++) {
						Wall joinedWall = wall.joinedWalls.get(j);
						Wall movingWall = movingVerticesWalls.get(k);
						if (movingWall.equals(joinedWall)) {
							alreadyJoined = true;
							break;
						}
					}

				}
			}

			if (!thisWallIsMoving && !alreadyJoined) {
				goJoining = wall.getNearestAcceptableVertex(snappedRealPoint);
				if (goJoining != null) {
					break;
				}
			}
		}
		return goJoining;
	}
	
	/**
	 * Joins every still wall that has an end at goJoining to every moving wall. It records each
	 * such wall in joinedWallsOnVertexMove so releaseJoinDuringWallMove can undo the joins.
	 */
	public void joinWallsDuringWallMove(Point goJoining, ArrayList<Wall> movingVerticesWalls, ArrayList<Wall> joinedWallsOnVertexMove) {
		for (int i = 0; i < walls.size(); i++) {
			Wall wall = walls.get(i);
			boolean thisWallIsMoving = false;
			for (int j = 0; j < movingVerticesWalls.size(); j++) {
				Wall movingWall = movingVerticesWalls.get(j);
				if (wall.equals(movingWall)) {
					thisWallIsMoving = true;
					break;
				}
			}
			if (!thisWallIsMoving) {
				if (wall.head.isSamePoint(goJoining) || wall.tail.isSamePoint(goJoining)) {
					for (int k = 0; k < movingVerticesWalls.size(); k++) {
						Wall movingWall = movingVerticesWalls.get(k);
						wall.joinWall(movingWall, goJoining);
					}
					joinedWallsOnVertexMove.add(wall);
				}
			}
		}
	}

	public void releaseJoinDuringWallMove(Point joinedVertex, ArrayList<Wall> joinedWallsOnVertexMove) {
		for (int i = 0; i < joinedWallsOnVertexMove.size(); i++) {
			Wall joinedWall = joinedWallsOnVertexMove.get(i);
			joinedWall.removeJoin(joinedVertex);
		}
	}
	
	/**
	 * For each moving wall, moves the end found at the original point, or else the tail. It then
	 * updates the original point, so the next call compares against the new spot. For example,
	 * original (30,60) and snapped (60,60) turn a head at (30,60) into (60,60), and the original
	 * becomes (60,60).
	 */
	public void updateWallVertices(ArrayList<Wall> movingVerticesWalls, Point movingVertexOriginalPoint, Point snappedRealPoint) {
		for (int i = 0; i < movingVerticesWalls.size(); i++) {
			Wall wall = movingVerticesWalls.get(i);
			if (wall.head.isSamePoint(movingVertexOriginalPoint)) {
				wall.head.set(snappedRealPoint);
			} else {
				wall.tail.set(snappedRealPoint);
			}
		}

		movingVertexOriginalPoint.set(snappedRealPoint);
	}
	
	/**
	 * Moves semi-copies rather than the real walls, so the plan is unchanged whatever the answer.
	 * It returns true as soon as one moved copy has the same vertices as any wall in the plan.
	 */
	public boolean overlapTest(ArrayList<Wall> movingVerticesWalls, Point movingVertexOriginalPoint, Point snappedRealPoint) {
		boolean overlap = false;
		for (int i = 0; i < movingVerticesWalls.size(); i++) {
			Wall wall = movingVerticesWalls.get(i);
			Wall wallCopy = wall.getSemiCopy();
			if (wallCopy.head.isSamePoint(movingVertexOriginalPoint)) {
				wallCopy.head.set(snappedRealPoint);
			} else {
				wallCopy.tail.set(snappedRealPoint);
			}

			for (int j = 0; j < walls.size(); j++) {
				Wall tmpWall = walls.get(j);
				if (wallCopy.hasSameVertices(tmpWall)) {
					overlap = true;
					break;
				}
			}

			if (overlap)
				break;
		}
		return overlap;
	}
	
	/**
	 * A ratio of -1 means the current planWidth / realWorldWidth. For example, planWidth 1280 and
	 * realWorldWidth 2560 give ratioOld 0.5 and snap 15. A passed ratio of 1 then gives rUpdate
	 * 0.5, so wall ends and item positions halve. With -1, rUpdate is 1 and positions stay the
	 * same.
	 */
	public void setupSettings(float ratio) {
		
		if (ratio == -1.0F)
			ratio = this.planWidth / this.realWorldWidth;
		
		float ratioOld = this.planWidth / this.realWorldWidth;
		
		this.snap = this.realWorldSnap * ratioOld;
		this.wallWidth = this.realWorldWallWidth * ratioOld;

		float rUpdate = ratioOld / ratio;
		// These are static, so the new sizes apply to every Wall, not only the walls of this plan.
		Wall.WALL_SNAP = this.snap;
		Wall.WALL_WIDTH = this.wallWidth;
		Wall.WALL_IDENTIFY_DISTANCE = Wall.WALL_WIDTH;

		for (int i = 0; i < this.getItems().size(); i++) {
			Item item = this.getItems().get(i);
			float oldItemWidth = item.width / ratio;
			float oldItemHeight = item.height / ratio;
		
			// update dimensions of items
			item.width = oldItemWidth * ratioOld;
			// Items placed on walls take the wall thickness as their height, whatever their stored
			// height.
			item.height = item.validOnWall ? Wall.WALL_WIDTH : oldItemHeight * ratioOld;
			item.x = item.x * rUpdate;
			item.y = item.y * rUpdate;
			item.minHeight = item.minHeight * rUpdate;
			item.minWidth = item.minWidth * rUpdate;

		}
		
		// aggiorna walls
		for (int i = 0; i < this.walls.size(); i++) {
			Wall wall = this.walls.get(i);
			wall.head.mul(rUpdate);
			wall.tail.mul(rUpdate);
		}

		L.i("ratio: " + ratioOld + " snap(px): " + this.snap + " ww(px): " + this.wallWidth);

	}
	
	/**
	 * Picks the nearest wall among those reported near the item. When linkOnHeight is set, the
	 * reach is widened by the item's height. Only the angle changes, and with no near wall the
	 * item is left as it is.
	 */
	public void alignItemWithWalls(Item item)
	{
		Point pointItem = new Point(item.x, item.y);
		float minDistance = Float.MAX_VALUE;
		float tmpDistance;
		Wall nearestWall = null;			
		
		for (Wall wall : walls) {
			if (item.linkOnHeight)
			{
				if (!wall.isWallNear(pointItem, Wall.WALL_WIDTH + item.height))
					continue;
			}
			else
			{
				if (!wall.isWallNear(pointItem))
					continue;
			}
			tmpDistance = wall.getDistanceFromWall(pointItem);
			
			if (tmpDistance < minDistance)
			{
				nearestWall = wall;
				minDistance = tmpDistance;
			}
		}
		
		if (nearestWall != null)
		{
			// compute item orientation
			item.angle = nearestWall.getAngle();
		}
		
	}

	/**
	 * Uses the same nearest-wall search as alignItemWithWalls. It also moves the item onto the
	 * perpendicular foot on that wall and clears invalidLocation. With no near wall, it sets
	 * invalidLocation and leaves the position unchanged.
	 */
	public void manageValidOnWall(Item item) {		
		
		Point pointItem = new Point(item.x, item.y);	
		float minDistance = Float.MAX_VALUE;
		float tmpDistance;
		Wall nearestWall = null;			
		
		for (Wall wall : walls) {
			if (item.linkOnHeight)
			{
				if (!wall.isWallNear(pointItem, Wall.WALL_WIDTH + item.height))
					continue;
			}
			else
			{
				if (!wall.isWallNear(pointItem))
					continue;
			}
			tmpDistance = wall.getDistanceFromWall(pointItem);
			
			if (tmpDistance < minDistance)
			{
				nearestWall = wall;
				minDistance = tmpDistance;
			}
		}

		if (nearestWall != null) {

			// compute item position
			item.angle = nearestWall.getAngle();
			Point tmpPt = nearestWall.getPerpendicularOnWall(pointItem);
			item.x = tmpPt.x;
			item.y = tmpPt.y;
			item.invalidLocation = false;
		} else {
			item.invalidLocation = true;
		}
	}

	
}
