/*
 * Stand-in for FMOD's Java audio output under its older name (the sound engine is native and is
 * not part of this project): the same thing as AudioDevice.
 */
package org.fmod;

public class FMODAudioDevice extends AudioDevice {
}
