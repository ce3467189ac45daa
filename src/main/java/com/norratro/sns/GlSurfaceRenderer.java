/*
 * A renderer that works only when the surface is created: it logs the GL vendor and renderer
 * strings and stores them through DeviceInfoStore under "gl_vendor" and "gl_renderer", using the
 * view's context. Drawing and resizing do nothing.
 */
package com.norratro.sns;

import android.opengl.GLSurfaceView;

import com.norratro.utils.android.DeviceInfoStore;
import com.norratro.utils.android.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlSurfaceRenderer implements GLSurfaceView.Renderer {

	final GameGlSurfaceView glSurfaceView;

	public GlSurfaceRenderer(final GameGlSurfaceView glSurfaceView) {
		this.glSurfaceView= glSurfaceView;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Any exception is swallowed, so a failed lookup or store leaves the values unsaved
		// without stopping the GL thread.
		try {
			Logger.logDebug("onSurfaceCreated");
			Logger.logDebug("vendor:" + gl.glGetString(GL10.GL_VENDOR));
			Logger.logDebug("renderer:" + gl.glGetString(GL10.GL_RENDERER));
			DeviceInfoStore.putValue(glSurfaceView.getContext(), "gl_vendor", gl.glGetString(GL10.GL_VENDOR));
			DeviceInfoStore.putValue(glSurfaceView.getContext(), "gl_renderer", gl.glGetString(GL10.GL_RENDERER));
		} catch(Exception e) {
		}
	}
}
