/*
 * Receives the WeChat SDK's payment callback: the intent goes to the shared API object, and for
 * type 5 responses the error codes 0, -1 and -2 are forwarded to the WeChat manager; the activity
 * finishes in every case.
 */
package com.sollelia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sollelia.Declare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

// 微信支付回调
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private Declare app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Declare) this.getApplication();
		app.getWxManager().getWxApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	// 微信支付的回调信息
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5) {
			// Any other error code is not forwarded, so the manager hears nothing for it.
			switch (resp.errCode) {
			case 0:
				app.getWxManager().onWxPayResult(0);
				break;
			case -1:
				app.getWxManager().onWxPayResult(-1);
				break;
			case -2:
				app.getWxManager().onWxPayResult(-2);
				break;
			}
		}
		finish();
	}

}
