/*
 * Runs the main screen of a floor-plan editor. Toolbar taps are routed to a PlanView: each sets
 * its operation mode, redraws it and marks one mode button as selected. The first use of each
 * action shows a hint toast once, remembered through boolean flags that onCreate reads from, and
 * showAction writes to, this package's shared preferences. Plans are saved through FileManager,
 * loaded once a file list activity returns directory and name extras to onActivityResult, and
 * exported as JPEG files, with a watermarked copy offered for sharing. A handle button slides both
 * toolbars out or back in, and the animation callbacks show or hide their containers; in lite mode
 * a banner ad follows the activity lifecycle.
 */
package com.samsung.overmob.ssh.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.samsung.overmob.ssh.lite.core.Plan;
import com.samsung.overmob.ssh.lite.core.PlanView;
import com.samsung.overmob.ssh.lite.struct.ItemFactory;
import com.samsung.overmob.ssh.lite.utils.HelpActivity;
import com.samsung.overmob.ssh.lite.utils.L;
import com.samsung.overmob.ssh.lite.utils.SettingsDialog;
import com.samsung.overmob.ssh.lite.utils.TextUtil;
import com.samsung.overmob.ssh.lite.utils.file.FileManager;
import com.samsung.overmob.ssh.lite.utils.file.ListActivity;
import com.samsung.overmob.ssh.lite.utils.list.ListDialog;
import com.samsung.overmob.ssh.lite.utils.list.ListDialogListener;
import com.samsung.overmob.ssh.lite.utils.list.ListItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own listener for button taps, toolbar animations, the new-document dialog's OK
 * button and the item list dialog's close event, so every callback below works on the same fields.
 */
public class SamsungSweetHomeActivity extends Activity implements View.OnClickListener, Animation.AnimationListener, DialogInterface.OnClickListener, ListDialogListener {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		L.i("activity onCreate");
		L.w("IMPLEMENTARE DISPOSE DELLE INSTANCE DEI 3 OGGETTI SINGLETON E DELLA PLANBITMAP");
		// Restores the one-time hint flags; a key that was never written reads as false, so its
		// hint is still shown on first use.
		SharedPreferences prefsPin = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		ACTION_BOOL_ZOOM_IN = prefsPin.getBoolean("ACTION_BOOL_ZOOM_IN", false);
		ACTION_BOOL_ZOOM_OUT = prefsPin.getBoolean("ACTION_BOOL_ZOOM_OUT", false);
		ACTION_BOOL_MOVE_MAP = prefsPin.getBoolean("ACTION_BOOL_MOVE_MAP", false);
		ACTION_BOOL_RULER = prefsPin.getBoolean("ACTION_BOOL_RULER", false);
		ACTION_BOOL_DELETE = prefsPin.getBoolean("ACTION_BOOL_DELETE", false);
		ACTION_BOOL_ADD_WALL = prefsPin.getBoolean("ACTION_BOOL_ADD_WALL", false);
		ACTION_BOOL_MOVE_WALL = prefsPin.getBoolean("ACTION_BOOL_MOVE_WALL", false);
		ACTION_BOOL_MOVE_ELEMENT = prefsPin.getBoolean("ACTION_BOOL_MOVE_ELEMENT", false);
		ACTION_BOOL_ROTATE = prefsPin.getBoolean("ACTION_BOOL_ROTATE", false);
		ACTION_BOOL_RESIZE = prefsPin.getBoolean("ACTION_BOOL_RESIZE", false);
		ACTION_BOOL_COPY = prefsPin.getBoolean("ACTION_BOOL_COPY", false);
		ACTION_BOOL_PASTE = prefsPin.getBoolean("ACTION_BOOL_PASTE", false);
		/** pulisce le istanze singleton
		 */
		ItemFactory.release();
		TextUtil.release();
		planView=(PlanView)findViewById(R.id.planView);
		deleteButton=(ImageButton)findViewById(R.id.deleteBtn);
		deleteButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		deleteButton.setOnClickListener(this);
		addButton=(ImageButton)findViewById(R.id.addBtn);
		addButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		addButton.setOnClickListener(this);
		// The add-wall button is the only one highlighted when the screen is built.
		addButton.setSelected(true);
		moveWallButton=(ImageButton)findViewById(R.id.moveWallBtn);
		moveWallButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		moveWallButton.setOnClickListener(this);
		zoomPlusButton=(ImageButton)findViewById(R.id.zoomPlusBtn);
		zoomPlusButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		zoomPlusButton.setOnClickListener(this);
		zoomMinusButton=(ImageButton)findViewById(R.id.zoomMinusBtn);
		zoomMinusButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		zoomMinusButton.setOnClickListener(this);
		addItemButton=(ImageButton)findViewById(R.id.addItemBtn);
		addItemButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		addItemButton.setOnClickListener(this);
		moveItemButton=(ImageButton)findViewById(R.id.moveItemBtn);
		moveItemButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		moveItemButton.setOnClickListener(this);
		rotateItemButton=(ImageButton)findViewById(R.id.rotateItemBtn);
		rotateItemButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		rotateItemButton.setOnClickListener(this);
		resizeItemButton=(ImageButton)findViewById(R.id.resizeItemBtn);
		resizeItemButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		resizeItemButton.setOnClickListener(this);
		panButton=(ImageButton)findViewById(R.id.panBtn);
		panButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		panButton.setOnClickListener(this);
		saveButton=(ImageButton)findViewById(R.id.saveBtn);
		saveButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		saveButton.setOnClickListener(this);
		loadButton=(ImageButton)findViewById(R.id.loadBtn);
		loadButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		loadButton.setOnClickListener(this);
		settingsButton=(ImageButton)findViewById(R.id.settingsBtn);
		settingsButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		settingsButton.setOnClickListener(this);
		newButton=(ImageButton)findViewById(R.id.newBtn);
		newButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		newButton.setOnClickListener(this);
		rulerButton=(ImageButton)findViewById(R.id.rulerBtn);
		rulerButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		rulerButton.setOnClickListener(this);
		saveImageButton=(ImageButton)findViewById(R.id.saveImageBtn);
		saveImageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		saveImageButton.setOnClickListener(this);
		emailImageButton=(ImageButton)findViewById(R.id.emailImageBtn);
		emailImageButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		emailImageButton.setOnClickListener(this);
		copyButton=(ImageButton)findViewById(R.id.copyItemBtn);
		copyButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		copyButton.setOnClickListener(this);
		helpButton=(ImageButton)findViewById(R.id.helpBtn);
		helpButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		helpButton.setOnClickListener(this);
		// This activity is passed both as context and as the ListDialogListener, so closing the
		// dialog calls onCloseListDialog below, which reads the selection back from the dialog's
		// fields.
		listDialog = new ListDialog(this, this);
		// Recreates the factory with this activity's resources after the release above;
		// onCloseListDialog later reaches it through the no-argument getInstance().
		ItemFactory.getInstance(getResources());
		toolbarHandleButton=(ImageButton)findViewById(R.id.toolbarHandleBtn);
		toolbarHandleButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		toolbarHandleButton.setOnClickListener(this);
		toolbar = (LinearLayout)findViewById(R.id.toolbar);
		// All four animations report to this activity, and onAnimationStart and onAnimationEnd use
		// them to show or hide the button containers.
		bottomToolbarAnimIn = AnimationUtils.loadAnimation(this, R.anim.bottom_toolbar_in);
		bottomToolbarAnimOut = AnimationUtils.loadAnimation(this, R.anim.bottom_toolbar_out);
		bottomToolbarAnimIn.setAnimationListener(this);  
		bottomToolbarAnimOut.setAnimationListener(this);  
		topToolbarAnimIn = AnimationUtils.loadAnimation(this, R.anim.top_toolbar_in);
		topToolbarAnimOut = AnimationUtils.loadAnimation(this, R.anim.top_toolbar_out);
		topToolbarAnimIn.setAnimationListener(this);  
		topToolbarAnimOut.setAnimationListener(this);  
		bottomToolbarButtonContainer = (RelativeLayout)findViewById(R.id.bottomToolbarButtonContainer);
		topToolbarButtonContainer = (RelativeLayout)findViewById(R.id.topToolbarButtonContainer);
		// Recreates the text helper after its release above, again with this activity's resources.
		TextUtil.getInstance(getResources());
		settingsDialog=new SettingsDialog(this);
		// adView stays null unless this branch runs, which is why onPause, onResume and onDestroy
		// check it before use.
		if(LITE_MODE==true && adMode == GOOGLE)
			initGoogleAds();
	}
	
	/**
	 * Adds a smart banner to the ads layout and loads a request that marks the emulator as a test
	 * device; showAction later reads that layout's height into its vertical offsets.
	 */
	private void initGoogleAds() {
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.build();
		RelativeLayout rlAds = (RelativeLayout)findViewById(R.id.ads);
		rlAds.addView(adView);
		adView.loadAd(adRequest);
	}
	
	/**
	 * Releases the banner when the activity is destroyed; the null check covers a run where ads
	 * were never set up.
	 */
	@Override
    public void onDestroy() {
		super.onDestroy();
		if(LITE_MODE==true && adView!=null)
			adView.destroy();
	}

	/**
	 * Dispatches on the tapped button by identity. Mode buttons set PlanView.operation, highlight
	 * themselves, redraw so the view reflects the new mode and ask showAction for a first-use
	 * hint; the remaining buttons do one-shot work such as zooming, file I/O, dialogs or moving
	 * the toolbars.
	 */
	@Override
	public void onClick(View view) {
		//altri pulsanti
		if(view!=zoomMinusButton && view!=zoomPlusButton && view!=saveButton && view!=settingsButton && view!=loadButton && view!=saveImageButton && view!=helpButton && view!=emailImageButton && view!=newButton && view!=toolbarHandleButton) {
			deleteButton.setSelected(false);
			moveWallButton.setSelected(false);
			moveItemButton.setSelected(false);
			rotateItemButton.setSelected(false);
			resizeItemButton.setSelected(false);
			panButton.setSelected(false);
			rulerButton.setSelected(false);
			copyButton.setSelected(false);
			addButton.setSelected(false);
		}
		
		if(view==deleteButton) {
			planView.operation=PlanView.Operation.DELETE;
			deleteButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_DELETE);
		} else if(view==addButton) {
			planView.operation=PlanView.Operation.ADD_WALL;
			addButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_ADD_WALL);
		} else if(view==moveWallButton) {
			planView.operation=PlanView.Operation.MOVE_WALL;
			moveWallButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_MOVE_WALL);
		} else if(view==zoomPlusButton) {
			// changeZoomFactor gets true to zoom in and false to zoom out; zooming leaves the
			// operation mode unchanged.
			planView.changeZoomFactor(true);
			showAction(ACTION_ZOOM_IN);
		} else if(view==zoomMinusButton) {
			planView.changeZoomFactor(false);
			showAction(ACTION_ZOOM_OUT);
		} else if(view==addItemButton) {
			// Move-item is highlighted while the category list is open; the switch to ADD_ITEM
			// happens in onCloseListDialog once an item has been picked.
			moveItemButton.setSelected(true);
			showListView(ListItem.Type.CATEGORY);
		} else if(view==moveItemButton) {
			planView.operation=PlanView.Operation.MOVE_ITEM;
			moveItemButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_MOVE_ELEMENT);
		} else if(view==rotateItemButton) {
			planView.operation=PlanView.Operation.ROTATE_ITEM;
			rotateItemButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_ROTATE);
		} else if(view==resizeItemButton) {
			planView.operation=PlanView.Operation.RESIZE_ITEM;
			// Drops any item held from the previous mode, so resizing starts with no item chosen.
			planView.currentItem=null;
			resizeItemButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_RESIZE);
		}  else if(view==panButton) {
			planView.operation=PlanView.Operation.PAN;
			panButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_MOVE_MAP);
		} else if(view==saveButton) {
			// Saving goes through the shared FileManager instance, which is given this activity.
			FileManager fm = FileManager.getInstance();
			fm.savePlan(this);
		} else if(view==loadButton) {
			// The chosen plan is loaded in onActivityResult when the list activity returns.
			startFileListActivity();
		} else if(view==settingsButton) {
			settingsDialog.showSettingsDialog();
		} else if(view==newButton) {
			// Only the OK button is wired, to this activity's DialogInterface.OnClickListener,
			// which replaces the current plan with a new one; cancelling leaves the plan
			// untouched.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.new_document));
			builder.setMessage(getString(R.string.create_and_destroy));
			builder.setCancelable(true);
			builder.setPositiveButton("OK", this);
			AlertDialog alert = builder.create();
			alert.show();
		} else if(view==rulerButton) {
			planView.operation=PlanView.Operation.RULER;
			rulerButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_RULER);
		} else if(view==saveImageButton) {
			// mkdir creates only the last directory level; if the parent is missing the stream
			// below throws and the catch sets the failure text.
			new File(FileManager.SAVEDIR).mkdir();
			// The file is named after the capture time in this pattern, so two saves within the
			// same second share one name and the later write overwrites the earlier file.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
			String path = FileManager.SAVEDIR+"/sweethome_"+sdf.format(new Date())+".jpg";
			// The success text is prepared first, with the path inserted in place of [PATH], and
			// is swapped for the failure text only if writing throws.
			String text = getResources().getString(R.string.imageSaved).replace("[PATH]", path);
			try {
				Bitmap bmp = planView.getAsImage();
				FileOutputStream fos = new FileOutputStream(new File(path));
				// Written at full JPEG quality, while the shared copy below is written at 90.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				// The capture is recycled once written and must not be used after this.
				bmp.recycle();
			} catch(IOException e) {
				// A failed write is logged and the toast below says the image was not saved.
				L.e("error: "+e.getMessage());
				text = getResources().getString(R.string.imageNotSaved);
			}
			// Redraws the plan after the capture, as the share branch does too.
			planView.redraw();
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		} else if(view==emailImageButton) {
			// Builds the same timestamped path as the save branch, so a save and a share in the
			// same second target one file.
			File dir = new File(FileManager.SAVEDIR);
			dir.mkdir();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_hhmmss");
			String path = FileManager.SAVEDIR+"/sweethome_"+sdf.format(new Date())+".jpg";
			Bitmap bmp = planView.getAsImage();
			planView.redraw();
			//salvo in formato jpg con la filigrana
			if(saveScreen(combineImages(bmp), path) == null) {
				// Nothing is offered for sharing when the image could not be written.
				Toast.makeText(this, getResources().getString(R.string.imageNotSaved), Toast.LENGTH_SHORT).show();
				// The capture is recycled on the failure path too, before returning.
				bmp.recycle();
				return;
			}
		    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.emailSubject));
            intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.emailBody));
            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"+path));
            startActivity(Intent.createChooser(intent, "Share"));
            // The capture is recycled only after the chooser is started; the watermarked copy is
            // already on disk.
            bmp.recycle();
		} else if(view==copyButton) {
			planView.operation=PlanView.Operation.COPY_ITEM;
			copyButton.setSelected(true);
			planView.redraw();
			showAction(ACTION_COPY);
		} else if(view==toolbarHandleButton) {
			// moveToolbarsOut starts true: the first tap sets offsetInfoBox to false, plays both
			// out animations and flips the flag to false; the next tap sets offsetInfoBox to true,
			// plays the in animations and flips it back. The flag must flip after the animations
			// are picked, or each tap would play the opposite pair.
			planView.offsetInfoBox = !moveToolbarsOut;
			toolbar.startAnimation(moveToolbarsOut ? bottomToolbarAnimOut : bottomToolbarAnimIn);
			topToolbarButtonContainer.startAnimation(moveToolbarsOut ? topToolbarAnimOut : topToolbarAnimIn);
			moveToolbarsOut = !moveToolbarsOut;
		} else if(view==helpButton) {
		    // Help is started with request code 0, the code the file list also uses, so a
		    // RESULT_OK coming back from it takes the plan-loading branch of onActivityResult.
		    Intent newIntent = new Intent(getApplicationContext() , HelpActivity.class);
		    startActivityForResult(newIntent, 0);
		}
	}
	
	 /**
	  * Writes the bitmap as JPEG at quality 90 and returns fileName unchanged, or null when an I/O
	  * error, which is printed, stops the write.
	  */
	 private String saveScreen(Bitmap bitmap, String fileName) {
		 String path = "";
		    File dir = new File(path);
		    if(!dir.exists())
		        dir.mkdirs();
		    FileOutputStream fos = null;
		    try {
		        fos = new FileOutputStream(dir +"/"+ fileName);
		        if (fos != null) {
		            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		            fos.flush();
		            fos.close();
		        }
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		        return null;
		    } catch (IOException ioe) {
		        ioe.printStackTrace();
		        return null;
		    }
		    return fileName;
	}
	    
	  /**
	   * Returns a new ARGB_8888 bitmap the size of plan, with plan drawn first and the watermark
	   * resource drawn over it at the top-left corner without scaling. For an 800x600 plan the
	   * output is 800x600, and any part of the watermark past those bounds is cut off. The input
	   * bitmap is not recycled here, so the caller still owns it.
	   */
	  public Bitmap combineImages(Bitmap plan) {
        Bitmap watermark = BitmapFactory.decodeResource(this.getResources(), R.drawable.filigrana);
        int width = plan.getWidth();
        int height = plan.getHeight();
        Bitmap combinedImages = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(combinedImages);
        comboImage.drawBitmap(plan, 0f, 0f, null);
        comboImage.drawBitmap(watermark, 0f, 0f, null);
        return combinedImages;
	}
	
	/**
	 * onClick passes CATEGORY, so the list opens at the category level.
	 */
	private void showListView(ListItem.Type type) {
		listDialog.showListDialog(type);
	}
	
	/**
	 * Only the end of the bottom toolbar's out animation hides the containers, and it hides both
	 * top and bottom; GONE as the final state also frees their layout space. The in animations
	 * need nothing here, because onAnimationStart has already made the containers visible.
	 */
	@Override public void onAnimationEnd(Animation animation) {
		if(animation.equals(bottomToolbarAnimOut)) {
			bottomToolbarButtonContainer.setVisibility(View.INVISIBLE);
			bottomToolbarButtonContainer.setVisibility(View.GONE);
			topToolbarButtonContainer.setVisibility(View.INVISIBLE);
			topToolbarButtonContainer.setVisibility(View.GONE);
		}
	}

	@Override public void onAnimationRepeat(Animation animation) {}

	/**
	 * Runs at the start of any of the four toolbar animations, so the containers are visible while
	 * sliding in and while sliding out, until onAnimationEnd hides them.
	 */
	@Override public void onAnimationStart(Animation animation) {
		bottomToolbarButtonContainer.setVisibility(View.VISIBLE);
		topToolbarButtonContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		// The banner is paused before the superclass call.
		if(LITE_MODE==true && adView!=null)
			adView.pause();
		super.onPause();
		L.w("OnPause");
		// Closes the item list dialog whenever the activity leaves the foreground.
		listDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// planView.resume() runs on every return to the foreground, before the banner resumes.
		planView.resume();
		if(LITE_MODE==true && adView!=null)
			adView.resume();
		L.w("OnResume");
	}
	
	/**
	 * Request code 0 sends the result to the plan-loading branch of onActivityResult.
	 */
	public void startFileListActivity() {
		Intent intent = new Intent(getApplicationContext(), ListActivity.class);
		startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current plan stays as it is.
        if(resultCode == Activity.RESULT_OK){
        	// An image pick only stores the resolved path and a File for it in fields, without
        	// touching the plan.
        	if(requestCode == SELECT_PICTURE) {
        		Uri selectedImageUri = data.getData();
        		selectedImagePath = getPath(selectedImageUri);
        		newFile = new File(selectedImagePath);
        		
        	} else {
	            Bundle bundle = data.getExtras();
				// Directory and name are joined with no separator, so the directory extra must
				// already end with one for the joined string to be a valid file path.
				String saveDir = bundle.getString(FileManager.FILE_PATH_TAG);
				String fileName = bundle.getString(FileManager.FILE_NAME_TAG);
				L.i("will load filePath: "+saveDir+fileName);
				// After loading, the shared Plan instance is read for the log line, and the view
				// is told to reload and redraw so it shows the loaded walls.
				FileManager.getInstance().loadPlan(saveDir+fileName);
				Plan newplan = Plan.getInstance();
				L.i("New plan has "+newplan.getWalls().size()+" walls");
				planView.reloadPlan();
				planView.redraw();
        	}
        }
    }
    
    /**
     * helper to retrieve the path of an image URI
     */
    public String getPath(Uri uri) {
            // just some safety built in 
            if( uri == null ) {
                    return null;
            }
            // try to retrieve the image from the media store first
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(uri, projection, null, null, null);
            if( cursor != null ){
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    // Reads the first row only; the column index came from getColumnIndexOrThrow,
                    // which throws if the column is absent.
                    cursor.moveToFirst();
                    return cursor.getString(column_index);
            }
            // this is our fallback here
            return uri.getPath();
    }
    
    @Override
	public void onClick(DialogInterface dialog, int which) {
		// Reached only from the new-document dialog's OK button, as that is the only dialog given
		// this activity as listener; the which argument is ignored.
		Plan.getInstance().setAsANewPlan();
		forceRedraw();
	}
	
	/**
	 * Redraws the plan view; the new-document handler above calls it after resetting the plan.
	 */
	public void forceRedraw() {
		planView.redraw();
	}
	
	/**
	 * Back never finishes directly: it asks for confirmation, and only OK calls finish();
	 * cancelling the dialog keeps the editor open.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.quite_confirm_title));
		builder.setMessage(getString(R.string.quite_confirm_label));
		builder.setCancelable(true);
		builder.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					//utente ha detto si
					finish();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every menu item opens the same info dialog, titled with the app name and the installed
	 * version name. If the version lookup fails, the exception is printed and the title has no
	 * version after the app name.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		String versionName="";
		try {
			versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.info_layout);
		dialog.setTitle(getString(R.string.app_name)+" "+versionName);
		dialog.setCancelable(true);
		dialog.show();
		return true;
	}


	/**
	 * Shows the paste hint, copies the chosen category and item ids from the dialog, and puts the
	 * plan view into ADD_ITEM with the matching factory item as its current item.
	 */
	@Override
	public void onCloseListDialog() {
		showAction(ACTION_PASTE);
		selectedCategoryId=listDialog.selectedCategoryId;
		selectedItemId=listDialog.selectedItemId;
		L.i("selezionato: "+selectedCategoryId+"_"+selectedItemId);
		planView.operation=PlanView.Operation.ADD_ITEM;
		planView.currentItem=ItemFactory.getInstance().getItem(selectedCategoryId, selectedItemId);
	}
	
	/**
	 * mostra, solo la prima volta per ogni azione, un toast che spiega il significato di un pulsante
	 */
	public void showAction(int action) {
		int yOffset = 0;
		int xOffset = 0;
		
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.current_action, null);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.mainRelativeLayout);
		TextView view = (TextView)ll.findViewById(R.id.tv_action);
		// The same preference file that onCreate reads the flags from.
		SharedPreferences prefsPin = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		
		//widht e height devono combaciare con le dimensioni dell'immagine della popup window
		float popupWidth = getResources().getDimension(R.dimen.popup_width);
		float popupHeight = getResources().getDimension(R.dimen.popup_height);
		String text = "";
		
		// Height of the ads layout, added to the vertical offsets of top-toolbar actions; it is
		// zero until that layout has been measured.
		float rlY = findViewById(R.id.ads).getHeight();
		L.d("fdfc: "+findViewById(R.id.ads).getHeight());
		
		float displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		boolean clicked = false;
		// Each case follows one pattern. If its in-memory flag is false, it sets the flag, commits
		// the same-named key so the hint stays shown only once across restarts, and marks clicked;
		// the hint text is then filled in whether or not the flag was set. An action value with no
		// case leaves clicked false, so no toast is shown.
		switch(action) {
			case ACTION_ZOOM_IN:
				if(ACTION_BOOL_ZOOM_IN==false) {
					ACTION_BOOL_ZOOM_IN=true;
					// commit() writes the preference synchronously on the calling thread.
					prefsPin.edit().putBoolean("ACTION_BOOL_ZOOM_IN", true).commit();
					clicked=true;
				}
				xOffset = (int) (zoomPlusButton.getX()+zoomPlusButton.getHeight()/2);
				yOffset = (int) (zoomPlusButton.getY()+zoomPlusButton.getHeight()+rlY);
				text = getResources().getString(R.string.zoomPlus);
				
				getResources().getIdentifier("popup_3", "drawable", getPackageName());
			break;
			
			case ACTION_ZOOM_OUT:
				if(ACTION_BOOL_ZOOM_OUT==false) {
					ACTION_BOOL_ZOOM_OUT=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_ZOOM_OUT", true).commit();
					clicked=true;
				}
				xOffset = (int) (zoomMinusButton.getX()+zoomMinusButton.getHeight()/2);
				yOffset = (int) (zoomMinusButton.getY()+zoomMinusButton.getHeight()+rlY);
				text = getResources().getString(R.string.zoomMinus);
				
				getResources().getIdentifier("popup_3", "drawable", getPackageName());
			break;
			
			case ACTION_MOVE_MAP:
				if(ACTION_BOOL_MOVE_MAP==false) {
					ACTION_BOOL_MOVE_MAP=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_MOVE_MAP", true).commit();
					clicked=true;
				}
				xOffset = (int) (panButton.getX()-(popupWidth-popupWidth/4));
				yOffset = (int) (panButton.getY()+panButton.getHeight()+rlY);
				text = getResources().getString(R.string.PAN);
				
				getResources().getIdentifier("popup_4", "drawable", getPackageName());
			break;

			case ACTION_RULER:
				if(ACTION_BOOL_RULER==false) {
					ACTION_BOOL_RULER=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_RULER", true).commit();
					clicked=true;
				}
				xOffset = (int) (rulerButton.getX()-(popupWidth-popupWidth/4));
				yOffset = (int) (rulerButton.getY()+rulerButton.getHeight()+rlY);
				text = getResources().getString(R.string.RULER);
				
				getResources().getIdentifier("popup_4", "drawable", getPackageName());
			break;
			
			case ACTION_DELETE:
				if(ACTION_BOOL_DELETE==false) {
					ACTION_BOOL_DELETE=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_DELETE", true).commit();
					clicked=true;
				}
				xOffset = (int) (deleteButton.getX()+deleteButton.getHeight()/2);
				yOffset = (int) (displayHeight-deleteButton.getHeight()-popupHeight);
				text = getResources().getString(R.string.DELETE);
				
				getResources().getIdentifier("popup_2", "drawable", getPackageName());
			break;
			
			case ACTION_ADD_WALL:
				if(ACTION_BOOL_ADD_WALL==false) {
					ACTION_BOOL_ADD_WALL=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_ADD_WALL", true).commit();
					clicked=true;
				}
				xOffset = (int) (addButton.getX()+addButton.getHeight()/2);
				yOffset = (int) (displayHeight-deleteButton.getHeight()-popupHeight);
				text = getResources().getString(R.string.ADD_WALL);
				
				getResources().getIdentifier("popup_2", "drawable", getPackageName());
			break;
			
			case ACTION_MOVE_WALL:
				if(ACTION_BOOL_MOVE_WALL==false) {
					ACTION_BOOL_MOVE_WALL=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_MOVE_WALL", true).commit();
					clicked=true;
				}
				xOffset = (int) (moveWallButton.getX()+moveWallButton.getHeight()/2);
				yOffset = (int) (displayHeight-deleteButton.getHeight()-popupHeight);
				text = getResources().getString(R.string.MOVE_WALL);
				
				getResources().getIdentifier("popup_2", "drawable", getPackageName());
			break;
			
			case ACTION_MOVE_ELEMENT:
				if(ACTION_BOOL_MOVE_ELEMENT==false) {
					ACTION_BOOL_MOVE_ELEMENT=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_MOVE_ELEMENT", true).commit();
					clicked=true;
				}
				xOffset = (int) (moveItemButton.getX()+moveItemButton.getHeight()/2);
				yOffset = (int) (displayHeight-deleteButton.getHeight()-popupHeight);
				text = getResources().getString(R.string.MOVE_ITEM);
				
				getResources().getIdentifier("popup_2", "drawable", getPackageName());
			break;
			
			case ACTION_ROTATE:
				if(ACTION_BOOL_ROTATE==false) {
					ACTION_BOOL_ROTATE=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_ROTATE", true).commit();
					clicked=true;
				}
				xOffset = (int) (rotateItemButton.getX()-(popupWidth-popupWidth/4));
				yOffset = (int) (displayHeight-deleteButton.getHeight()-popupHeight);
				text = getResources().getString(R.string.ROTATE_ITEM);
				
				getResources().getIdentifier("popup_1", "drawable", getPackageName());
			break;
			
			case ACTION_RESIZE:
				if(ACTION_BOOL_RESIZE==false) {
					ACTION_BOOL_RESIZE=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_RESIZE", true).commit();
					clicked=true;
				}
				xOffset = (int) (resizeItemButton.getX()-(popupWidth-popupWidth/4));
				yOffset = (int) (displayHeight-deleteButton.getHeight()-popupHeight);
				text = getResources().getString(R.string.RESIZE_ITEM);
				
				getResources().getIdentifier("popup_1", "drawable", getPackageName());
			break;
			
			case ACTION_COPY:
				if(ACTION_BOOL_COPY==false) {
					ACTION_BOOL_COPY=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_COPY", true).commit();
					clicked=true;
				}
				xOffset = (int) (copyButton.getX()-(popupWidth-popupWidth/4));
				yOffset = (int) (displayHeight-deleteButton.getHeight()-popupHeight);
				text = getResources().getString(R.string.COPY_ITEM);
				
				getResources().getIdentifier("popup_1", "drawable", getPackageName());
			break;
		
			case ACTION_PASTE:
				if(ACTION_BOOL_PASTE==false) {
					ACTION_BOOL_PASTE=true;
					prefsPin.edit().putBoolean("ACTION_BOOL_PASTE", true).commit();
					clicked=true;
				}
				yOffset = (int) (rulerButton.getY()+rulerButton.getHeight()+rlY);
				text = getResources().getString(R.string.action_paste);
			
				getResources().getIdentifier("popup", "drawable", getPackageName());
			break;

		}	
		
		// Only a first use reaches this toast; later calls compute the same values and show
		// nothing. The application context is used, so the toast does not depend on this
		// activity's window.
		if(clicked==true) {
			Toast t = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
	        t.show();
		}
	}
	
	/**
	 * Action codes for showAction, one per case of its switch, 0 to 11.
	 */
	private final int ACTION_ZOOM_IN=0;
	private final int ACTION_ZOOM_OUT=1;
	private final int ACTION_MOVE_MAP=2;
	private final int ACTION_RULER=3;
	private final int ACTION_DELETE=4;
	private final int ACTION_ADD_WALL=5;
	private final int ACTION_MOVE_WALL=6;
	private final int ACTION_MOVE_ELEMENT=7;
	private final int ACTION_ROTATE=8;
	private final int ACTION_RESIZE=9;
	private final int ACTION_COPY=10;
	private final int ACTION_PASTE=11;
	
	/**
	 * In-memory copies of the first-use flags; each shares its name with the preference key that
	 * onCreate loads it from and showAction writes it to.
	 */
	private boolean ACTION_BOOL_ZOOM_IN=false;
	private boolean ACTION_BOOL_ZOOM_OUT=false;
	private boolean ACTION_BOOL_MOVE_MAP=false;
	private boolean ACTION_BOOL_RULER=false;
	private boolean ACTION_BOOL_DELETE=false;
	private boolean ACTION_BOOL_ADD_WALL=false;
	private boolean ACTION_BOOL_MOVE_WALL=false;
	private boolean ACTION_BOOL_MOVE_ELEMENT=false;
	private boolean ACTION_BOOL_ROTATE=false;
	private boolean ACTION_BOOL_RESIZE=false;
	private boolean ACTION_BOOL_COPY=false;
	private boolean ACTION_BOOL_PASTE=false;
	   
	private PlanView planView;
	private ImageButton deleteButton;
	private ImageButton addButton;
	private ImageButton moveWallButton;
	private ImageButton zoomPlusButton;
	private ImageButton zoomMinusButton;
	private ImageButton addItemButton;
	private ImageButton rotateItemButton;
	private ImageButton resizeItemButton;
	private ImageButton panButton;
	private ImageButton saveButton;
	private ImageButton settingsButton;
	private ImageButton loadButton;
	private ImageButton newButton;
	private ImageButton rulerButton;
	private ImageButton saveImageButton;
	private ImageButton emailImageButton;
	private ImageButton helpButton;
	/**
	 * Static and reassigned on every onCreate, so they refer to the buttons of the most recently
	 * created activity.
	 */
	public static ImageButton moveItemButton;
	public static ImageButton copyButton;
	private ListDialog listDialog;	
	/**
	 * Ids of the last item picked in the list dialog, set in onCloseListDialog.
	 */
	private int selectedCategoryId;
	private int selectedItemId;
	
	/**
	 * Request code whose RESULT_OK branch stores an image path instead of loading a plan.
	 */
	private static final int SELECT_PICTURE = 1001;
	private String selectedImagePath;
	private Animation bottomToolbarAnimIn;
	private Animation topToolbarAnimIn;
	private Animation bottomToolbarAnimOut;
	private Animation topToolbarAnimOut;
	private LinearLayout toolbar;
	private RelativeLayout bottomToolbarButtonContainer;
	private RelativeLayout topToolbarButtonContainer;
	private ImageButton toolbarHandleButton;
	/**
	 * True when the next handle tap should slide the toolbars out; flipped on every tap.
	 */
	private boolean moveToolbarsOut=true;
	private SettingsDialog settingsDialog;
	/**
	 * With LITE_MODE true and adMode set to GOOGLE, onCreate sets up the banner; otherwise adView
	 * stays null.
	 */
	private boolean LITE_MODE=true;
	
	private final int GOOGLE=0;
	File newFile;
	private int adMode=GOOGLE;
	private AdView adView;
}
