/*
 * Shows a dialog that asks for a file name and saves the shared Plan under it, and loads a Plan
 * from a given file name. One instance, created on first use, serves as the click listener for the
 * dialog's save button. savePlan must run before onClick, because onClick reads the dialog and
 * text field that savePlan stores in fields.
 */
package com.samsung.overmob.ssh.lite.utils.file;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.utils.L;

public class FileManager implements View.OnClickListener {
  /**
   * ListActivity lists saved plans from this directory.
   */
  public static final String SAVEDIR = "/mnt/sdcard/sweethome";
  public static final String FILE_EXTENSION = ".ssh";
  public static final String FILE_NAME_TAG =  "name";
  public static final String FILE_PATH_TAG = "path";
  
  /**
   * Created on the first call to getInstance and reused after that.
   */
  private static FileManager instance = null;
  private Dialog dialog;
  private EditText fileNameText;
  
  public static FileManager getInstance() {
      if(instance == null) {
          instance = new FileManager();
      }
      return instance;
  }

  private FileManager() {

  }
  
  public void savePlan(Context ctx) {
    final Plan plan = Plan.getInstance();
    
    // Each call builds a new dialog and replaces the stored one, so onClick always works on the
    // most recently shown dialog.
    dialog = new Dialog(ctx);
    dialog.setContentView(R.layout.save_file_dialog);
    dialog.setTitle(ctx.getResources().getString(R.string.save_document));
    dialog.setCancelable(true);
    
    fileNameText = (EditText)dialog.findViewById(R.id.filename);
    fileNameText.setText(plan.planTitle);
    // A null or empty title selects the whole field, and an existing title puts the cursor after
    // its last character so the name can be extended.
    if(plan.planTitle==null || plan.planTitle.equals(""))
      fileNameText.setSelection(0, fileNameText.getText().length());
    else
      fileNameText.setSelection(fileNameText.getText().length());
    // The keyboard is forced visible whenever the field gains focus, and the requestFocus call
    // below triggers this.
    fileNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          public void onFocusChange(View v, boolean hasFocus) {
              if(hasFocus)
                  dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
          }
      });
    fileNameText.requestFocus();

    Button button = (Button)dialog.findViewById(R.id.saveFile);
    button.setOnClickListener(this);
    
    dialog.show();
  }
  
  public void loadPlan(String fileName) {
    L.d("LOADING "+fileName);
    // The file name is passed to Plan unchanged, with no directory or extension added here.
    Plan.getInstance().loadPlan(fileName);
    Plan.getInstance().setupSettings(-1.0F);
  }

  public void onClick(final View v) {
    Plan plan = Plan.getInstance();
    String textFileName = fileNameText.getText().toString();
    // Only letters, digits and underscores pass, and the + needs at least one character. For
    // example, "my plan" fails on the space, while "plan_1" passes and is saved as "plan_1.ssh".
    if(textFileName!=null && !textFileName.equals("") && textFileName.matches("[a-zA-Z0-9_]+")) {
      
      // The title is set before the save is tried, so it stays changed even if the save fails.
      plan.planTitle = textFileName;
      if(plan.savePlan(textFileName+FILE_EXTENSION)) {
        // The dialog closes only on success, and on failure it stays open so the user can retry.
        dialog.cancel();
        L.d("Saved "+textFileName);
        String message = v.getResources().getString(R.string.fileSaved);
        Toast toast = Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
      }
      else {
        L.e("Error Saving "+textFileName);
        String message = v.getResources().getString(R.string.fileNotSaved);
        Toast toast = Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
      }
    }
    else {
      String message = v.getResources().getString(R.string.compileFileName);
      Toast toast = Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT);
      toast.show();
    }
  };
}
