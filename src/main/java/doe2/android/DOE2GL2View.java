package doe2.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

class DOE2GL2View extends GL2View {
	private DOE2GLRenderer mRenderer;

	public DOE2GL2View(Context context) {
		super(context);

		mRenderer = new DOE2GLRenderer(context);
		setRenderer(mRenderer);
		// Frames render only on requestRender, which the activity's timer calls every 10 ms.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		// Asks to keep the EGL context across pause, because the renderer initializes only once.
		setPreserveEGLContextOnPause(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		System.exit(0);
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		System.exit(0);
		return true;
	}

	/**
	 * Relies on TouchManager.init having run in the first frame. Pointer ids 0 and 1 index its two
	 * slots.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean returnValue = true;

		// Touches come on the UI thread and frames on the GL thread. A frame holds the renderer's
		// lock while it reads and clears the same lists, so a touch waits for it to end.
		synchronized(mRenderer)
		{
			int pointerIndex = 0;
			int pointerID = 0;

			// Taken from the first pointer on every event, even one whose id is ignored below.
			DOE2Lib.mouseX = (int)e.getX();
			DOE2Lib.mouseY = (int)e.getY();
			
			pointerIndex = e.getActionIndex();
			pointerID = e.getPointerId(pointerIndex);
			
			// only the first two pointers are tracked
			if(pointerID > 1)
				return false;
			
			if(e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN )
			{
				// A touch counts as a left mouse click. The renderer clears pressedButtons every
				// frame, and buttons is cleared on release.
				DOE2Lib.pressedButtons.add(0); //MOUSE_BUTTON_LEFT
				DOE2Lib.buttons.add(0); //MOUSE_BUTTON_LEFT
			
				TouchManager.touches.get(pointerID).down = true;
				TouchManager.touches.get(pointerID).pressed = true;
			
				TouchManager.touches.get(pointerID).x = (int)e.getX(pointerIndex);
				TouchManager.touches.get(pointerID).y = (int)e.getY(pointerIndex);

				// Keeps only the latest down, at the first pointer's position.
				DOE2Lib.touches.clear();
				Touch t = new Touch();
				t.setX((int)e.getX());
				t.setY((int)e.getY());
				DOE2Lib.touches.add(t);
			}
			else if(e.getActionMasked() == MotionEvent.ACTION_MOVE)
			{
				int pointerCount = e.getPointerCount();
			
				// Only the first two pointers in the event are copied, and only those with ids 0 and 1.
				for(pointerIndex = 0; pointerIndex < pointerCount && pointerIndex <= 1; pointerIndex++)
				{
					pointerID = e.getPointerId(pointerIndex);
					if(pointerID > 1)
						continue;
				
					TouchManager.touches.get(pointerID).x = (int)e.getX(pointerIndex);
					TouchManager.touches.get(pointerID).y = (int)e.getY(pointerIndex);
				}
			}
			else if(e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
			{
				for(int i = 0; i < DOE2Lib.buttons.size(); i++)
				{
					if(DOE2Lib.buttons.get(i) == 0) //MOUSE_BUTTON_LEFT
						DOE2Lib.buttons.remove(i);
				}
			
				TouchManager.touches.get(pointerID).down = false;
			
				TouchManager.touches.get(pointerID).x = (int)e.getX(pointerIndex);
				TouchManager.touches.get(pointerID).y = (int)e.getY(pointerIndex);
			}
		}
		
		return returnValue;
	}
}
