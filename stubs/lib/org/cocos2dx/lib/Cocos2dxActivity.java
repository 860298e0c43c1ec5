// Stand-in for the cocos2d-x engine's Cocos2dxActivity: a frame layout holding a plain view (showing the splash) in place of the GL surface.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout frameLayout;
	protected GLView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frameLayout = new FrameLayout(this);
		mGLView = new GLView(this);
		mGLView.setScaleType(ImageView.ScaleType.FIT_XY);
		mGLView.setImageResource(getSplashResID());
		frameLayout.addView(mGLView);
		setContentView(frameLayout);
		onInit();
	}

	protected int getSplashResID() {
		return 0;
	}

	public boolean onInit() {
		return true;
	}

	public static class GLView extends ImageView {
		public GLView(Context context) {
			super(context);
		}

		public void onResume() {
		}

		public void onPause() {
		}
	}
}
