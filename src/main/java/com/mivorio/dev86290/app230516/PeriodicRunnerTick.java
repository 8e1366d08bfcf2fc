/*
 * Runs the owner's task, then reposts the owner's repeater after the owner's interval, until
 * stop() removes it or the task is null.
 */
package com.mivorio.dev86290.app230516;

final class PeriodicRunnerTick implements Runnable
{
	final PeriodicRunner owner;
PeriodicRunnerTick(PeriodicRunner owner)
{
	this.owner=owner;
}

@Override
public void run() {
	if (owner.task!=null) {
		owner.task.run();
		owner.handler.postDelayed(owner.repeater, owner.interval);
	}	
}
}
