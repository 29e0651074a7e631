package com.samsung.overmob.ssh.lite.struct;

import com.samsung.overmob.ssh.lite.utils.list.ListItem;

/**
 * Obiekt ItemInfo służy do przechowywania metadanych dodawnego obiektu.
 * Zawiera informacje umożliwiające małą konfigurację domyślą obiektu po 
 * dodaniu go do planu (np. rozmiar, parametry wiązania).
 */
public class ItemInfo {
  public int categoryId;
  public int itemId;
  /**
   * Sizes are in configuration units from the XML. ItemFactory.getItem scales them into plan
   * pixels.
   */
  public int width;
  public int height;
  public String title;
  public boolean linkWall = false;
  /**
   * CATEGORY entries use only categoryId and title.
   */
  public ListItem.Type type;
  public boolean linkOnHeight = false;
  public boolean validOnWall = false;

  public ItemInfo(){}
  
  public ItemInfo(int width, int height){
    this.width = width;
    this.height = height;
  }
}
