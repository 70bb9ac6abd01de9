/*
 * Runs on the GL thread, takes the oldest recorded touch from the view's ring, and passes it to
 * the renderer as a numbered code.
 */
package com.rentevo.push;

import android.view.MotionEvent;

class TouchDispatchTask implements Runnable
{
	final GameSurfaceView outer;

	TouchDispatchTask(GameSurfaceView sv)
	{
		this.outer = sv;
	}

	public void run() {
		// Reads one slot per task and advances readIndex with the same & 0xF wrap; with one task
		// queued per recorded event, reads follow writes in order.
		int type = this.outer.touchEvents[0][this.outer.readIndex];
		int x = this.outer.touchEvents[1][this.outer.readIndex];
		int y = this.outer.touchEvents[2][this.outer.readIndex];
		this.outer.readIndex++;
		this.outer.readIndex &= 0xF;
		// The codes are 0 down, 1 up, 2 move, 3 pointer down and 4 pointer up; any other action,
		// such as cancel, is consumed without a renderer call.
		switch (type)
		{
			case MotionEvent.ACTION_DOWN :
				outer.activity.mGLRenderer.TouchEvent(0, x, y);
				break;
			case MotionEvent.ACTION_UP :
				outer.activity.mGLRenderer.TouchEvent(1, x, y);
				break;
			case MotionEvent.ACTION_MOVE :
				outer.activity.mGLRenderer.TouchEvent(2, x, y);
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				outer.activity.mGLRenderer.TouchEvent(3, x, y);
				break;	    			
				
			case MotionEvent.ACTION_POINTER_UP:
				outer.activity.mGLRenderer.TouchEvent(4, x, y);
				break;
				
		}
	}
}
