/*
 * Runs on the GL thread and notifies on mGLRenderer, which wakes the wait in
 * GameSurfaceView.surfaceDestroyed.
 */
package com.rentevo.push;

class RendererNotifyTask implements Runnable
{
	final SurfaceDestroyTask outer;
	
	RendererNotifyTask(SurfaceDestroyTask task)
	{
		this.outer = task;
	}
	
	public void run() {
		synchronized (this.outer.outer.activity.mGLRenderer) {
			this.outer.outer.activity.mGLRenderer.notify();
		}
	}
}
