/*
 * Stand-in for FMOD's Java audio output (the sound engine is native and is not part of this
 * project): start and stop only track whether output is running.
 */
package org.fmod;

public class AudioDevice {
	private boolean running;

	public synchronized void start() {
		running = true;
	}

	public synchronized void stop() {
		running = false;
	}
}
