package doe2.android;

public class Screen
{
	public static int width;
	public static int height;

	/**
	 * The renderer sets the display's size right after this.
	 */
	public static void init()
	{
		width = 0;
		height = 0;
	}
}
