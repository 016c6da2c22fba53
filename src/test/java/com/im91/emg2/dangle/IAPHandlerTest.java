/*
 * Drives IAPHandler.onPay against the stub billing SDK. Each test checks the latest toast text and
 * whether the engine stub logged under the Cocos2dxRenderer tag. The stub's answer lives in a
 * singleton field, so payAnswered sets it before paying. The After method puts it back to -1 so
 * that a paid code cannot leak into later tests.
 */
package com.im91.emg2.dangle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.charge.port.firse.process.CallProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPHandlerTest {

	private String pay(String id, String name) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IAPHandler.onPay(activity, id, name);
		// Runs the tasks waiting on the main looper, so a toast shown from there exists before it
		// is read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	private String payAnswered(int code) {
		CallProcess.getInstance().answerForTest(code);
		return pay("ABCD12", "100 gold");
	}

	@After
	public void unpaid() {
		CallProcess.getInstance().answerForTest(-1);
	}

	@Test
	public void unpaidByDefaultAndNoEngineCall() {
		assertEquals("支付失败", pay("ABCD12", "100 gold"));
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxRenderer").isEmpty());
	}

	@Test
	public void paidItemCallsEngineWithItemNumberLessOne() {
		assertEquals("支付成功", payAnswered(100));
		// The code 100 is the only one here that reaches the engine, and it reaches it exactly
		// once.
		assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxRenderer").size());
		assertEquals("nativeHelperFun 11", ShadowLog.getLogsForTag("Cocos2dxRenderer").get(0).msg);
	}

	@Test
	public void emptyNameShowsDescriptionText() {
		// An empty name makes the stub answer -5 whatever code was set.
		assertEquals("支付失败，计费描述不能为空", pay("ABCD12", ""));
	}

	@Test
	public void restOfCodeTable() {
		assertEquals("没有计费通道", payAnswered(0));
		assertEquals("支付失败，付费短信发送失败", payAnswered(-2));
		assertEquals("支付失败，手机没有sim卡", payAnswered(-3));
		assertEquals("支付失败，请打开网络连接", payAnswered(-4));
		// 7 is not in the table, so it stands for any other code and gets the generic retry text.
		assertEquals("支付失败，请重试", payAnswered(7));
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxRenderer").isEmpty());
	}
}
