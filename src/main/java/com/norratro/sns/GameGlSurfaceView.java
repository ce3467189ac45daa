/*
 * A GLSurfaceView whose renderer stores the GL vendor and renderer strings when its surface is
 * created.
 */
package com.norratro.sns;

import android.content.Context;
import android.opengl.GLSurfaceView;

// GLのベンダー・レンダラー情報を取得するためのView
public class GameGlSurfaceView extends GLSurfaceView {
	public GameGlSurfaceView(final Context context) {
		super(context);

		setRenderer(new GlSurfaceRenderer(this));
	}
}
