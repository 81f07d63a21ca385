/*
 * Holds d-pad, face and shoulder button states as shared static flags that the activity's key
 * handlers set on press and clear on release. init also sets every flag to false, so a flag read
 * before init is null.
 */
package doe2.android;

import tv.ouya.console.api.OuyaController;

public class ControllerManager
{
	public static Boolean dUpPressed;
	public static Boolean dDownPressed;
	public static Boolean dLeftPressed;
	public static Boolean dRightPressed;
	public static Boolean l1Pressed;
	public static Boolean l2Pressed;
	public static Boolean r2Pressed;
	public static Boolean oPressed;
	public static Boolean uPressed;
	public static Boolean yPressed;
	public static Boolean aPressed;

	public static void init()
	{
		OuyaController.init(DOE2Activity.context);

		oPressed = false;
		uPressed = false;
		yPressed = false;
		aPressed = false;

		l1Pressed = false;
		l2Pressed = false;
		r2Pressed = false;

		dUpPressed = false;
		dDownPressed = false;
		dLeftPressed = false;
		dRightPressed = false;
	}



	public static void dispose()
	{
	}

}
