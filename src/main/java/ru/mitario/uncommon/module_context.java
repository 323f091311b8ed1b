/*
 * Lets modules read host-supplied values, here a device identifier.
 */
package ru.mitario.uncommon;

public interface module_context {
	String get_device_id (); 
}
