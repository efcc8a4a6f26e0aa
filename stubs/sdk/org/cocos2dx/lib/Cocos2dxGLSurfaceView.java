/*
 * Stand-in for the cocos2d-x engine's view (org.cocos2dx.lib.Cocos2dxGLSurfaceView).
 * The engine is not rebuilt here: this view has no GL thread and no renderer, and
 * queueEvent runs each event at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	/**
	 * Runs r at once, unlike GLSurfaceView, which queues it for its GL thread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}
}
