/*
 * Hosts the orders web page inside BaseWebFragment, which hands it a title bar, a refresh frame
 * and a web view through setTitle, setRefresh and setWebView. setTitle must run before setWebView,
 * because setWebView uses the title bar saved there to show and wire the filter button. Pages
 * opened from the add button or through openNewActivity start for result with
 * REQUEST_SUBMIT_ORDER, and a RESULT_OK return reloads the orders page.
 */
package com.fentetor.kohler_salesman.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.view.TitleBar;
import com.tencent.smtt.sdk.WebView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class OrderFragment extends BaseWebFragment {
	private WebView mWebView;
	private TitleBar mTitleBar;
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Checked in onResume; when set, the page is refreshed once through the pull frame and the
	 * flag is cleared.
	 */
	public static boolean IS_RELOAD;
	public static final int REQUEST_SUBMIT_ORDER = 0x00;
	@Override
	void setWebView(final WebView webView) {
		mWebView = webView;
		mWebView.loadUrl("http://shop.example/sub/v3/Orders.html?member_id="+AppApplication.userModel.getId());
		mTitleBar.filter.setVisibility(View.VISIBLE);

		mTitleBar.filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs the page's own leftViewShow script function.
				webView.loadUrl("javascript:leftViewShow()");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(IS_RELOAD){
			mPtrFrame.autoRefresh();
			IS_RELOAD = false;
		}
	}

	@Override
	void setRefresh(PtrClassicFrameLayout ptrFrame) {
		mPtrFrame = ptrFrame;
	}

	@Override
	protected void openNewActivity(String title, String url, String id, String type) {
		Intent intent = new Intent(getActivity(), CommonWebActivity.class);
		intent.putExtra("TITLE",title);
		intent.putExtra("WEB_URL",url);
		startActivityForResult(intent,REQUEST_SUBMIT_ORDER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_SUBMIT_ORDER){
			if(resultCode== Activity.RESULT_OK){
				mWebView.reload();
			}
		}
	}

	@Override
	void setTitle(TitleBar titleBar) {
		titleBar.title.setText("订单");
		titleBar.add.setVisibility(View.VISIBLE);
		titleBar.add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CommonWebActivity.class);
				intent.putExtra("TITLE","提交订单");
				intent.putExtra("WEB_URL", "http://shop.example/sub/v3/submit.html");
				startActivityForResult(intent,REQUEST_SUBMIT_ORDER);
			}
		});
		mTitleBar = titleBar;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so changeTitleBarFilter can
	 * be called from another thread while the icon still changes on this one.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// changeTitleBarFilter never sets msg.what, so it keeps its default 0, which equals
			// WHAT_CHANGE_FILTER.
			if(msg.what ==WHAT_CHANGE_FILTER){
				if(msg.arg1==0){
					mTitleBar.filter.setImageResource(R.mipmap.icon_filter);
				}else if(msg.arg1==1){
					mTitleBar.filter.setImageResource(R.mipmap.icon_filter);
				}
			}
			return false;
		}
	});

	private static final int WHAT_CHANGE_FILTER = 0;
	@Override
	protected void changeTitleBarFilter(String str) {
		// Only "0" and "1" send a message; any other string is ignored.
		if("0".equals(str)){
			Message msg = Message.obtain();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}else if("1".equals(str)){
			Message msg = Message.obtain();
			msg.arg1 = 1;
			handler.sendMessage(msg);
		}
	}
}
