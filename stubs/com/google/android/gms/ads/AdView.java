/*
 * Stand-in for the ad SDK's banner view, which the registries here do not serve. It fetches no
 * ads: once loaded it shows a plain grey banner of its ad size with the word "Ad".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
	private final Paint paint = new Paint();
	private AdSize adSize;
	private boolean loaded;

	public AdView(Context context) {
		super(context);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		requestLayout();
		invalidate();
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		loaded = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = loaded && adSize != null ? (int) (adSize.heightDp * getResources().getDisplayMetrics().density) : 0;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.LTGRAY);
		paint.setColor(Color.DKGRAY);
		canvas.drawText("Ad", 8, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
