/*
 * Shares state with the native library "doe2", which is loaded when the class is first used. Java
 * code writes input lists, mouse position, screen size and time delta into its static fields, and
 * the renderer calls its native init, reshape, control, update and draw.
 */
package doe2.android;

import java.io.BufferedReader;
import java.util.ArrayList;

public class DOE2Lib
{
	//Mirror of button variables
	public static ArrayList<Integer> pressedButtons = new ArrayList<Integer>();
	public static ArrayList<Integer> buttons = new ArrayList<Integer>();
	
	public static int mouseX = 0;
	public static int mouseY = 0;
	
		public static ArrayList<Touch> touches = new ArrayList<Touch>();

	//global variables for file access
	public static BufferedReader file = null;
	public static String line = null;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public static float timeDelta = 0.0f;
	
	//loading up our native library
	static
	{
		System.loadLibrary("doe2");
	}

	public static native void init();
	public static native void reshape();
	public static native void control();
	public static native void update();
	public static native void draw();

}
