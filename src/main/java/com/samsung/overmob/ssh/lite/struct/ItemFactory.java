package com.samsung.overmob.ssh.lite.struct;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.utils.L;
import com.samsung.overmob.ssh.lite.utils.list.ListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Klasa umożliwia tworzenie obiektów na podstawie konfiguracji umieszczonej
 * w pliku xml w katalogu <code>res/xml</code>.
 * 
 * Przykładowa deklaracja obiektu w pliku konfiguracyjnym:<br />
 * <code>
 * &lt;category id="y" title="Nazwa kategorii" /&gt;<br />
 * &lt;item id="x" width="10" height="20" link="..." linkDistance="..."
 * validOnWall="..." &gt;title&lt;/item&gt;
 * </code>
 * <p>
 * Przedmioty należą do ostatnio odczytanej kategorii.
 * </p>
 */
public class ItemFactory {
  
  private static ItemFactory instance;
  private Resources resources;
  
  /**
   * Resources are used only on the first call. Later calls return the existing instance and ignore
   * the argument.
   */
  public static ItemFactory getInstance(Resources resources){
    if(ItemFactory.instance == null){
      ItemFactory.instance = new ItemFactory(resources);
    }
    return ItemFactory.instance;
  }
  /**
   * After release, the next getInstance(Resources) decodes the bitmaps and reads the XML again.
   */
  public static void release(){
    ItemFactory.instance = null;
  }
  
  /**
   * Returns null before the first getInstance(Resources) call and after release.
   */
  public static ItemFactory getInstance(){
    return instance;
  }
  
  private ItemFactory(Resources resources){
    this.resources = resources;
    this.itemResizeHorizontal = BitmapFactory.decodeResource(resources, R.drawable.resize_hor_48);
    this.itemResizeVertical = BitmapFactory.decodeResource(resources, R.drawable.resize_ver_48);
    this.itemRotate = BitmapFactory.decodeResource(resources, R.drawable.rotate);
    
    // Both containers must exist before readXml, which fills them.
    itemInfos = new Hashtable<String, ItemInfo>();
    categoryInfos = new ArrayList<ItemInfo>();
    
    readXml();
  }
  
  public Bitmap itemResizeHorizontal;
  public Bitmap itemResizeVertical;
  public Bitmap itemRotate;
  
  private Hashtable<String, ItemInfo> itemInfos;
  private ArrayList<ItemInfo> categoryInfos;

  /**
   * Tworzy nowy obiekt typu item na podstawie przekazanych informacji. Informacje
   * te powinny być uzyskane z menu.
   * 
   * @param categoryId identyfikator kategorii
   * @param itemId identyfikator obiektu
   * @return obiekt nowej instancji modelu przedmiotu
   */
  public Item getItem(int categoryId, int itemId){
    // The key is "category_item", for example "3_7". An unknown pair gives null, and the next line
    // then throws NullPointerException.
    ItemInfo info = itemInfos.get(categoryId+"_"+itemId);
    L.i("validOnWall: "+info.validOnWall);
    // Converts configured sizes to plan pixels. Example: planWidth 2560 and realWorldWidth 1280
    // give multiplier 2, so width 60 becomes 120.
    float multiplier = Plan.getInstance().planWidth/Plan.getInstance().realWorldWidth;
    Item item = new Item(categoryId, itemId);
    item.width = info.width*multiplier;
    // Items valid on a wall take the wall thickness instead of their configured height.
    item.height = info.validOnWall?Wall.WALL_WIDTH:info.height*multiplier;
    item.linkWall = info.linkWall;
    item.linkOnHeight = info.linkOnHeight;
    item.validOnWall = info.validOnWall;
    // The icon is the drawable named item_<category>_<item> in this package.
    item.icon = BitmapFactory.decodeResource(resources, resources.getIdentifier("item_"+categoryId+"_"+itemId, "drawable", "com.samsung.overmob.ssh.lite"));
    item.rebuildResizeAreas();
    return item;
  }
  
  private static final String XML_TAG_CATEGORY = "category";
  private static final String XML_TAG_ITEM = "item";
  
  /**
   * Metoda odczytuje centralny plik konfiguracyjny i tworzy na podstawie
   * zawartych w nim informacji obiekty ItemInfo.
   */
  private void readXml(){
    XmlResourceParser xpp = null;
    try{
      // Stays -1 until the first category tag, so items declared before any category are stored
      // under category -1.
      int currentCategory = -1;
      
      xpp = resources.getXml(R.xml.data);
      int eventType = xpp.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT) {
        switch(eventType){
          case XmlPullParser.START_DOCUMENT:
            L.i("xml start document");
          break;
          case XmlPullParser.START_TAG:{
            L.i("xml start tag");
            boolean isCategory = xpp.getName().equals(XML_TAG_CATEGORY);
            boolean isItem = xpp.getName().equals(XML_TAG_ITEM);
            if(isCategory){
              currentCategory = parseCategory(xpp);
            }
            if(isItem){
              parseItem(xpp, currentCategory);
            }
          }
          break;
          case XmlPullParser.END_TAG:
            L.i("xml end tag");
          break;
        
        }
        
        // Any exception ends reading at that point. It is only logged, and entries read so far are
        // kept.
        eventType = xpp.next();
      }
    }
    catch(Exception e){
      L.e("error: " + e.getMessage());
    }
    finally{
      if(xpp != null) xpp.close();
    }
  }

  /**
   * Dodaje nową kategorię do listy. Podczas tworzenia obiektu wyciągane
   * są informacje z xml i dodawane do listy kategorii.
   * @param xpp parser odczytujący plik 
   * @return id kategorii, do której umieścić przedmioty
   */
  private int parseCategory(XmlPullParser xpp) {
    // A missing or non-numeric id throws NumberFormatException, which stops the whole read in
    // readXml.
    int id = Integer.parseInt(xpp.getAttributeValue(null, "id"));
    String title = xpp.getAttributeValue(null, "title");
    ItemInfo categoryItem = new ItemInfo();
    categoryItem.categoryId = id;
    categoryItem.title = title;
    categoryItem.type = ListItem.Type.CATEGORY;
    categoryInfos.add(categoryItem);
    return id;
  }

  /**
   * Dodaje nowy przedmiot do listy przedmiotów. Podczas tworzenia obiektu
   * wyciągane są informacje z xml i dodawane do listy przedmiotów.
   * 
   * @param xpp parser obsługujący plik konfiguracyjny aplikacji
   * @param categoryId aktualny identyfikator kategorii, do której należy
   * dodawany przedmiot
   * 
   * @throws XmlPullParserException jeśli wystąpi błąd formatowania obiektu
   * @throws IOException w przypadku błędów odczytu pliku
   */
  private void parseItem(XmlPullParser xpp, int categoryId)
      throws XmlPullParserException, IOException {
    int id = Integer.parseInt(xpp.getAttributeValue(null, "id"));
    int width = Integer.parseInt(xpp.getAttributeValue(null, "width"));
    int height = Integer.parseInt(xpp.getAttributeValue(null, "height"));
    String link = xpp.getAttributeValue(null, "link");
    String linkOnHeightStr = xpp.getAttributeValue(null, "linkDistance");
    String validOnWallStr = xpp.getAttributeValue(null, "validOnWall");
    // Advances to the element's content. The title is expected as text directly inside the item
    // tag.
    xpp.next();
    String title = xpp.getText();
    ItemInfo item = new ItemInfo();
    item.categoryId = categoryId;
    item.itemId = id;
    item.width = width;
    item.height = height;
    item.title = title;
    item.type = ListItem.Type.ITEM;
    // Each flag is true whenever the attribute is present and non-empty. The value is ignored, so
    // "false" also counts as true.
    item.linkWall = link!=null&&!link.equals("");
    item.linkOnHeight = linkOnHeightStr!=null&&!linkOnHeightStr.equals("");
    item.validOnWall = validOnWallStr!=null&&!validOnWallStr.equals("");
    // A repeated category and id pair replaces the earlier entry.
    itemInfos.put(categoryId + "_" + id, item);
  }
  
  /**
   * Zwraca wszystkie kategorie, czyniąc z nich obiekty type Listitem i umieszcając
   * je w tablicy.
   * 
   * @return tablica obiektów kategorii
   */
  public ListItem[] getCategoriesList(){
    ListItem[] categories= new ListItem[categoryInfos.size()];
    for(int i=0;i<categoryInfos.size();i++){
      ItemInfo item = categoryInfos.get(i);
      // The icon is the drawable named list_category_<id>. Items are passed as -1 for categories.
      ListItem listItem = new ListItem(item.title, resources.getIdentifier("list_category_"+item.categoryId, "drawable", "com.samsung.overmob.ssh.lite"), ListItem.Type.CATEGORY, item.categoryId, -1);
      categories[i] = listItem;
    }
    return categories;
  }
  
  public ListItem[] getItemListForCategory(int categoryId){
    ArrayList<ItemInfo> categoryItems = new ArrayList<ItemInfo>();
    // Hashtable order is arbitrary, hence the sort below. The trailing "_" keeps category 1 from
    // matching keys of category 11.
    Enumeration<String> keys = itemInfos.keys();
    while(keys.hasMoreElements()){
      String key = keys.nextElement();
      if(key.startsWith(categoryId+"_")){
        categoryItems.add(itemInfos.get(key));
      }
    }
    Collections.sort(categoryItems, new Comparator<ItemInfo>() {
      @Override
      public int compare(ItemInfo lhs, ItemInfo rhs) {
        // Sorts ascending by itemId.
        return (lhs.itemId<rhs.itemId)?-1:(lhs.itemId==rhs.itemId)?0:1;
      }
    });
    
    ListItem[] list = new ListItem[categoryItems.size()];
    
    for(int i=0;i<categoryItems.size();i++){
      ItemInfo item = categoryItems.get(i);
      ListItem listItem = new ListItem(item.title, resources.getIdentifier("list_item_"+item.categoryId+"_"+item.itemId, "drawable", "com.samsung.overmob.ssh.lite"), ListItem.Type.ITEM, categoryId, item.itemId);
      list[i] = listItem;
    }
    
    return list;
  }
  /**
   * Decodes the same drawable as getItem. It is used when the icon needs to be loaded again, since
   * the icon field is transient.
   */
  public Bitmap reloadItemIcon(Item item) {
    return BitmapFactory.decodeResource(resources, resources.getIdentifier("item_"+item.categoryId+"_"+item.itemId, "drawable", "com.samsung.overmob.ssh.lite"));
  }
}
