/*
 * Full-screen splash activity that starts crash reporting, fades in the splash image and, on a
 * background thread, waits about 1.1 seconds before opening the main activity and finishing
 * itself. Pausing clears the thread's run flag, so the main activity is not launched, though the
 * splash still finishes once the wait ends.
 */
package com.samsung.overmob.ssh.lite.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.samsung.overmob.ssh.lite.R;
import com.samsung.overmob.ssh.lite.SamsungSweetHomeActivity;

import io.fabric.sdk.android.Fabric;

public final class SplashScreen extends Activity {

	SplashThread splashThread = new SplashThread();
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        
        ImageView iv = (ImageView) findViewById(R.id.splash_view);
		Animation fadeIn = new AlphaAnimation(0.0f , 1.0f );
        // The fade starts after 100 ms and lasts 1500 ms, so it is still running when the thread's
        // 1100 ms wait ends.
        fadeIn.setStartOffset(100);
        fadeIn.setDuration(1500);
        iv.startAnimation(fadeIn);
				
		splashThread.start();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
		if(splashThread.isAlive() == true) { 
			splashThread.setRunning(false);
		}
    }
    
    public class SplashThread extends Thread {
		
		/**
		 * Volatile because onPause writes it on the UI thread while run reads it on the splash
		 * thread.
		 */
		private volatile boolean mRun = true;
		
		public void run() {
			int splashTick = 0;
			try {
				// Eleven sleeps of 100 ms give the 1100 ms wait.
				while (splashTick < 1100) {
					sleep(100);
					splashTick += 100;
				}
			} catch (InterruptedException e) {
				// do nothing
			} finally {
				// The finally block also runs after an interrupt, so an interrupted wait ends the
				// splash early with the same launch rule.
				if(mRun) {
					Intent intent = new Intent(getApplicationContext(),SamsungSweetHomeActivity.class);
					startActivity(intent);					
				}
				SplashScreen.this.finish();
			}
		}
		
		public void setRunning(boolean run) {
			mRun = run;
		}
	}

}
