/*
 * Callback fired when ListDialog closes after an item is picked, not on cancel or back.
 */
package com.samsung.overmob.ssh.lite.utils.list;

public interface ListDialogListener {
  public void onCloseListDialog();
}
