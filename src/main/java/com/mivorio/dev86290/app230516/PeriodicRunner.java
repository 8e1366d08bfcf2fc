package com.mivorio.dev86290.app230516;

import android.os.Handler;

public final class PeriodicRunner
{
	Handler handler;
	Runnable task;
	Runnable repeater;
	boolean running;
	int interval=500;
	/**
	 * With a null task no repeater is created; the interval is 500 ms.
	 */
	public PeriodicRunner(Runnable task) {
		if (task!=null) {
			this.task=task;
			
			repeater=new PeriodicRunnerTick(this);    	
			
			
		}
		handler=new Handler();		
	}
	
	/**
	 * Removes the pending tick, so the task runs no more until the repeater is posted again.
	 */
	public void stop() {
		handler.removeCallbacks(repeater);
		running=false;
	}
}
