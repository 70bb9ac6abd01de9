/*
 * Runs on the UI thread and places a RendererNotifyTask on the GL thread's event queue.
 */
package com.rentevo.push;

class SurfaceDestroyTask implements Runnable
{
	final GameSurfaceView outer;
	SurfaceDestroyTask(GameSurfaceView sv)
	{
		this.outer = sv;
	}
	
	public void run() {
		this.outer.queueEvent(new RendererNotifyTask(this));
	}
}
