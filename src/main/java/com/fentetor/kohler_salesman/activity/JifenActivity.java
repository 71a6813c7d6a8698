/*
 * An X5 WebView screen whose starting URL, title text and pull-to-refresh permission come from
 * intent extras. Tapping the title fades a panel of three radio buttons in or out; choosing one
 * loads a different record page for the current member id and starts a refresh. Two loading
 * indicators are used: a frame animation that runs from page start, and a spinning overlay that
 * page script shows through DialogJSInterface. The script's dismiss call, or a load error, ends
 * the refresh and hides both. JavaScript calls reach the UI only through the Handler's two message
 * codes.
 */
package com.fentetor.kohler_salesman.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.util.NetWorkUtil;
import com.fentetor.kohler_salesman.util.PDFUtil;
import com.fentetor.kohler_salesman.view.CommonRefreshHeader;
import com.fentetor.kohler_salesman.view.TitleBar;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 积分页面
 */
public class JifenActivity extends BaseActivity {
    /**
     * Intent extra keys: the page URL read in initWebView, the title read in initTitle, and the
     * reload flag read in initRefresh and again in onPageFinished.
     */
    public static final String WEB_URL = "WEB_URL";
    public static final String TITLE = "TITLE";
    public static final String IS_WEB_RELOAD_ABLE = "IS_WEB_RELOAD_ABLE";


    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.iv_loading)
    private ImageView iv_loading;
    @ViewInject(R.id.rl_loading)
    private RelativeLayout rl_loading;
    @ViewInject(R.id.rotate_header_list_view_frame)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.web_view)
    private WebView web_view;
    @ViewInject(R.id.iv_load_first)
    private ImageView iv_load_first;

    @ViewInject(R.id.ll_filter_wrap)
    private LinearLayout ll_filter_wrap;
    @ViewInject(R.id.rb_all)
    private RadioButton rb_all;
    @ViewInject(R.id.rb_get_money)
    private RadioButton rb_get_money;
    @ViewInject(R.id.rb_reward)
    private RadioButton rb_reward;
    @ViewInject(R.id.rg_wrap)
    private RadioGroup rg_wrap;

    private AnimationDrawable animationDrawable;
    private TitleBar titleBar;

    /**
     * True while the filter panel is open; the title tap flips it, and any radio selection resets
     * it to false.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jifen);
        x.view().inject(this);

        // The cast throws ClassCastException unless the background of iv_load_first is an
        // AnimationDrawable.
        animationDrawable = (AnimationDrawable) iv_load_first.getBackground();

        // animLoading must exist before page script can call showLoading, and titleBar and
        // mPtrFrame must be set up before the radio listener below uses them.
        initLoading();
        initTitle();
        initWebView();
        initRefresh();

        // Picking a filter closes the panel, restores the down arrow and swaps both the page and
        // the title text.
        rg_wrap.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideFilterWrap();
                isShow = false;
                titleBar.title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getApplicationContext(), R.mipmap.arrow_down), null);
                titleBar.title.setCompoundDrawablePadding(DensityUtil.dip2px(5));
                switch (checkedId) {
                    case R.id.rb_all:
                        // The member id goes into the query string, so AppApplication.userModel
                        // must be non-null here.
                        web_view.loadUrl("http://sale.example/sub/v3/integral-All.html?member_id=" + AppApplication.userModel.getId());
                        titleBar.title.setText("全部积分记录");
                        // autoRefresh runs onRefreshBegin, which calls reload only when the reload
                        // extra was true.
                        mPtrFrame.autoRefresh();
                        break;
                    case R.id.rb_get_money:
                        web_view.loadUrl("http://sale.example/sub/v3/integral-withdraw.html?member_id=" + AppApplication.userModel.getId());
                        titleBar.title.setText("积分提现记录");
                        mPtrFrame.autoRefresh();
                        break;
                    case R.id.rb_reward:
                        web_view.loadUrl("http://sale.example/sub/v3/integral-reward.html?member_id=" + AppApplication.userModel.getId());
                        titleBar.title.setText("积分变更记录");
                        mPtrFrame.autoRefresh();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * The view is made visible before the fade to alpha 1 starts, so the fade-in can be seen.
     */
    private void showFilterWrap() {
        ll_filter_wrap.setVisibility(View.VISIBLE);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(ll_filter_wrap, "alpha", 1);
        animatorAlpha.start();
    }

    /**
     * The visibility change to GONE waits for onAnimationEnd so the fade can finish first; a view
     * at alpha 0 would still take touches.
     */
    private void hideFilterWrap() {
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(ll_filter_wrap, "alpha", 0);
        animatorAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ll_filter_wrap.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorAlpha.start();
    }

    private ObjectAnimator animLoading;

    private void initLoading() {
        // 100 × 360 = 36000 degrees over 120000 ms gives 100 turns at 1.2 s per turn (300°/s),
        // kept steady by the linear interpolator. The spin stops after two minutes unless
        // showLoading restarts it.
        animLoading = ObjectAnimator.ofFloat(iv_loading, "rotation", 100 * 360);
        animLoading.setInterpolator(new LinearInterpolator());
        animLoading.setDuration(120000);
        // The empty listener consumes taps so they do not reach the page under the overlay.
        rl_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//拦截loading层的点击事件
            }
        });
    }

    private void initTitle() {
        // A missing extra becomes an empty title rather than null.
        String title = getIntent().getStringExtra(TITLE);
        if (title == null) {
            title = "";
        }
        titleBar = new TitleBar(this, title_bar, title);
        titleBar.back.setVisibility(View.VISIBLE);
        titleBar.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This sets the closed-panel state: a down arrow drawn 5 dp to the right of the title
        // text.
        titleBar.title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getApplicationContext(), R.mipmap.arrow_down), null);
        titleBar.title.setCompoundDrawablePadding(DensityUtil.dip2px(5));
        titleBar.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow follows the panel: up while it is open, down while it is closed.
                if (!isShow) {
                    showFilterWrap();
                    titleBar.title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getApplicationContext(), R.mipmap.arrow_up), null);
                    titleBar.title.setCompoundDrawablePadding(DensityUtil.dip2px(5));
                } else {
                    hideFilterWrap();
                    titleBar.title.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getApplicationContext(), R.mipmap.arrow_down), null);
                    titleBar.title.setCompoundDrawablePadding(DensityUtil.dip2px(5));
                }
                isShow = !isShow;

            }
        });
    }

    private void initWebView() {
        web_view.setVerticalScrollBarEnabled(false);
        web_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = web_view.getSettings();
        // JavaScript must be enabled for the page to call DialogJSInterface.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches every load from the network, so records are not served stale.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.setWebViewClient(new CustomWebViewClient());
        // Page scripts reach the object under the name "DialogJSInterface".
        web_view.addJavascriptInterface(new DialogJSInterface(), "DialogJSInterface");
        String url = getIntent().getStringExtra(WEB_URL);
        // With no URL extra, an empty string is loaded.
        if (url == null) {
            url = "";
        }
        web_view.loadUrl(url);
    }

    private void dismissFirstLoading() {
        // Stopping the animation as well as hiding the view keeps frames from advancing while it
        // is hidden.
        animationDrawable.stop();
        iv_load_first.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(rl_loading, "alpha", 0);
        animatorAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rl_loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorAlpha.start();
        // The spin is cancelled at once while the overlay is still fading out.
        animLoading.cancel();
    }

    private void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(rl_loading, "alpha", 1);
        animatorAlpha.start();
        // Rotation is reset so each spin starts from 0° toward the 36000° target.
        iv_loading.setRotation(0);
        animLoading.start();
    }

    private void initRefresh() {
        // When the extra is missing this is false, which turns off both pull-to-refresh and
        // reload. It is final so the anonymous handler can capture it.
        final boolean reloadAble = getIntent().getBooleanExtra(IS_WEB_RELOAD_ABLE, false);
        CommonRefreshHeader header = new CommonRefreshHeader(this);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (reloadAble) {
                    web_view.reload();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The test runs on web_view.getView(), the view that actually scrolls, so a pull
                // only counts when the page is already at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, web_view.getView(), header);
            }
        });
        // A refresh fires when the user releases (setPullToRefresh(false)) after dragging past 1.2
        // × the header height; with a 100 px header that is 120 px. The header stays up while
        // refreshing.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setEnabled(reloadAble);
    }

    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // During a pull refresh the header already shows progress, so the first-load animation
            // starts only for other loads.
            if (mPtrFrame.isRefreshing() == false) {
                animationDrawable.start();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing ".pdf", even in its query, goes to PDFUtil. Every other link
            // loads in this same view, and returning true stops the WebView from handling the link
            // itself.
            if (url.contains(".pdf")) {
                PDFUtil.openPDF(JifenActivity.this, url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pull is re-enabled only when both the network is up and the extra allows it; offline
            // it stays disabled.
            if (NetWorkUtil.isNetworkConnected(JifenActivity.this)) {
                mPtrFrame.setEnabled(getIntent().getBooleanExtra(IS_WEB_RELOAD_ABLE, false));
            } else {
                mPtrFrame.setEnabled(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // An error ends the refresh and hides both indicators, just as the script's dismiss
            // call does.
            mPtrFrame.refreshComplete();
            dismissLoading();
            dismissFirstLoading();
        }
    }

    /**
     * Script calls are posted to the Handler rather than touching views here.
     */
    public class DialogJSInterface {
        @JavascriptInterface
        public void showDialog() {
            handler.sendEmptyMessage(WHAT_SHOW_DIALOG);
        }

        @JavascriptInterface
        public void dismissDialog() {
            handler.sendEmptyMessage(WHAT_DIMISS_DIALOG);
        }
    }

    /**
     * The Handler is created with the activity, so messages run on the main thread. Returning
     * false also lets Handler.handleMessage run after the callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_DIALOG:
                    showLoading();
                    break;
                case WHAT_DIMISS_DIALOG:
                    mPtrFrame.refreshComplete();
                    dismissLoading();
                    dismissFirstLoading();
                    break;
            }
            return false;
        }
    });

    /**
     * Message codes: 0 shows the spinning overlay, 1 ends the refresh and hides both indicators.
     */
    private static final int WHAT_SHOW_DIALOG = 0;
    private static final int WHAT_DIMISS_DIALOG = 1;

}
