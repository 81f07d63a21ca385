package doe2.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * A GLSurfaceView with an OpenGL ES 2.0 context, which the engine's shaders need.
 */
public class GL2View extends GLSurfaceView
{
	public GL2View(Context context)
	{
		super(context);

		// Must come before setRenderer.
		setEGLContextClientVersion(2);
	}
}
