/*
 * Loads a web page keyed by the logged-in member, store and brand ids, with no pull refresh. On
 * each resume, a static changePlanTab value of "0" or "1" switches the page's tab through its
 * changePlanTab script and is then cleared so it acts once, while any other value is left
 * untouched.
 */
package com.fentetor.kohler_salesman.fragment;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.view.TitleBar;
import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class PlanFragment extends BaseWebFragment {

	public static String changePlanTab;
	private WebView mWebView;
	@Override
	void setTitle(TitleBar titleBar) {
		titleBar.title.setText("活动");
	}

	@Override
	void setRefresh(PtrClassicFrameLayout ptrFrame) {

	}

	@Override
	void setWebView(WebView webView) {
		mWebView = webView;
		webView.loadUrl("http://shop.example/sub/v3/jh.html?member_id="+AppApplication.userModel.getId()+"&&store_id="+AppApplication.userModel.getStore_id()+"&&brand_id="+AppApplication.userModel.getBrand_id());
	}

	@Override
	public void onResume() {
		super.onResume();
		if("0".equals(changePlanTab)){
			mWebView.loadUrl("javascript:changePlanTab('0')");
			changePlanTab = null;
		}else if("1".equals(changePlanTab)){
			mWebView.loadUrl("javascript:changePlanTab('1')");
			changePlanTab = null;
		}
	}
}
