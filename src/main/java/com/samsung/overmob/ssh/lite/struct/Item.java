package com.samsung.overmob.ssh.lite.struct;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.samsung.overmob.ssh.lite.utils.MathUtils;

import java.io.Serializable;

/**
 * Obiekt reprezentujący przedmiot umieszczony na planie (dodany do listy 
 * obiektów planu). Zawiera wszystkie niezbędne informacje do wyświetlenia,
 * zaznaczenia czy edycji danego obiektu.
 *
 */
public class Item implements Serializable{
  /**
   * Changing this value makes previously serialized items unreadable.
   */
  private static final long serialVersionUID = -2992997278308279981L;
  /**
   * Oznacz wartość brak zaznaczenia uchwytu edycji przedmiotu
   */
  public static final int RESIZE_POSITION_OUT = -1;
  /**
   * Oznaczenie prawego uchwytu edycji rozmiaru obiektu
   */
  public static final int RESIZE_POSITION_RIGHT = 0;
  /**
   * Oznaczenie lewego uchwytu edycji rozmiaru obiektu
   */
  public static final int RESIZE_POSITION_LEFT = 1;
  /**
   * Oznaczenie górnego uchwytu edycji rozmiaru obiektu
   */
  public static final int RESIZE_POSITION_TOP = 2;
  /**
   * Oznaczenie dolnego uchwytu edycji rozmiaru obiektu
   */
  public static final int RESIZE_POSITION_BOTTOM = 3;
  public static final float RESIZE_ICON_SIDE = 48.0f;
  /**
   * Identyfikator kategorii, do której należy dany obiekt.
   */
  public int categoryId;
  /**
   * Identyfikator (unikalny dla kategorii) dodawnego przedmiotu
   */
  public int itemId;
  /**
   * Rzeczywista szerokość przedmiotu wyrażona w pikselach
   */
  public float width;
  /**
   * Rzeczywista wysokość przedmiotu wyrażona w pikselach
   */
  public float height;
  /**
   * Położenie przedmiotu na osi x w pikselach brane za środek przedmiotu.
   * Wartość może być różna od 0.
   */
  public float x;
  /**
   * Położenie przedmiotu na osi y w pikselach brane za środek przedmiotu
   * Wartość może być różna od 0.
   */
  public float y;
  /**
   * Kąt obrotu przedmiotu wzgędem jego środka mierzony w stopniach.
   */
  public float angle = 0;
  /**
   * Minimalna szerokość przedmiotu w pikselach 
   */
  public float minWidth = 20;
  /**
   * Minimalna wysokość przedmiotu w pikselach
   */
  public float minHeight = 20;
  /**
   * Położenia uchwytów edycji rozmiaru, indeksowane stałymi RESIZE_POSITION_*.
   */
  public Point[] resizeAreas = new Point[4];
  /**
   * Indeks aktualnie wybranego uchwytu edycji rozmiaru.
   */
  public int selectedResizeArea;
  /**
   * Położenie uchwytu przeciwległego do wybranego, używane przy zmianie
   * rozmiaru.
   */
  public Point oldOppositeResizePoint = new Point();
  /**
   * Bitmapa aktualnie używana jako ikona przedmiotu przy rysowaniu na płótnie.
   */
  public transient Bitmap icon;
  public boolean linkWall = false;
  public boolean linkOnHeight = false;
  public boolean validOnWall = false;
  public boolean invalidLocation = false;
  
  public Item(int categoryId, int itemId){
    this.categoryId = categoryId;
    this.itemId = itemId;
  }

  /**
   * Tworzy nowy obiekt item na podstawie przekazanego obiektu
   * @param item obiekt wzorcowy
   */
  public Item(Item item) {
    // Position, minimum sizes and invalidLocation are not copied. The handles are built around the
    // origin until x and y are set and rebuildResizeAreas is called again.
    this(item.categoryId, item.itemId);
    this.width = item.width;
    this.height = item.height;
    this.icon = item.icon;
    this.angle = item.angle;
    this.linkWall = item.linkWall;
    this.linkOnHeight = item.linkOnHeight;
    this.validOnWall = item.validOnWall;
    rebuildResizeAreas();
  }

  /**
   * Sprawdza, czy bieżący przedmiot jest w pobliżu podanego punktu.
   * Jeżeli odległość między punktem a osią przedmiotu jest mniejsza,
   * niż WALL_IDENTIFY_DISTANCE, to znaczy, że przedmiot można wybrać,
   * przeciągnąc itp.
   * Punkt powinien posiadać współrzędne rzeczywiste.
   * Oś przedmiotu jest traktowana jako odcinek pionowy, poziomy lub ukośny
   * w zależności od tego, które współrzędne są identyczne u podstawy i jej
   * wierzchołka.
   * 
   * @param point punkt do sprawdzenia
   * @return true - jeśli punkt jest w pobliżu przedmiotu, false - jeśli nie
   */
  public boolean isNearPoint(Point point){
    Point head = new Point();
    Point tail = new Point();
    // head and tail are the ends of the width axis, at ±width/2 from the centre. The angle is in
    // degrees and is negated. Example: width 100 at angle 0 puts head at x+50.
    head.x = ((width/2)*(float)Math.cos(-angle*2*Math.PI/360));
    head.y = ((width/2)*(float)Math.sin(-angle*2*Math.PI/360));
    tail.x = -head.x;
    tail.y = -head.y;
    head.x += x;
    head.y += y;
    tail.x += x;
    tail.y += y;
    
    float dist;
    boolean result = false;
    // The hit tolerance is half the item's height, so the hit zone is the strip the item covers
    // around its axis.
    float WALL_IDENTIFY_DISTANCE = height/2;
    
    Point perpendicularPoint = new Point();
    
    // Exact float comparison. Only an exactly vertical or horizontal axis takes the first two
    // branches.
    if(head.x-tail.x==0){//sciana pionowa
      dist = Math.abs(point.x-head.x);
      perpendicularPoint.x = head.x;
      perpendicularPoint.y = point.y;
      if(isContained(head.y,tail.y,perpendicularPoint.y))
      result = dist < WALL_IDENTIFY_DISTANCE;
    }
    else if(head.y-tail.y==0){//sciana pozioma
      dist = Math.abs(point.y-head.y);
      perpendicularPoint.x = point.x;
      perpendicularPoint.y = head.y;
      if(isContained(head.x,tail.x,perpendicularPoint.x))
      result = dist < WALL_IDENTIFY_DISTANCE;
    }
    else{//sciana ukosna
      // dx and dy are both non-zero here, so the slope a and 1/a are finite.
      float a = (head.y-tail.y)/(head.x-tail.x);
      float b = (head.y - a * head.x);
      
      // perpendicularPoint is the foot of the perpendicular from the point onto the line
      // y = a*x + b.
      perpendicularPoint.x = (point.y+point.x/a-b)/(1/a+a);
      perpendicularPoint.y = -(point.y+point.x/a-b)/(1+a*a)+point.y+point.x/a;
      
      float xc = point.x-perpendicularPoint.x;
      float yc = point.y-perpendicularPoint.y;
      
      dist = (float)Math.sqrt(xc*xc + yc*yc);
      // The foot must lie strictly between the axis ends on both coordinates.
      if(isContained(head.x, tail.x, perpendicularPoint.x) && isContained(head.y, tail.y, perpendicularPoint.y))
        result = dist < WALL_IDENTIFY_DISTANCE;
    }
    return result;
  }

  /**
   * Zwraca prawdę, jeżeli liczba x jest położona ściśle między x1 i x2.
   * Tworzono z myślą o wykorzystaniu w metodzie Item#isNearPoint jako współrzędne
   * położenia ściany i punktu leżącego pomiędzy jej wierzchołek i podstawą. 
   * @param x1 współrzędna lewego skraju
   * @param x2 współrzędna prawego skraju
   * @param x współrzędna do sprawdzenia
   * @return prawda, jeśli x leży ściśle pomiędzy, w przeciwnym razie fałsz
   */
  private boolean isContained(float x1, float x2, float x){
    // The bounds are exclusive, and equal x1 and x2 always give false.
    if(x1<x2){
      return x1<x&&x<x2;
    }
    else{
      return x2<x&&x<x1;
    }
  }

  /**
   * Zwraca pochylenie wektora pomiędzy położeniem przedmiotu oraz przekazanym 
   * punktem (czyli prostej do niego prowadzącej).
   * @param point punkt docelowy, do którego pochylenie ma być liczone 
   */
  public float getAngleWithPoint(Point point) {
    float dx = (x-point.x);
    float dy = (y-point.y);
    // atan folds the result into -90..90 degrees, so opposite directions give the same angle. dx 0
    // gives ±90 and a point at the centre gives NaN. The sign is flipped to match the negated
    // angle used elsewhere.
    return (float) (-Math.atan(dy/dx)*360/(2*Math.PI));
  }

  /**
   * Przebudowuje położenie uchwytów dla edytowanego przedmiotu
   * na podstawie jego położenia, wymiarów i kąta obrotu.
   */
  public void rebuildResizeAreas(){
    Point horHead, horTail, verHead, verTail;
    horHead = new Point();
    horTail = new Point();
    verHead = new Point();
    verTail = new Point();
    
    //wysunięcie ikonki względem przedmiotu
    horHead.x = (width/2*(float)Math.cos(-this.angle*2*Math.PI/360));
    horHead.y = (width/2*(float)Math.sin(-this.angle*2*Math.PI/360));
    horTail.x = -horHead.x;
    horTail.y = -horHead.y;
    horHead.x += x;
    horHead.y += y;
    horTail.x += x;
    horTail.y += y;
    
    // Adding 90 degrees gives the height axis. Example: height 40 at angle 0 gives an offset of
    // (0, -20) for the top handle.
    verHead.x = (height/2*(float)Math.cos(-(this.angle+90)*2*Math.PI/360));
    verHead.y = (height/2*(float)Math.sin(-(this.angle+90)*2*Math.PI/360));
    verTail.x = -verHead.x;
    verTail.y = -verHead.y;
    verHead.x += x;
    verHead.y += y;
    verTail.x += x;
    verTail.y += y;
    
    // Array slots follow the RESIZE_POSITION_* constants. Fresh Point objects replace the old ones
    // on every call.
    this.resizeAreas[RESIZE_POSITION_RIGHT] = horHead;
    this.resizeAreas[RESIZE_POSITION_LEFT] = horTail;
    this.resizeAreas[RESIZE_POSITION_TOP] = verHead;
    this.resizeAreas[RESIZE_POSITION_BOTTOM] = verTail;
    
  }

  /**
   * Zwraca liczbę oznaczającą uchwyt skalowania wybrany przez przekazanie
   * miejsce dotyku.
   * @param touchedRealPosition punkt dotknięcia
   * @param zoomFactor aktualny współczynnik powiększenia
   * @return oznaczenie wybranego obszaru zmiany rozmiaru. Jeśli nie wybrano żadnego
   * to zwracana jest wartość RESIZE_POSITION_OUT.
   * @see Item#RESIZE_POSITION_BOTTOM
   * @see Item#RESIZE_POSITION_TOP
   * @see Item#RESIZE_POSITION_LEFT
   * @see Item#RESIZE_POSITION_RIGHT
   * @see Item#RESIZE_POSITION_OUT
   */
  public int getSelectedResizeArea(Point touchedRealPosition, float zoomFactor) {
    // Requires ItemFactory to be created. The margin is half the vertical icon width in plan
    // units, but never under 20. Example: a 48 px icon gives 24 at zoom 1 and 20 at zoom 2.
    float acceptablePointMargin = Math.max(20,(ItemFactory.getInstance().itemResizeVertical.getWidth()/zoomFactor)/2);
    // When hit boxes overlap, the first index wins, in the order right, left, top, bottom.
    for(int r=0;r<this.resizeAreas.length;r++){
      // Requires rebuildResizeAreas to have run. Until then the array holds nulls.
      RectF rect1 = new RectF(this.resizeAreas[r].x-acceptablePointMargin, this.resizeAreas[r].y-acceptablePointMargin, 
          this.resizeAreas[r].x+acceptablePointMargin, this.resizeAreas[r].y+acceptablePointMargin);
      if(rect1.contains(touchedRealPosition.x,touchedRealPosition.y)){
        return r;
      }
    }
    return RESIZE_POSITION_OUT;
  }

  /**
   * Przeskalowuje obiekt na podstawie aktualnie dotkniętego punktu i miejsca,
   * w które dotknięto.
   * @param touched punkt dotknięcia
   */
  public void resize(Point touched) {
    float newSize;
    // Requires selectedResizeArea and oldOppositeResizePoint to have been set through
    // setOldOppositeResizePoint before dragging.
    boolean vertical = this.selectedResizeArea==RESIZE_POSITION_BOTTOM||this.selectedResizeArea==RESIZE_POSITION_TOP; 
    
    // The opposite handle stays fixed. The new size is the touch's distance from it.
    newSize = MathUtils.getDistanceBetweenPoints(touched, this.oldOppositeResizePoint);
    Point newPoint;
    if(vertical){
      newSize = Math.max(newSize,this.minHeight);
      // If the touch is closer to the fixed handle than to the dragged handle, the item collapses
      // to its minimum size.
      if(MathUtils.getDistanceBetweenPoints(touched,this.oldOppositeResizePoint)<MathUtils.getDistanceBetweenPoints(touched,this.resizeAreas[this.selectedResizeArea]))
      {
        newSize = this.minHeight;
      }
      this.height = newSize;
      if(this.selectedResizeArea==RESIZE_POSITION_TOP){
        // Places the dragged end newSize away from the fixed handle along the axis. At angle 0,
        // TOP gives y = fixed y - newSize.
        newPoint = new Point((float) (this.oldOppositeResizePoint.x - newSize*Math.sin(this.angle*2*Math.PI/360)),
            (float) (this.oldOppositeResizePoint.y - newSize*Math.cos(this.angle*2*Math.PI/360)));
        }
        else{
          newPoint = new Point((float) (this.oldOppositeResizePoint.x + newSize*Math.sin(this.angle*2*Math.PI/360)),
              (float) (this.oldOppositeResizePoint.y + newSize*Math.cos(this.angle*2*Math.PI/360)));
        }
      }
      else{
        newSize = Math.max(newSize,this.minWidth);
        if(MathUtils.getDistanceBetweenPoints(touched,this.oldOppositeResizePoint)<MathUtils.getDistanceBetweenPoints(touched,this.resizeAreas[this.selectedResizeArea]))
        {
          newSize = this.minWidth;
        }
        this.width = newSize;
        if(this.selectedResizeArea==RESIZE_POSITION_RIGHT){
          newPoint = new Point((float) ((newSize)*Math.cos(this.angle*2*Math.PI/360)+this.oldOppositeResizePoint.x),
              (float) (-(newSize)*Math.sin(this.angle*2*Math.PI/360)+this.oldOppositeResizePoint.y));
        }
        else{
          newPoint = new Point((float) (this.oldOppositeResizePoint.x - newSize*Math.cos(this.angle*2*Math.PI/360)),
              (float) (this.oldOppositeResizePoint.y + newSize*Math.sin(this.angle*2*Math.PI/360)));
        }
      }
      // The centre is the midpoint of the fixed handle and the new end. Example: fixed y 100 with
      // new end y 40 gives y 70.
      this.x = (newPoint.x+this.oldOppositeResizePoint.x)/2;
      this.y = (newPoint.y+this.oldOppositeResizePoint.y)/2;
  }

  /*
   * Zapamiętuje współrzędne uchwytu powiązanego z aktualnie naciskanym.
   */
  public void setOldOppositeResizePoint() {
    // Any other value, such as RESIZE_POSITION_OUT, leaves the stored point unchanged.
    switch(this.selectedResizeArea){
      case Item.RESIZE_POSITION_TOP:
        this.oldOppositeResizePoint.set(this.resizeAreas[Item.RESIZE_POSITION_BOTTOM]);
        break;
      case Item.RESIZE_POSITION_BOTTOM:
        this.oldOppositeResizePoint.set(this.resizeAreas[Item.RESIZE_POSITION_TOP]);
        break;
      case Item.RESIZE_POSITION_RIGHT:
        this.oldOppositeResizePoint.set(this.resizeAreas[Item.RESIZE_POSITION_LEFT]);
        break;
      case Item.RESIZE_POSITION_LEFT:
        this.oldOppositeResizePoint.set(this.resizeAreas[Item.RESIZE_POSITION_RIGHT]);
        break;
    }
  }
}
