/*
 * Runs on the GL thread after the view resumes and calls the native resume.
 */
package com.rentevo.push;

import GLRenderer.GLRenderer;

class ResumeTask implements Runnable
{
	
	final GameSurfaceView outer;
	ResumeTask(GameSurfaceView sv)
	{
		this.outer = sv;
	}
	public void run() {
		GLRenderer.onNdkResume();
	}
}
