package doe2.android;

/**
 * One pointer's state. pressed lasts for one frame, down until the pointer is lifted.
 */
public class Touch
{
	public int x;
	public int y;
	public boolean down;
	public boolean pressed;

	public void setX(int x)
	{
		this.x = x;
	}

	public void setY(int y)
	{
		this.y = y;
	}
}
