package com.im91.emg2.dangle;

import android.os.Message;

import com.charge.port.firse.listener.OnPayoutListener;

/**
 * Bridges SDK callbacks into IAPHandler messages.
 */
public class IPLListener implements OnPayoutListener {
	private IAPHandler iapHandler;

	public IPLListener(IAPHandler iapHandler) {
		this.iapHandler = iapHandler;
	}

	@Override
	public void onInitResult(int code) {
	}

	/** 支付回调，请根据自己的需求进行界面显示 **/
	@Override
	public void onPayoutResult(int resultcode) {
		Message msg = new Message();
		msg.arg1 = resultcode;
		// itemId is read when the result arrives, so it reflects the latest onPay call.
		msg.arg2 = itemId;
		iapHandler.sendMessage(msg);
	}
	public int itemId;
}
