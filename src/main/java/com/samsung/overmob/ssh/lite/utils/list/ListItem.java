/*
 * Row data for ListDialog: a label, an icon resource and whether the row is a category or an item,
 * together with its ids. The static helpers fetch the category and item arrays from the
 * ItemFactory singleton.
 */
package com.samsung.overmob.ssh.lite.utils.list;

import com.samsung.overmob.ssh.lite.struct.ItemFactory;

public class ListItem {
  public static enum Type {
    ITEM, CATEGORY
  }

  public String label;
  public int icon;
  public Type type;

  /**
   * ListDialog reads itemId on item taps and categoryId on category taps.
   */
  public int itemId;
  public int categoryId;

  // constructor for item
  public ListItem(String label, int icon, Type type, int categoryId, int itemId) {
    this.label = label;
    this.icon = icon;
    this.type = type;
    this.categoryId = categoryId;
    this.itemId = itemId;
  }

  public static ListItem[] getCategories() {
    return ItemFactory.getInstance().getCategoriesList();
  }

  /**
   * Gives the rows for one category id, as passed in from ListDialog.selectedCategoryId.
   */
  public static ListItem[] getItemsForCategory(int categoryId) {
    return ItemFactory.getInstance().getItemListForCategory(categoryId);
  }
}
