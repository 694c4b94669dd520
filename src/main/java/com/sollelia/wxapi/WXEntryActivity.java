/*
 * Receives the WeChat SDK's login callback: the intent goes to the shared API object, and a
 * successful auth response whose state matches the expected string passes its code to the app's
 * WeChat manager; the activity finishes after every response.
 */
package com.sollelia.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sollelia.Declare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private Declare app;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (Declare)this.getApplication();
		// handleIntent calls back onReq or onResp on this activity.
		app.getWxManager().getWxApi().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType()==1 && resp.errCode == 0){
			SendAuth.Resp newResp = (SendAuth.Resp) resp;
			// 校验 state，只处理本应用发起的登录请求
			if (newResp.state.equals("juntuan_weixin_login")) {
				String code = newResp.code;
				
				// 用授权码继续登录
				app.getWxManager().onWxAuthCode(true, code);
			}
		}
		this.finish();
	}

}
