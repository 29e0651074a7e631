/*
 * Lists the plan files of one folder and reports a clicked row as the folder path plus the file
 * name. setPath fills the sorted name list, backs a new adapter with it and registers the view as
 * its own click listener. Clicks therefore reach the OnFileSelectedListener only after setPath has
 * run.
 */
package com.samsung.overmob.ssh.lite.utils.file;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the plan files of a folder, one row per file name, and reports the one clicked.
 */
public class FileListView extends ListView implements AdapterView.OnItemClickListener {
  private String path;
  private ArrayList<String> fileNames = new ArrayList<String>();
  private OnFileSelectedListener fileSelectedListener;

  public FileListView(Context context) {
    super(context);
  }

  public FileListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Lists the files of folder whose names end in FileManager.FILE_EXTENSION, sorted by name.
   */
  public void setPath(String folder) {
    // The stored path gets a trailing slash, so "plans" becomes "plans/" and a listener can append
    // the file name directly.
    path = folder.endsWith("/") ? folder : folder + "/";
    fileNames.clear();
    String[] names = new File(folder).list();
    // File.list gives null for a missing or unreadable folder; the list then stays empty and
    // isEmpty reports true.
    if(names != null) {
      for(String name : names) {
        if(name.endsWith(FileManager.FILE_EXTENSION))
          fileNames.add(name);
      }
    }
    Collections.sort(fileNames);
    setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, fileNames));
    setOnItemClickListener(this);
  }

  public boolean isEmpty() {
    return fileNames.isEmpty();
  }

  public int getListCount() {
    return fileNames.size();
  }

  public void setOnFileSelectedListener(OnFileSelectedListener listener) {
    fileSelectedListener = listener;
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if(fileSelectedListener != null)
      fileSelectedListener.onSelected(path, fileNames.get(position));
  }
}
