/*
 * Holds down, pressed and position state for touch pointers 0 and 1, written by the view's touch
 * handler. init must run before any getter, and any other index throws.
 */
package doe2.android;

import java.util.ArrayList;

public class TouchManager
{
	public static ArrayList<Touch> touches;

	public static void init()
	{
		touches = new ArrayList<Touch>();
		
		touches.add(new Touch());
		touches.add(new Touch());
	}

	public static boolean isDown(int index)
	{
		return touches.get(index).down;
	}
	
	public static boolean isPressed(int index)
	{
		return touches.get(index).pressed;
	}
	
	public static int getX(int index)
	{
		return touches.get(index).x;
	}
	
	public static int getY(int index)
	{
		return touches.get(index).y;
	}

	public static void dispose()
	{
	}
}
