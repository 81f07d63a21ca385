/*
 * Keeps the frame time delta that the renderer writes each frame, and stores string save values in
 * the activity's private preferences.
 */
package doe2.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Environment
{
	public static float timeDelta;

	public static void init()
	{
		timeDelta = 0.0f;
	}

	public static float getTimeDelta()
	{
		return timeDelta;
	}

	public static void dispose()
	{}

	public static void setSaveData(String variable, String value)
	{
		SharedPreferences sharedPref = DOE2Activity.doe2Activity.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(variable, value);
		// commit writes synchronously, so the value is saved when this returns.
		editor.commit();
	}
	
	public static String getSaveData(String variable, String defaultValue)
	{
		SharedPreferences sharedPref = DOE2Activity.doe2Activity.getPreferences(Context.MODE_PRIVATE);
		return sharedPref.getString(variable, defaultValue);
	}
	
}
