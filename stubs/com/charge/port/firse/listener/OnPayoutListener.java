/*
 * Stand-in for the billing SDK's result listener (outside code that no registry serves).
 * Only what IPLListener implements.
 */
package com.charge.port.firse.listener;

public interface OnPayoutListener {
	void onInitResult(int code);

	void onPayoutResult(int resultcode);
}
