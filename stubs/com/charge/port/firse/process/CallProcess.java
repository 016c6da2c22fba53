/*
 * Stand-in for the billing SDK (outside code that no registry serves). It charges nothing and
 * answers unpaid: -1, or -5 when the billing description is empty. Only a test's own call to
 * answerForTest may make it report another code.
 */
package com.charge.port.firse.process;

import android.app.Activity;

import com.charge.port.firse.listener.OnPayoutListener;

public class CallProcess {
	private static final CallProcess instance = new CallProcess();

	private int answer = -1;

	private CallProcess() {
	}

	public static CallProcess getInstance() {
		return instance;
	}

	public void init(Activity activity) {
	}

	public void setAppInfo(String appId) {
	}

	public void payCharge(String id, String name, OnPayoutListener listener) {
		if (name == null || name.length() == 0)
			listener.onPayoutResult(-5);
		else
			listener.onPayoutResult(answer);
	}

	/** For tests only: the code that later payments report. */
	public void answerForTest(int code) {
		answer = code;
	}
}
