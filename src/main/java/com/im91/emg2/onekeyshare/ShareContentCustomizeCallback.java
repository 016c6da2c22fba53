/*
 * Hook to adjust share parameters per platform before sharing.
 */
package com.im91.emg2.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
