/*
 * Receives the outcome of a recording: discarded, or sent with path and seconds.
 */
package com.norvetra.util.view;

public interface RecordListener {
	public void onClearClick();
	public void onSendClick(String recordPath, int recordTime);
}
