/*
 * Hosts a web page in a WebView with pull-to-refresh, a first-load animation and a touch-blocking
 * spinner overlay, leaving title, refresh frame and WebView setup to subclasses through three
 * abstract hooks run during the first onCreateView. Page events from CustomWebViewClient and calls
 * from the page's JavaScript through DialogJSInterface drive the same show and dismiss loading
 * methods; bridge calls reach the views through handler messages or web_view.post. The inflated
 * root view is cached and reused when the view is recreated, and the static IS_RELOAD flag asks
 * the next view creation to reload. Pages can open CommonWebActivity, and a RESULT_OK from it
 * reloads the page.
 */
package com.fentetor.kohler_salesman.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.util.NetWorkUtil;
import com.fentetor.kohler_salesman.util.PDFUtil;
import com.fentetor.kohler_salesman.view.CommonRefreshHeader;
import com.fentetor.kohler_salesman.view.TitleBar;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.base_web_view)
public abstract class BaseWebFragment extends BaseFragment {

    /**
     * Bridge calls are relayed as these codes so the overlay and activity work runs on the thread
     * that handler was created on.
     */
    private static final int WHAT_SHOW_LOADING = 0;
    private static final int WHAT_DIMISS_LOADING = 1;
    private static final int WHAT_OPEN_NEW_ACTIVITY = 2;

    /** 判断是否重新加载 */
    public static boolean IS_RELOAD = false;

    /**
     * Request code for opening CommonWebActivity for a result; onActivityResult reloads the page
     * only for this code with RESULT_OK.
     */
    private static final int REQUEST_TO_PLAN_DETAIL = 0;

    private AnimationDrawable animationDrawable;
    private ObjectAnimator animLoading;
    /**
     * Kept across onCreateView calls so the WebView and its loaded page survive when the
     * fragment's view is torn down and recreated.
     */
    View rootView;
    private TitleBar titleBar;

    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.rotate_header_list_view_frame)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.web_view)
    private WebView web_view;
    @ViewInject(R.id.rl_loading)
    private RelativeLayout rl_loading;
    @ViewInject(R.id.iv_load_first)
    private ImageView iv_load_first;
    @ViewInject(R.id.iv_loading)
    private ImageView iv_loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds and initialises the view; the init steps must follow
        // super.onCreateView because they read the injected fields.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            //1.初始化加载动画
            animationDrawable = (AnimationDrawable) iv_load_first.getBackground();
            //2.初始化菊花部分
            initLoading();
            //3.初始化标题
            initTitle();
            //4.初始化WebView
            initWebView();
            //5.初始化可以刷新部分
            initRefresh();
        } else {
            
            // A cached view may still be attached to its old container, and Android rejects adding
            // a view that already has a parent, so it is detached first.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
            // A reused view reloads through an animated pull refresh, whose onRefreshBegin calls
            // web_view.reload; clearing the flag here keeps onViewCreated from reloading a second
            // time.
            if (IS_RELOAD) {
                mPtrFrame.autoRefresh();
                IS_RELOAD = false;
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only still true for a freshly built view, since the reuse branch above has already
        // cleared the flag.
        if (IS_RELOAD) {
            web_view.reload();
            IS_RELOAD = false;
        }
        // 如果刷新中，被销毁了，重新回到主界面，需要执行这个方法，恢复原样
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
        }
    }

    private void initLoading() {
        // A target of 360000 degrees over 1200000 ms is 1000 turns, so with the linear
        // interpolator the spinner makes one steady turn every 1.2 s; showLoading resets rotation
        // to 0 before each start.
        animLoading = ObjectAnimator.ofFloat(iv_loading, "rotation", 360000);
        animLoading.setInterpolator(new LinearInterpolator());
        animLoading.setDuration(1200000);      // 1200秒
        // 为了阻断穿透
        rl_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initTitle() {
        // Starts with an empty title; subclasses fill it in setTitle, and openNewActivity later
        // compares its text.
        titleBar = new TitleBar(getActivity(), title_bar, "");
        setTitle(titleBar);
    }

    private void initWebView() {
        //去掉默认滚动条
        web_view.setVerticalScrollBarEnabled(false);
        //拉升过度隐藏
        web_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = web_view.getSettings();
        //支持JS
        settings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode lets pages laid out for a wider width be zoomed out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.setWebViewClient(new CustomWebViewClient());
        web_view.setWebChromeClient(new CustomWebChromeClient());
        // Pages reach the bridge under the name DialogJSInterface, which must match what their
        // scripts call.
        web_view.addJavascriptInterface(new DialogJSInterface(), "DialogJSInterface");
        // The subclass hook runs last, so anything it loads already has both clients and the
        // bridge in place.
        setWebView(web_view);
    }

    /**
     * 处理与js交互
     */
    public class DialogJSInterface {

        /**
         * Bridge methods post messages instead of touching views, because WebView bridge calls do
         * not arrive on the main thread.
         */
        @JavascriptInterface
        public void showDialog() {
            handler.sendEmptyMessage(WHAT_SHOW_LOADING);
        }

        @JavascriptInterface
        public void dismissDialog() {
            handler.sendEmptyMessage(WHAT_DIMISS_LOADING);
        }

        @JavascriptInterface
        public void showDatePicker() {
            // Posting to web_view shows the dialog on the UI thread; the chosen date goes back to
            // the page through getCurrentDate, not as a return value.
            web_view.post(new Runnable() {
                @Override
                public void run() {
                    setDatePicker();
                }
            });
        }

        /**
         * Two overloads let pages pass just title and URL, or also id and type; fields not passed
         * stay null and openNewActivity then leaves them out of the Intent.
         */
        @JavascriptInterface
        public void openNewWebView(String title, String url) {
            NewWebViewInfo info = new NewWebViewInfo();
            info.title = title;
            info.url = url;

            Message msg = Message.obtain();
            msg.what = WHAT_OPEN_NEW_ACTIVITY;
            msg.obj = info;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openNewWebView(String title, String url, String id, String type) {
            NewWebViewInfo info = new NewWebViewInfo();
            info.title = title;
            info.url = url;
            info.id = id;
            info.type = type;
            Message msg = Message.obtain();
            msg.what = WHAT_OPEN_NEW_ACTIVITY;
            msg.obj = info;
            handler.sendMessage(msg);
        }

        /**
         * Unlike the other bridge methods this is not posted to the handler, so an override of
         * changeTitleBarFilter runs on the bridge's calling thread.
         */
        @JavascriptInterface
        public void changeFilter(String s) {
            changeTitleBarFilter(s);
        }

    }

    /**
     * Empty hook for subclasses that react to filter strings sent by the page.
     */
    protected void changeTitleBarFilter(String s) {

    }

    /**
     * Carries the openNewWebView arguments in a Message's obj field.
     */
    class NewWebViewInfo {
        protected String title;
        protected String url;
        protected String id;
        protected String type;
    }

    protected void openNewActivity(String title, String url, String id, String type) {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("WEB_URL", url);
        // Two-argument openNewWebView calls therefore add no ID or TYPE extras.
        if (id != null) {
            intent.putExtra("ID", id);
        }
        if (type != null) {
            intent.putExtra("TYPE", type);
        }
        // Only a fragment whose title reads 活动 waits for a result, so a RESULT_OK from the opened
        // page reloads this one; any other title just starts the activity.
        if ("活动".equals(titleBar.title.getText().toString())){
            startActivityForResult(intent, REQUEST_TO_PLAN_DETAIL);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Built at field initialisation without an explicit Looper, so it delivers on the looper of
     * the thread that creates the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_LOADING:
                    showLoading();
                    break;
                // Dismissing also hides the first-load animation, so a page that ends loading
                // through the bridge clears both overlays.
                case WHAT_DIMISS_LOADING:
                    dismissLoading();
                    dismissFirstLoading();
                    break;
                case WHAT_OPEN_NEW_ACTIVITY:
                    // WHAT_OPEN_NEW_ACTIVITY is sent only by the openNewWebView overloads, each
                    // attaching a NewWebViewInfo as obj.
                    NewWebViewInfo info = (NewWebViewInfo) msg.obj;
                    openNewActivity(info.title, info.url, info.id, info.type);
                    break;
            }
            return false;
        }
    });

    /**
     * 定义WebViewClient类处理WebView相关请求与通知。
     */
    class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // During a pull refresh the header already shows progress, so the first-load animation
            // starts only for other loads.
            if (!mPtrFrame.isRefreshing()) {
                animationDrawable.start();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing .pdf anywhere, query included, goes to PDFUtil; every other link
            // loads in this same WebView, and returning true stops the default handling.
            if (url.contains(".pdf")) {
                PDFUtil.openPDF(getActivity(), url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // For these two pages loading ends only when the page calls dismissDialog or an error
            // is received.
            if (url.contains("/sub/v3/Orders.html") || url.contains("/sub/v3/jh.html")) {
                // 这两个页面不在此处结束加载
            } else {
                mPtrFrame.refreshComplete();
                dismissLoading();
                dismissFirstLoading();
            }
            // Re-checked after every page finish: with no network pull-to-refresh stays off until
            // a later load finishes while connected.
            if (NetWorkUtil.isNetworkConnected(getActivity())) {
                mPtrFrame.setEnabled(true);
            } else {
                mPtrFrame.setEnabled(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Errors clear both overlays, and dismissLoading also completes a running pull refresh
            // so the header does not stay open.
            dismissLoading();
            dismissFirstLoading();
        }
    }

    /**
     * 定义WebChromeClient类，拦截文件选择
     */
    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return true;
        }
    }

    private void setDatePicker() {
        // The dialog opens on today, taken from the same Calendar that caps the selectable
        // maximum.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1; month and day are zero-padded, so month
                // index 2 and day 5 give the string year-03-05.
                String s_month = (monthOfYear + 1) + "";
                if ((monthOfYear + 1) < 10) {
                    s_month = "0" + s_month;
                }
                String s_day = dayOfMonth + "";
                if (dayOfMonth < 10) {
                    s_day = "0" + s_day;
                }
                String time = year + "-" + s_month + "-" + s_day;
                // Hands the date to the page's global getCurrentDate function as a quoted string
                // argument.
                web_view.loadUrl("javascript:getCurrentDate('" + time + "')");
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(calendar.getTimeInMillis()); // 最大时间为现在
        datePickerDialog.show();
    }

    private void dismissFirstLoading() {
        // Nothing here makes iv_load_first visible again, so after the first finished or failed
        // load only its animation restarts, while hidden, on later page starts.
        animationDrawable.stop();
        iv_load_first.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        // Fades from the current alpha to 0 and sets GONE only when the fade ends, so the overlay
        // keeps blocking touches during the fade.
        ObjectAnimator anim = ObjectAnimator.ofFloat(rl_loading, "alpha", 0.0f);
        anim.addListener(new Animator.AnimatorListener() {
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
        anim.start();
        // The spinner stops at once rather than after the fade.
        animLoading.cancel();
        // Also ends a pull refresh, which covers loads that finish through the bridge instead of
        // onPageFinished.
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
        }
    }

    private void showLoading() {
        // Made visible before fading in, because a previous dismiss left it GONE at alpha 0.
        rl_loading.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rl_loading, "alpha", 1f);
        alpha.start();
        iv_loading.setRotation(0);
        animLoading.start();
    }

    /**
     * 初始化刷新
     */
    private void initRefresh() {
        final CommonRefreshHeader header = new CommonRefreshHeader(getActivity());
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                web_view.reload();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the WebView's inner scrolling view from getView()
                // cannot scroll further up, that is when the page is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, web_view.getView(), header);
            }
        });
        // Pulls meet a resistance of 1.7, a refresh needs 1.2 header heights of pull, and with
        // pull-to-refresh off it fires on release rather than once that distance is reached; the
        // header stays shown while refreshing.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setEnabled(true);
        // The subclass hook gets the frame after all defaults are set, so its settings replace
        // these.
        setRefresh(mPtrFrame);
    }

    /**
     * 必须：子类需要重写方法，设置刷新
     * @param mPtrFrame
     */
    abstract void setRefresh(PtrClassicFrameLayout mPtrFrame);

    /**
     * 必须：子类需要重写方法，完成界面设置，重新设置title，设置左右title
     * @param titleBar
     */
    abstract void setTitle(TitleBar titleBar);

    /**
     * 必须：子类需要重写方法，完成界面设置，设置webview
     * @param web_view
     */
    abstract void setWebView(WebView web_view);


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started for the 活动 title reloads, and only on RESULT_OK; a cancelled
        // result leaves the page unchanged.
        if (requestCode == REQUEST_TO_PLAN_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                web_view.reload();
            }
        }
    }
}
