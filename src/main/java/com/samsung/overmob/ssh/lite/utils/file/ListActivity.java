/*
 * Lists the plan files in the save directory and shows a line with the file count. It returns the
 * chosen file's path and name to the caller as a RESULT_OK result.
 */
package com.samsung.overmob.ssh.lite.utils.file;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.samsung.overmob.ssh.lite.R;

public class ListActivity extends Activity {

  /**
   * Reuses the launching intent as the result, adds the path and name under FileManager's tags,
   * then closes the activity.
   */
  private OnFileSelectedListener mFileSelectedListener = new OnFileSelectedListener() {
    public void onSelected(String filePath, String fileName) {
      Intent intent = getIntent();
      intent.putExtra(FileManager.FILE_PATH_TAG, filePath);
      intent.putExtra(FileManager.FILE_NAME_TAG, fileName);
      setResult(RESULT_OK, intent);
      finish();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.example1_list);

    FileListView fListView = (FileListView) findViewById(R.id.fileListView);
    fListView.setPath(FileManager.SAVEDIR);
    fListView.setOnFileSelectedListener(mFileSelectedListener);

    TextView statusTextView = (TextView) findViewById(R.id.statusTitle);
    String status;
    // With 0 files the not-found text is shown, with 1 the singular text, and with 5 it shows "5 "
    // followed by the found_files text.
    if(fListView.isEmpty()) {
      status = getString(R.string.file_not_found);
    } else {
      if( fListView.getListCount()==1 ) {
        status = getString(R.string.found_1);
      } else {
        status = fListView.getListCount() + " " + getString(R.string.found_files);
      }
    }
    statusTextView.setText(status);
    fListView.setFocusable(true);
    fListView.setFocusableInTouchMode(true);
  }
}
