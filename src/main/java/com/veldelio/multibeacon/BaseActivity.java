/*
 * Gives subclasses a progress HUD that is created in onCreate, plus show and dismiss helpers, and
 * makes the back key close a cancelable HUD instead of leaving the screen.
 */
package com.veldelio.multibeacon;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.svprogresshud.SVProgressHUD;

public class BaseActivity extends AppCompatActivity {

	protected com.bigkoo.svprogresshud.SVProgressHUD progressHud;
	protected CancelCallback cancelCallback;
	public interface CancelCallback {
		void cancel();
	}
	private boolean cancelable = false;
	/**
	 * Returns true only when the HUD is hidden, which lets back proceed; while it shows, back is
	 * consumed, and only a cancelable HUD is dismissed and reports cancel().
	 */
	private boolean tryDismissProgress() {
		if (progressHud.isShowing()) {
			// hud is visible
			if (cancelable) {
				progressHud.dismiss();
				if (cancelCallback != null) {
					cancelCallback.cancel();
				}
			}
			return false;
		} else {
			return true;
		}
	}
	protected void dismissProgress() {
		if (progressHud != null) {
			progressHud.dismiss();
		}
	}
	protected void showProgress(String tip) {
		// This HUD is not cancelable, so back is ignored while it shows.
		showProgressWithCallback(tip,false, null);
	}
	/**
	 * Each call overwrites the flags from any earlier call, and progressHud exists only after
	 * onCreate has run.
	 */
	protected void showProgressWithCallback(String tip, boolean cancelable, CancelCallback cancelCallback) {
		this.cancelable = cancelable;
		this.cancelCallback = cancelCallback;
		progressHud.showWithStatus(tip);
	}

	@Override
	public void onBackPressed() {
		if (tryDismissProgress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressHud = new SVProgressHUD(this);
	}
}
