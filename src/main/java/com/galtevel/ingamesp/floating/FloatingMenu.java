/*
 * Adds an image button over the activity's content and removes it again. initialize only stores
 * the activity, drawable, size, top offset and listener, so it must come before show. show reports
 * failure at once when there is no activity or drawable; otherwise it builds the button on the UI
 * thread and reports success once it is added. A tap opens the notice board through
 * CWebViewController.
 */
package com.galtevel.ingamesp.floating;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtevel.cwebview.CWebViewController;
import com.galtevel.ingamesp.GaltevelInGameSP;

/**
 * A floating button over the activity's content, at y = position; a tap opens the notice board.
 */
public class FloatingMenu implements IFloating {

	private Activity mActivity;
	private int mDrawableId;
	private int mWidth;
	private int mHeight;
	private int mPosition;
	private FloatingListener mListener;
	private ImageView mButton;

	@Override
	public void initialize(GaltevelInGameSP context, int drawableId, int requestCode, int width, int height, int position, FloatingListener listener) {
		// A null context leaves the activity null, which show then reports through onFailure.
		mActivity = context == null ? null : context.getActivity();
		mDrawableId = drawableId;
		mWidth = width;
		mHeight = height;
		mPosition = position;
		mListener = listener;
	}

	@Override
	public void show() {
		// A drawable id of 0 is what GaltevelSDK passes when getIdentifier finds no icon.
		if (mActivity == null || mDrawableId == 0) {
			mListener.onFailure();
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the earlier button first means repeated show calls leave one button on
				// screen, not a stack of them.
				hide();
				mButton = new ImageView(mActivity);
				mButton.setImageResource(mDrawableId);
				mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CWebViewController.getInstance().showNewsWebViewWithNotice(mActivity);
					}
				});
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidth, mHeight);
				// With no gravity set, the button sits at the content's top start corner, and the
				// top margin moves it down by position pixels.
				params.topMargin = mPosition;
				mActivity.addContentView(mButton, params);
				mListener.onSucess();
			}
		});
	}

	@Override
	public void hide() {
		if (mButton != null && mButton.getParent() != null) {
			((ViewGroup) mButton.getParent()).removeView(mButton);
		}
		// Clearing the reference even when the button has no parent keeps a later hide from
		// touching an old view.
		mButton = null;
	}
}
