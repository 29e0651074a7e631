package com.samsung.overmob.ssh.lite.utils;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.overmob.ssh.lite.R;

/**
 * Shows what each toolbar button does. It never returns RESULT_OK, so the editor loads nothing
 * when it comes back.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
