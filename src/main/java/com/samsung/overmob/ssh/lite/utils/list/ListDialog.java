/*
 * Two-level picker in one list view: it shows categories first, and tapping one records its id and
 * refills the list with that category's items. Tapping an item records its id, calls the listener
 * and hides the dialog. Back at item level resets the category and returns to categories, while
 * back at category level or the cancel button only hides it. Callers read the public selected ids
 * after onCloseListDialog.
 */
package com.samsung.overmob.ssh.lite.utils.list;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.utils.list.ListItem.Type;

public class ListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
  // -1 means nothing selected
  public int selectedCategoryId = -1;
  public int selectedItemId = -1;

  private ListView listView;
  private LinearLayout listComponent;
  private Button cancelListButton;

  private ListDialogListener listDialogListener;

  public Type type;
  private Context context;

  public ListDialog(Context context, ListDialogListener listDialogListener) {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.context = context;
    init(listDialogListener);
  }

  /**
   * At ITEM level the list comes from selectedCategoryId, so a category must be chosen first or -1
   * is passed to the lookup.
   */
  public void showListDialog(Type type) {
    this.type = type;
    ListItemArrayAdapter adapter;
    if(type == Type.CATEGORY) {
      adapter = new ListItemArrayAdapter(getContext(),
                                      ListItem.getCategories());
    } else {
      adapter = new ListItemArrayAdapter(getContext(),
                                      ListItem.getItemsForCategory(selectedCategoryId));
    }
    listView.setAdapter(adapter);
    show();
  }

  /**
   * Called from the constructor, so the views and their listeners exist before showListDialog can
   * run.
   */
  private void init(ListDialogListener listDialogListener) {
    this.listDialogListener = listDialogListener;
    setContentView(R.layout.list_dialog);
    listView = (ListView) findViewById(R.id.listView);
    listView.setOnItemClickListener(this);
    cancelListButton = (Button) findViewById(R.id.cancelListButton);
    cancelListButton.setOnClickListener(this);
    listComponent = (LinearLayout) findViewById(R.id.listComponent);
    listComponent.setFocusable(true);
    listComponent.setFocusableInTouchMode(true);
  }

  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    final ListItem selectedItem = (ListItem) listView.getItemAtPosition(position);
    // A category tap keeps the dialog open and only swaps the list contents.
    if(selectedItem.type == Type.CATEGORY) {
      selectedCategoryId = selectedItem.categoryId;
      showListDialog(Type.ITEM);
    } else {
      selectedItemId = selectedItem.itemId;
      // selectedItemId is set before the listener runs, so the listener can read it.
      listDialogListener.onCloseListDialog();
      hide();
    }
  }
  
  @Override
  public void onClick(View view) {
      // Cancel hides without resetting the ids, so the last selection stays in the fields.
      hide();
  }
  
  @Override
  public void onBackPressed() {
    if(type == Type.ITEM) {
      selectedCategoryId = -1;
      showListDialog(Type.CATEGORY);
    }
    else
      hide();
  }
}
