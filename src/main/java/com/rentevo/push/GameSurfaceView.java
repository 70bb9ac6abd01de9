/*
 * Hosts the game's GL surface and feeds touch input to the renderer. The UI thread records each
 * touch as (action, x, y) in a 16-slot ring and queues a TouchDispatchTask on the GL thread, which
 * reads the next slot. One task is queued per recorded touch, so reads keep step with writes.
 * Pause and resume reach native code through queued tasks, and on exit surfaceDestroyed waits
 * briefly for the GL thread before the surface goes.
 */
package com.rentevo.push;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;

public class GameSurfaceView extends GLSurfaceView
{

	 
	final GameActivity activity;

	/**
	 * Row 0 holds the masked action, row 1 x and row 2 y, so column i of all three rows is one
	 * event.
	 */
	int[][] touchEvents;
	int writeIndex;
	/**
	 * prevIndex trails writeIndex by one and is -1 until the first event, so the first touch takes
	 * no delta.
	 */
	int prevIndex;
	int readIndex;

	/**
	 * Set to 1 once a move passes the 12-pixel threshold, and reset by any down or pointer-down.
	 */
	int dragging;



	public GameSurfaceView(GameActivity activity, Context context)
	{
		super(context);
		this.activity = activity;
		this.touchEvents = new int[3][16];
		this.writeIndex = 0;
		this.prevIndex = -1;
		this.readIndex = 0;
		this.dragging = 0;

	}

	@Override
	public void onPause()
	{

		// The pause task is queued before super.onPause, and the resume task after super.onResume,
		// so native pause and resume run on the GL thread around its lifecycle.
		queueEvent(new PauseTask(this));
		super.onPause();
		
		
		
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY );
		
	}

	@Override
	public void onResume( )
	{
		
		super.onResume();

		this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		queueEvent(new ResumeTask(this));
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// touches go into a 16-slot ring buffer (action, x, y) read on the GL thread
		if (activity.editState == 0)
		{
			// Masking with 0xFF drops the pointer index bits and keeps only the action code.
			this.touchEvents[0][this.writeIndex] = event.getAction() & 0xFF;
			switch (this.touchEvents[0][this.writeIndex])
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				default:
					this.touchEvents[1][this.writeIndex] = (int) event.getX();
					this.touchEvents[2][this.writeIndex] = (int) event.getY();
					break;
					
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					// The pointer index sits above bit 8; for example, action 0x0105 gives pointer
					// 1 with ACTION_POINTER_DOWN (5).
					int pindex =event.getAction()  >> 8 ;
					touchEvents[1][writeIndex] = (int) event.getX(pindex);
					touchEvents[2][writeIndex] = (int) event.getY(pindex);
				}
				break;
			}
			
			if (this.touchEvents[0][this.writeIndex] == MotionEvent.ACTION_DOWN
			|  this.touchEvents[0][this.writeIndex] == MotionEvent.ACTION_POINTER_DOWN)
				this.dragging = 0;
			
			if (this.prevIndex >= 0)
			{
				int dx = this.touchEvents[1][this.writeIndex] - this.touchEvents[1][this.prevIndex]; 
				int dy = this.touchEvents[2][this.writeIndex] - this.touchEvents[2][this.prevIndex];
				
				dx = dx < 0 ? -dx : dx;
				dy = dy < 0 ? -dy : dy;
				
				// moves under 12 pixels are dropped until a drag has started
				if (this.touchEvents[0][this.writeIndex] == MotionEvent.ACTION_MOVE)
				{
					// For example, a move of dx 5, dy 9 before any drag returns without advancing
					// the indexes, so the next event overwrites that slot and no task is queued.
					if (dx < 12 && dy < 12 && this.dragging == 0)
						return false;

					this.dragging = 1;
				}
				
				// a release close to the previous point snaps back onto it
				if ((this.touchEvents[0][this.writeIndex] == MotionEvent.ACTION_UP || this.touchEvents[0][this.writeIndex] == MotionEvent.ACTION_POINTER_UP)
				&& dx < 12 && dy < 12
				&& this.touchEvents[0][this.prevIndex] != MotionEvent.ACTION_MOVE)
				{
					this.touchEvents[1][this.writeIndex] = touchEvents[1][this.prevIndex];
					this.touchEvents[2][this.writeIndex] = touchEvents[2][this.prevIndex];
				}
			}

			this.writeIndex++;
			// Masking with 0xF wraps index 15 back to 0.
			this.writeIndex &= 0xF;
			this.prevIndex++;
			this.prevIndex &= 0xF;
			this.queueEvent(new TouchDispatchTask(this));
		}
		else if (GameActivity.enableEditText != null && event.getAction() == MotionEvent.ACTION_UP ) {
			
			InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(GameActivity.enableEditText.getWindowToken(), 0);
			GameActivity.enableEditText = null;
			this.activity.editState  = 0;
			GameActivity.SoftKeyFoucsChanged(true);
		}
		return true;
	}
	
	

	@Override
	public void surfaceDestroyed(SurfaceHolder h)
	{
		// On exit, a SurfaceDestroyTask posted to the UI thread queues a RendererNotifyTask on the
		// GL thread. That task notifies on mGLRenderer, and this thread waits on it for at most
		// 100 ms before the surface is torn down.
		if (GameActivity.isExit == 1)
		{
			activity.runOnUiThread(new SurfaceDestroyTask(this));
			synchronized (activity.mGLRenderer)
			{
				try
				{
					activity.mGLRenderer.wait(100);
				}
				catch (InterruptedException ex)
				{
				}
			}
		}
		
		super.surfaceDestroyed(h);
	}
}
