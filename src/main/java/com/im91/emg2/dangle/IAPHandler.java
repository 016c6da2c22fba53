/*
 * Starts a purchase through a charging library and shows its result as a toast on this handler's
 * thread, telling native game code which item was bought when it succeeds. onPay initialises
 * CallProcess with the activity, reuses one shared IPLListener bound to an IAPHandler, stores the
 * item number on it and calls payCharge. The listener later posts the result code in arg1 and the
 * item number in arg2 to handleMessage.
 */
package com.im91.emg2.dangle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.charge.port.firse.listener.OnPayoutListener;
import com.charge.port.firse.process.CallProcess;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class IAPHandler extends Handler
{
    public static final int INIT_FINISH = 10000;
    public static final int BILL_FINISH = 10001;
    public static final int QUERY_FINISH = 10002;
	public static final int UNSUB_FINISH = 10003;
	private Context context;
	
	public IAPHandler(Context context) {
		this.context = context;
	}
    
	@Override
	public void handleMessage(Message msg)
    {
		super.handleMessage(msg);
        // Negative codes are specific failures, 0 means no charging channel, 100 is success, and
        // any other code gets the generic retry message.
        switch (msg.arg1) {
            case -5:
            	showToast("支付失败，计费描述不能为空");
                break;
            case -4:
            	showToast("支付失败，请打开网络连接");
                break;
            case -3:
            	showToast("支付失败，手机没有sim卡");
                break;
            case -2:
            	showToast("支付失败，付费短信发送失败");
                break;
            case -1:
            	showToast("支付失败");
                break;
            case 0:
            	showToast("没有计费通道");
                break;
            case 100:
            	showToast("支付成功");
            	// Native code gets the item number minus one, e.g. item number 3 sends 2.
            	Cocos2dxRenderer.nativeHelperFun(msg.arg2 - 1);
                break;
            default:
                showToast("支付失败，请重试");
                break;
        }
    }
    
    private void showToast(String txt) {
    	Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Created on the first onPay only, so its handler and toast context come from the first
     * activity passed.
     */
    private static OnPayoutListener listener;

public static void onPay(Activity act, String strId, String strName)
    {
    CallProcess.getInstance().init(act);
                CallProcess.getInstance().setAppInfo("YOUR_APP_ID");
    	if (listener == null) {
            listener = new IPLListener(new IAPHandler(act));
    	}
        ((IPLListener) listener).itemId = Integer.parseInt(strId.substring(4));
                CallProcess.getInstance().payCharge(strId, strName, listener);
    }
}
