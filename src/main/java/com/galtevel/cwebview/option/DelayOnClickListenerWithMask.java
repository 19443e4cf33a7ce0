package com.galtevel.cwebview.option;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Debounces clicks. The first click tints an ImageView for 100 ms and runs delayOnClick after 200
 * ms. Further clicks are ignored for 2 seconds.
 */
public abstract class DelayOnClickListenerWithMask implements View.OnClickListener {

	// 클릭 후 2초 동안 추가 클릭을 무시하기 위한 플래그
	private volatile boolean delayFlag = false;
	private Timer timer;
	private TimerTask task;
	
	@Override
	public void onClick(final View v) {
		if (!delayFlag) {
			delayFlag = !delayFlag;

			if (v instanceof ImageView) {
				((ImageView)v).setColorFilter(0xFF33B5E5, PorterDuff.Mode.MULTIPLY);
			}
			
			v.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (v instanceof ImageView) {
						((ImageView)v).setColorFilter(null);
					}					
				}
			}, 100);
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					delayOnClick(v);					
				}
			}, 200);

			// A Timer is created for a click that passes; its thread ends after the reset below.
			if (timer == null)
				timer = new Timer();
			
			task = new TimerTask() {

				@Override
				public void run() {
					// This runs on the Timer thread, not the UI thread. The timer is let go before the
					// flag opens the next click, which then starts a new one.
					timer.cancel();
					timer = null;
					delayFlag = !delayFlag;

				}
			};

			timer.schedule(task, 2000);
		}
	}

	public abstract void delayOnClick(View v);
	
	public void delayOnClick(View v, boolean isDetailActivity) {
	}
}
