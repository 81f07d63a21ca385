package tv.ouya.console.api;

import android.content.Context;

/**
 * Stand-in for the controller SDK of the console that the game runs on, which no registry serves.
 * It holds only what ControllerManager calls, and does nothing: keys reach DOE2Activity as plain
 * Android key events.
 */
public class OuyaController
{
	public static void init(Context context)
	{
	}
}
