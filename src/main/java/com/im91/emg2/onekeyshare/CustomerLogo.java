/*
 * Label, icon and click action for one extra entry in a share list.
 */
package com.im91.emg2.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	/** 标签名称 */
	public String label;
	/** 标签图标 */
	public Bitmap logo;
	/** 点击操作 */
	public View.OnClickListener listener;
}
