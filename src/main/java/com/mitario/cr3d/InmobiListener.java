/*
 * Callbacks for an interstitial ad: loaded, failed and completed.
 */
package com.mitario.cr3d;

public interface InmobiListener
{
	public void onCompleted();
	public void onFailed();
	public void onLoaded();
}
