package com.samsung.overmob.ssh.lite.struct;

import com.samsung.overmob.ssh.lite.core.Plan;

/**
 * Stwarza obiekt kamery, obejmujący widoczny obszar planu, na podstawie
 * aktualnego współczynnika powiększenia i przesunięć widoku.
 * Dzięki temu obiektowi można przeliczać punkty ekranowe na punkty rzeczywiste a także
 * łatwo sprawdzić, które fragmenty planu mają być rysowane na ekranie.
 */
public class Camera {
  /**
   * Maksymalne oddalenie widoku - kontroluje przy zoomOut wartość zoomFactor obiektu.
   */
  public static final float MINIMUM_ZOOM_FACTOR = 0.5f;
  /**
   * Wartość zmiany przy przybliżaniu lub oddalaniu widoku.
   */
  private static final float ZOOM_CHANGE_FACTOR = 0.25f;
  /**
   * Rzeczywista szerokość planu
   */
  private float planWidth;
  /**
   * Rzeczywista wysokość planu
   */
  private float planHeight;
  /**
   * Szerokość widoku na ekranie
   */
  public float screenWidth;
  /**
   * Wysokość widoku na ekranie
   */
  public float screenHeight;
  /**
   * Współczynnik powiększenia. Domyślnie ustawiony na 1.
   */
  public float zoomFactor = 1;
  /**
   * Odległość przesunięcia widoku od góry planu.
   */
  public float top = 0;
  /**
   * Odległość przesunięcia widoku od lewej krawędzi planu.
   */
  public float left = 0;
  /**
   * Środek widocznego obszaru planu we współrzędnych rzeczywistych
   */
  public Point center = new Point();
  /**
   * Rzeczywista szerokość widocznego fragmentu planu
   */
  public float viewportWidth;
  /**
   * Rzeczywista wysokość widocznego fragmentu planu 
   */
  public float viewportHeight;
  
  /**
   * Kierunki przesunięcia planu podczas przeciągania
   */
  public enum PanDirection{LEFT, RIGHT, UP, DOWN};
  
  /**
   * Tworzy nowy obiekt kamery.
   * @param planWidth rzeczywista szerokość planu
   * @param planHeight rzeczywista wysokość planu
   * @param screenWidth szerokość fragmentu planu na ekranie
   * @param screenHeight wysokość fragmentu planu na ekranie
   */
  public Camera(float planWidth, float planHeight, float screenWidth, float screenHeight){
    this.planWidth = planWidth;
    this.planHeight = planHeight;
    this.screenWidth = screenWidth;
    this.screenHeight = screenHeight;
    // All four dimensions must be set before recalculating, because the viewport size is derived
    // from the screen size.
    recalculateCamera();
  }
  
  /**
   * Przelicza wszystkie parametry kamery.
   */
  private void recalculateCamera(){
    // The viewport size must be computed first, because the centre uses half the viewport size.
    recalculateViewportSize();
    recalculateCenter();
  }
  
  /**
   * Przelicza parametry kamery opisujące środek widocznego obszaru planu.
   */
  private void recalculateCenter(){
    // Example: left 100 and viewportWidth 400 give center.x 300.
    center.set(left+viewportWidth/2, top+viewportHeight/2);
  }
  
  /**
   * Przelicza parametry kamery opisujące widoczny fragment planu (po uzwględnieniu
   * skali).
   */
  private void recalculateViewportSize(){
    // Example: screenWidth 800 at zoomFactor 2 shows 400 real units of the plan.
    viewportWidth = screenWidth/zoomFactor;
    viewportHeight = screenHeight/zoomFactor;
  }
  
  /**
   * Zmienia skalowanie widoku, zachowując aktualny środek widocznego obszaru.
   * @param in true to przybliżenie widoku, false to oddalenie
   */
  public void changeZoomFactor(boolean in){
    // The zoom moves in steps of 0.25. It is floored at 0.5 and has no upper limit. Example: 1
    // becomes 1.25 when zooming in.
    zoomFactor += (in?1:-1)*ZOOM_CHANGE_FACTOR;
    if(zoomFactor<MINIMUM_ZOOM_FACTOR){
      zoomFactor = MINIMUM_ZOOM_FACTOR;
    }
    // The viewport is resized first, and left and top are then placed around the old centre, so
    // zooming keeps the same point in the middle.
    recalculateViewportSize();
    left = center.x - viewportWidth/2;
    top = center.y - viewportHeight/2;
    safeOffsetCheck();
  }
  
  /**
   * Sprawdza, czy widok nie wychodzi poza granice planu.
   */
  private void safeOffsetCheck(){
    // The far-edge clamps run after the zero clamps. If the viewport is larger than the plan, left
    // ends at planWidth - viewportWidth, which is below zero.
    boolean recalculate = false;
    if(left<0){
      left = 0;
      recalculate = true;
    }
    if(left+viewportWidth>planWidth){
      left = planWidth-viewportWidth;
      recalculate = true;
    }
    if(top<0){
      top = 0;
      recalculate = true;
    }
    if(top+viewportHeight>planHeight){
      top = planHeight-viewportHeight;
      recalculate = true;
    }
    // The centre is refreshed only if a clamp moved the view.
    if(recalculate){
      recalculateCenter();
    }
  }
  
  /**
   * Przelicza współrzędne punktu z pozycji na ekranie na rzeczywistą pozycję
   * na planie.
   * @param point współrzędne punktu na ekranie.
   * @return rzeczywiste współrzędne punktu na planie.
   */
  public Point getRealPoint(Point point){
    Point rp = new Point();
    // Example: screen x 400 of 800, viewportWidth 400 and left 100 give real x 300.
    rp.x = (point.x/screenWidth)*viewportWidth+left;
    rp.y = (point.y/screenHeight)*viewportHeight+top;
    return rp;
  }
  
  /**
   * Zwraca aktualnie obowiązująca wartość przyciągania przedmiotów do ściany
   * dla aktualnej skali.
   * @return wartość przyciągania dla aktualnej skali.
   */
  public float getSnapScaled(){
    // The snap distance grows with the zoom: WALL_SNAP at zoom 1, and twice that at zoom 2.
    return Wall.WALL_SNAP*zoomFactor;
  }
  
  /**
   * Przesuwa widok docelowo o przekazaną wartość.
   * @param dx docelowe przesunięcie pioziome
   * @param dy docelowe przesunięcie pionowe
   */
  public void move(float dx, float dy){
    // dx and dy are in screen pixels. Dividing by the zoom turns them into plan units, so dx 100
    // at zoom 2 moves the view by 50.
    left += dx/zoomFactor;
    top += dy/zoomFactor;
    recalculateCenter();
    safeOffsetCheck();
  }
  
  public float getScreenWidth(){
    return screenWidth;
  }
  
  public float getScreenHeight(){
    return screenHeight;
  }
  
  /**
   * Na podstawie rzeczywistej pozycji kursora oblicza najbliższy punkt
   * przyciągnięcia i zwraca go jako rzeczywiste współrzędne.
   * 
   * @param unsnappedRealPoint rzeczywiste współrzędne punktu nieprzyciągniętego
   * @return rzeczywiste współrzędne punktu przyciągniętego
   */
  public Point getSnappedRealPoint(Point unsnappedRealPoint){
    Plan plan = Plan.getInstance();
    // The int cast truncates toward zero. Example: snap 10 and x 17 give 10 here.
    float x = ((int)(unsnappedRealPoint.x/plan.snap))*plan.snap;
    float y = ((int)(unsnappedRealPoint.y/plan.snap))*plan.snap;
    
    // The half-snap check rounds to the nearer grid line, with ties going up. The remainder 7 is
    // at least 5, so x becomes 20.
    if(unsnappedRealPoint.x-x>=plan.snap/2){
      x += plan.snap;
    }
    if(unsnappedRealPoint.y-y>=plan.snap/2){
      y += plan.snap;
    }
    return new Point(x,y);
  }
  
}
