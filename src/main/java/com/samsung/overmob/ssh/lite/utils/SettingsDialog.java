/*
 * Shows a settings dialog that edits the real-world size of the shared Plan: plan width, wall
 * width and snap distance, typed in cm or inches. Each text watcher parses its field, divides by
 * the unit factor and writes the result into the Plan singleton while the user types, deriving
 * pixel sizes from the plan-width-to-real-width ratio. Changing the unit spinner saves the choice
 * in preferences and reruns all three conversions in order. Apply requires all three fields to
 * have text, then calls setupSettings with the scale captured when the dialog opened and asks the
 * activity to redraw.
 */
package com.samsung.overmob.ssh.lite.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.SamsungSweetHomeActivity;
import com.samsung.overmob.ssh.lite.core.Plan;

public class SettingsDialog implements android.view.View.OnClickListener {
    private Dialog dialog;
    private TextView textHeight;
    private EditText editWidth;
    private EditText editWallWidth;
    private EditText editSnap;
    /**
     * The activity serves both as the Context the dialog is built on and as the target of
     * forceRedraw after Apply.
     */
    private SamsungSweetHomeActivity listener;
    private Button applyButton;
    /**
     * Plan pixels per real unit when the dialog opened. The watchers change realWorldWidth as the
     * user types, so this is the only record of the earlier scale, and it is handed to
     * setupSettings on Apply.
     */
    private float oldRatio;

    public SettingsDialog(SamsungSweetHomeActivity listener) {
        this.listener = listener;
    }

    public void showSettingsDialog() {
        final Context ctx = listener;
        dialog = new Dialog(ctx);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settings);
        dialog.setTitle(ctx.getResources().getString(R.string.settingsSetupProject));
        dialog.setCancelable(true);
        applyButton = (Button) dialog.findViewById(R.id.settingsApplyBtn);
        applyButton.setOnClickListener(this);

        textHeight = (TextView) dialog.findViewById(R.id.settingsTextViewHeight);
        editWidth = (EditText) dialog.findViewById(R.id.settingsEditWidth);
        editWallWidth = (EditText) dialog.findViewById(R.id.settingsEditWallWidth);
        editSnap = (EditText) dialog.findViewById(R.id.settingsEditSnap);

        Plan p = Plan.getInstance();
        // Captured before any watcher is attached, so no edit can have altered realWorldWidth yet.
        oldRatio = p.planWidth / p.realWorldWidth;

        // Fields are filled before the watchers are attached, so this initial text does not run
        // the unit conversion. Values are shown in the stored unit, rounded to whole numbers, so
        // that reparsing them in that unit gives the same sizes back.
        float unitFactor = ctx.getSharedPreferences("measureUnit", Context.MODE_PRIVATE).getInt("unit", 0) == 0 ? 1.0f : 2.54f;
        editWidth.setText("" + Math.round(p.realWorldWidth * unitFactor));
        textHeight.setText("" + Math.round(p.realWorldHeight * unitFactor));
        editWallWidth.setText("" + Math.round(p.realWorldWallWidth * unitFactor));
        editSnap.setText("" + Math.round(p.realWorldSnap * unitFactor));

        // Width changes rescale the height to keep the plan's aspect ratio; edits reach the Plan
        // at once, so closing the dialog without Apply keeps them but skips setupSettings and the
        // redraw.
        editWidth.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.i("onTextChanged: " + s);
                float conv = 1.0f;
                SharedPreferences settings = ctx.getSharedPreferences("measureUnit", Context.MODE_PRIVATE);
                // Stored unit 0 is cm, matching spinner position 0; any other value means inches,
                // with factor 2.54.
                if (settings.getInt("unit", 0) == 0) {
                    conv = 1.0f;
                } else {
                    conv = 2.54f;
                }
                float w;
                // An empty or partial entry such as "" or "-" throws here, and the early return
                // leaves the Plan at its last parsed value.
                try {
                    w = Float.parseFloat(s.toString());
                } catch (Exception e) {
                    L.i("can't parse");
                    return;
                }
                Plan p = Plan.getInstance();
                // Example: planWidth 800, planHeight 400 gives ratio 0.5; typing 100 in inches
                // gives w = 100 / 2.54 ≈ 39.37 and h ≈ 19.69.
                float ratio = p.planHeight / p.planWidth;
                w = w / conv;
                float h = ratio * w;
                p.realWorldWidth = w;
                p.realWorldHeight = h;
                // Shows h exactly as computed, after the unit division and without rounding.
                textHeight.setText("" + h);
            }
        });

        editWallWidth.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Wall width is scaled by the current pixels-per-unit ratio, so it tracks any width
            // already typed in this dialog.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.i("onTextChanged: " + s);
                float conv = 1.0f;
                SharedPreferences settings = ctx.getSharedPreferences("measureUnit", Context.MODE_PRIVATE);
                if (settings.getInt("unit", 0) == 0) {
                    conv = 1.0f;
                } else {
                    conv = 2.54f;
                }
                float w;
                try {
                    w = Float.parseFloat(s.toString());
                } catch (Exception e) {
                    L.i("can't parse");
                    return;
                }
                Plan p = Plan.getInstance();
                // Example: planWidth 800 and realWorldWidth 400 give pixelRatio 2; a wall of 20 in
                // cm becomes 40 px, in inches 20 / 2.54 ≈ 7.87 real and ≈ 15.75 px.
                float pixelRatio = p.planWidth / p.realWorldWidth;
                w = w / conv;
                p.realWorldWallWidth = w;
                p.wallWidth = w * pixelRatio;
                L.i("WALLWIDTH: real: " + p.realWorldWallWidth + " px: " + p.wallWidth);
            }
        });

        editSnap.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Snap uses the same conversion as wall width: real value divided by the unit factor,
            // pixel value from the current pixels-per-unit ratio.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.i("onTextChanged: " + s);
                float conv = 1.0f;
                SharedPreferences settings = ctx.getSharedPreferences("measureUnit", Context.MODE_PRIVATE);
                if (settings.getInt("unit", 0) == 0) {
                    conv = 1.0f;
                } else {
                    conv = 2.54f;
                }
                float w;
                try {
                    w = Float.parseFloat(s.toString());
                } catch (Exception e) {
                    L.i("can't parse");
                    return;
                }
                Plan p = Plan.getInstance();
                float pixelRatio = p.planWidth / p.realWorldWidth;
                w = w / conv;
                p.realWorldSnap = w;
                p.snap = w * pixelRatio;
                L.i("SNAP: real: " + p.realWorldSnap + " px: " + p.snap);
            }
        });

        final Spinner spUnit = (Spinner) dialog.findViewById(R.id.spinnerUnit);
        // Array order fixes the meaning of the saved preference, because the selected position
        // itself is stored as the unit.
        String[] unit = new String[]{"cm", "inch"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, unit);
        spUnit.setAdapter(adapter);
        SharedPreferences settings = ctx.getSharedPreferences("measureUnit", Context.MODE_PRIVATE);
        int meas = settings.getInt("unit", 0);
        // Restores the saved unit before the selection listener is attached.
        if (meas != 0) { // inch
            spUnit.setSelection(1, true);
        }
        spUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences settings = ctx.getSharedPreferences("measureUnit", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Saved before converting, so the text watchers, which read this preference, agree
                // with the spinner from now on.
                editor.putInt("unit", spUnit.getSelectedItemPosition());
                editor.commit();
                L.d("position: " + spUnit.getSelectedItemPosition());
                float conv = 1.0f;
                if (spUnit.getSelectedItemPosition() == 0) {
                    conv = 1.0f;
                } else {
                    conv = 2.54f;
                }
                float w;
                try {
                    // The typed numbers are reinterpreted in the new unit, not converted:
                    // switching to inch with "100" in the field stores a width of about 39.37.
                    w = Float.parseFloat(editWidth.getEditableText().toString());
                } catch (Exception e) {
                    L.i("can't parse");
                    return;
                }
                Plan p = Plan.getInstance();
                // Width is recomputed first so the pixelRatio used for wall width and snap below
                // reflects the new realWorldWidth.
                float ratio = p.planHeight / p.planWidth;
                w = w / conv;
                float h = ratio * w;
                p.realWorldWidth = w;
                p.realWorldHeight = h;
                textHeight.setText("" + h);

                try {
                    w = Float.parseFloat(editWallWidth.getEditableText().toString());
                } catch (Exception e) {
                    L.i("can't parse");
                    // A failed parse here returns before snap is processed, so snap keeps the
                    // value from the previous unit.
                    return;
                }
                p = Plan.getInstance();
                float pixelRatio = p.planWidth / p.realWorldWidth;
                w = w / conv;
                p.realWorldWallWidth = w;
                p.wallWidth = w * pixelRatio;
                L.i("WALLWIDTH: real: " + p.realWorldWallWidth + " px: " + p.wallWidth);

                try {
                    w = Float.parseFloat(editSnap.getEditableText().toString());
                } catch (Exception e) {
                    L.i("can't parse");
                    return;
                }
                p = Plan.getInstance();
                pixelRatio = p.planWidth / p.realWorldWidth;
                w = w / conv;
                p.realWorldSnap = w;
                p.snap = w * pixelRatio;
                L.i("SNAP: real: " + p.realWorldSnap + " px: " + p.snap);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        dialog.show();
    }

    public void onClick(View v) {
        // Checks only that each field has text; the parsed values already reached the Plan through
        // the watchers.
        if (!editSnap.getText().toString().equals("") && !editWallWidth.getText().toString().equals("") && !editWidth.getText().toString().equals("")) {
            Plan p = Plan.getInstance();
            // Passes the scale from when the dialog opened, since the Plan's current width may
            // differ by now.
            p.setupSettings(oldRatio);
            dialog.dismiss();
            listener.forceRedraw();
        } else {
            // Built on the settings dialog's context, so the alert appears over it while that
            // dialog stays open for correction.
            Context ctx = dialog.getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.new_document));
            builder.setMessage(ctx.getString(R.string.fill_all_fields));
            builder.setCancelable(true);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                // Empty handler: the positive button's default dismissal closes the alert.
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }
}
