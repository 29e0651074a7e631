/*
 * Callback that receives the path and name of a chosen file.
 */
package com.samsung.overmob.ssh.lite.utils.file;

public interface OnFileSelectedListener {
  public void onSelected(String filePath, String fileName);
}
