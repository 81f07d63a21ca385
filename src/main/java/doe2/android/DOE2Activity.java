/*
 * Hosts the game. On create it stores itself in static fields for other classes, shows a
 * fullscreen GL view and starts a timer that asks that view to render every 10 ms. Presses and
 * releases of the d-pad, A, B, X, Y, L1, L2 and R2 flip the matching ControllerManager flags, and
 * other keys fall through to the default Activity handling. Pause and resume are passed to the
 * view, and destroy cancels the timer.
 */
package doe2.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class DOE2Activity extends Activity
{
	/**
	 * Static handles to the live activity, read by the renderer, preferences, sound and controller
	 * code; they are set first in onCreate so they exist before the view and its renderer are
	 * built.
	 */
	public static Context context;
	public static DOE2Activity doe2Activity;
	
	private DOE2GL2View mGLView;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		context = this;
		doe2Activity = this;

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mGLView = new DOE2GL2View(getApplication());
		setContentView(mGLView);

		// The timer thread only requests frames, and the view draws only when asked, so this 10 ms
		// period caps the rate at about 100 frames per second.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				mGLView.requestRender();
			}
		}, 0, 10);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent key)
	{
		
		// Each handled key returns true so the event counts as consumed; B sets oPressed and X
		// sets uPressed.
		boolean returnValue = true;
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
			ControllerManager.dUpPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			ControllerManager.dDownPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			ControllerManager.dLeftPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			ControllerManager.dRightPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_B)
			ControllerManager.oPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_X)
			ControllerManager.uPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_Y)
			ControllerManager.yPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_A)
			ControllerManager.aPressed = true;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_L1)
			ControllerManager.l1Pressed = true;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_L2)
			ControllerManager.l2Pressed = true;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_R2)
			ControllerManager.r2Pressed = true;
		else
			returnValue = super.onKeyDown(keyCode, key);
		
		return returnValue;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent key)
	{
		// Mirrors onKeyDown and clears the same flag on release, so a flag stays true only while
		// its key is held.
		boolean returnValue = true;
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
			ControllerManager.dUpPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			ControllerManager.dDownPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			ControllerManager.dLeftPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			ControllerManager.dRightPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_B)
			ControllerManager.oPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_X)
			ControllerManager.uPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_Y)
			ControllerManager.yPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_A)
			ControllerManager.aPressed = false;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_L1)
			ControllerManager.l1Pressed = false;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_L2)
			ControllerManager.l2Pressed = false;
		else if(keyCode == KeyEvent.KEYCODE_BUTTON_R2)
			ControllerManager.r2Pressed = false;
		else
			returnValue = super.onKeyUp(keyCode, key);
		
		return returnValue;
	}

	//Closing the app properly
	public static void justExit()
	{
		// Ends the whole process at once, so the remaining activity lifecycle callbacks do not
		// run.
		System.exit(0);
	}

	// Called when the activity is about to go in the background
	@Override
	protected void onPause() {
		// Do this first!
		super.onPause();

		// Pass along the event to our GLSurfaceView!
		mGLView.onPause();
	}
	// Called when the activity is about to come back in the foreground
	@Override
	protected void onResume() {
		// Do this first!
		super.onResume();

		mGLView.onResume();
	}

	// Stops the frame timer, which would otherwise keep running and hold the old view
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
}
