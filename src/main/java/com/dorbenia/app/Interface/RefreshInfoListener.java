/*
 * Callback that passes a list position and a boolean refresh flag to whoever implements it.
 */
package com.dorbenia.app.Interface;

public interface RefreshInfoListener {

	public void refreshinfo(int refreshpos, boolean isRefresh);

}
