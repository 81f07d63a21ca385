/*
 * Drives the game loop on the GL thread. The first frame after the surface exists initializes the
 * helper classes and the native library in order, then sizes the screen. Every frame then computes
 * the elapsed seconds, runs native control, clears one-frame press flags, and updates and draws.
 */
package doe2.android;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DOE2GLRenderer implements GLSurfaceView.Renderer
{
	private Context context;
	private boolean initialized = false;
	private boolean contextCreated = false;
	private long lastTime;
	

	DOE2GLRenderer(Context c) {
		context = c;
		lastTime = 0;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		System.out.println("Java: Surface Created");
		contextCreated = true;
	}

	public synchronized void onDrawFrame(GL10 gl)
	{
		long currentTime;

		if(contextCreated == false)
			return;

		if(!initialized)
		{
			System.out.println("Java: Initializing");
			
			//in order of initialization
			Environment.init();
			Screen.init();
			TouchManager.init();
			ControllerManager.init();
			DOE2Lib.init();
			
			Display display = DOE2Activity.doe2Activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			Screen.width = size.x;
			Screen.height = size.y;
			DOE2Lib.screenWidth = Screen.width;
			DOE2Lib.screenHeight = Screen.height;
			
			DOE2Lib.reshape();

			lastTime = SystemClock.uptimeMillis();
			initialized = true;
		}
		currentTime = SystemClock.uptimeMillis();
		// Millisecond uptime becomes seconds: frames at 1000 and 1016 ms give 0.016. Because
		// lastTime is set during init, the first frame's delta is near 0.
		Environment.timeDelta = (currentTime - lastTime) / 1000.0f;
		DOE2Lib.timeDelta = Environment.timeDelta;
		lastTime = currentTime;
		
		DOE2Lib.control();
		// Presses last one frame and are cleared right after control, while held state in buttons
		// and the touch down flags stays.
		DOE2Lib.pressedButtons.clear();
		
		TouchManager.touches.get(0).pressed = false;
		TouchManager.touches.get(1).pressed = false;
		
		DOE2Lib.update();
		
		DOE2Lib.draw();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Before the first frame has initialized there is nothing to reshape, since that frame
		// reads the display size itself.
		if(!contextCreated || !initialized)
			return;
		
		Screen.width = width;
		Screen.height = height;
		DOE2Lib.screenWidth = Screen.width;
		DOE2Lib.screenHeight = Screen.height;
		System.out.println("JAVA: Surface Changed");
		
		DOE2Lib.reshape();
	}
}
