/*
 * Shared flag and monitor recording that the purchase list should be polled again.
 */
package ru.mitario.rare;

class TaskQueryObject {
	public boolean queried;

	TaskQueryObject() {
		queried = false;
	}
}
