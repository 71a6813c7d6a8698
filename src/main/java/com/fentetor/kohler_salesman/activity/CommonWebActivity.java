/*
 * Hosts one web page in a pull-to-refresh WebView, with a native title bar, two loading indicators
 * and a JavaScript bridge. onCreate sets up the loading animators and the title bar before
 * initWebView starts loading, because the page callbacks use both. Pages call back through
 * DialogJSInterface, whose methods turn into handler messages or runOnUiThread work so that views
 * are touched on the UI thread. Intent extras (title, URL, reload flag, id, type) configure each
 * instance, and pages can open further instances of this same activity, one of them for a result
 * that reloads this page. File inputs are answered through an image picker, and the pending
 * callback is held in a field until a result or a cancel arrives.
 */
package com.fentetor.kohler_salesman.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentetor.kohler_salesman.AppApplication;
import com.fentetor.kohler_salesman.R;
import com.fentetor.kohler_salesman.fragment.PlanFragment;
import com.fentetor.kohler_salesman.util.ImagePick;
import com.fentetor.kohler_salesman.util.NetWorkUtil;
import com.fentetor.kohler_salesman.util.PDFUtil;
import com.fentetor.kohler_salesman.util.T;
import com.fentetor.kohler_salesman.view.CommonRefreshHeader;
import com.fentetor.kohler_salesman.view.TitleBar;
import com.tencent.smtt.export.external.interfaces.JsResult;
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

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CommonWebActivity extends BaseActivity {

    /**
     * Intent extra keys that the init helpers read and openNewActivity writes; a non-empty TYPE
     * also triggers the read-count post.
     */
    public static final String TITLE = "TITLE";
    public static final String WEB_URL = "WEB_URL";
    public static final String IS_WEB_RELOAD_ABLE = "IS_WEB_RELOAD_ABLE";
    public static final String ID = "ID";
    public static final String TYPE = "TYPE";

    @ViewInject(R.id.rl_loading)
    private RelativeLayout rl_loading;
    @ViewInject(R.id.iv_loading)
    private ImageView iv_loading;
    @ViewInject(R.id.title_bar)
    private RelativeLayout title_bar;
    @ViewInject(R.id.rotate_header_list_view_frame)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.web_view)
    protected WebView web_view;
    @ViewInject(R.id.vs_content)
    protected ViewStub vs_content;
    @ViewInject(R.id.iv_load_first)
    private ImageView iv_load_first;
    protected TitleBar titleBar;
    private ObjectAnimator animLoading;
    /**
     * Read from IS_WEB_RELOAD_ABLE in initRefresh; after a page finishes, pull-to-refresh is
     * enabled only when this is true and the network is connected.
     */
    boolean mReloadAble = false;
    /**
     * Pending file-chooser callback from the page; handleCallback answers it once and clears it,
     * so each request gets exactly one reply.
     */
    private ValueCallback<Uri[]> mFilePathCallbackArray;
    private ImagePick ip;
    private AnimationDrawable animationDrawable;
    /**
     * Request code for the question page opened for a result; onActivityResult treats every other
     * request code as an image-picker result.
     */
    private static final int REQUEST_BRAND_ZJ = 0;
    /**
     * Message codes for handler; bridge calls post these so the work runs on the thread that
     * created the handler, which is the UI thread because the field is initialized along with the
     * activity.
     */
    private static final int WHAT_SET_PLAN_TAB_TO_JOINED = 1;
    private static final int WHAT_OPEN_NEW_ACTIVITY = 2;
    private static final int WHAT_SHOW_GIALOG = 3;
    private static final int WHAT_DISMISS_GIALOG = 4;
    private static final int WHAT_OPEN_ADD_ANSWER_WITH_RESULT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_web_view);
        // Fills the @ViewInject fields; every init step below relies on them being non-null.
        x.view().inject(this);
        // The first-load frame animation is the image's background drawable; onPageStarted starts
        // it and dismissFirstLoading stops it.
        animationDrawable = (AnimationDrawable) iv_load_first.getBackground();
        initViewStub();
        initLoading();
        initTitle();
        // Must run after initLoading and initTitle, because setUrl starts loading and the page
        // callbacks use animLoading and titleBar.
        initWebView();
        initRefresh();
        addReadNum();
    }

    /**
     * Posts the id and type extras to the click-count endpoint only when TYPE is non-empty; every
     * callback is empty, so neither success nor failure changes anything on screen.
     */
    private void addReadNum() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra(TYPE))) {
            RequestParams params = new RequestParams("http://shop.example/admin.php/notice/clicknum");
            params.addBodyParameter("id", getIntent().getStringExtra(ID));
            params.addBodyParameter("type", getIntent().getStringExtra(TYPE));
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void initLoading() {
        // Rotates the spinner 100 full turns (36000 degrees) over 120 seconds, one turn every 1.2
        // s at constant speed; showLoading restarts it from 0 and dismissLoading cancels it.
        animLoading = ObjectAnimator.ofFloat(iv_loading, "rotation", 100f * 360f);
        animLoading.setInterpolator(new LinearInterpolator());
        animLoading.setDuration(1000 * 120);
        // swallow clicks so the page below cannot be touched while loading
        rl_loading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initTitle() {
        String titleString = getIntent().getStringExtra(TITLE);
        // A missing title becomes empty, which lets onReceivedTitle fill the bar later from the
        // page's own title.
        titleString = titleString == null ? "" : titleString;
        titleBar = new TitleBar(this, title_bar, titleString);
        titleBar.back.setVisibility(View.VISIBLE);
        titleBar.back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For this one fixed title, the add button opens the question page for a result, through
        // the same handler message as the openAddAnswerWithResult bridge call.
        if ("品牌专家".equals(titleString)) {
            titleBar.add.setVisibility(View.VISIBLE);
            titleBar.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(WHAT_OPEN_ADD_ANSWER_WITH_RESULT);
                }
            });
        }
    }

    private void initWebView() {
        web_view.setVerticalScrollBarEnabled(false);
        web_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings webSettings = web_view.getSettings();
        // JavaScript is needed for the DialogJSInterface bridge registered below; LOAD_NO_CACHE
        // makes every load and reload fetch fresh content.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web_view.setWebViewClient(new CustomWebViewClient());
        web_view.setWebChromeClient(new CustomWebChromeClient());
        // Pages reach these methods through the global object named DialogJSInterface.
        web_view.addJavascriptInterface(new DialogJSInterface(), "DialogJSInterface");
        setUrl();
    }


    /**
     * Drives the loading indicators and the pull-to-refresh state from page events, and keeps all
     * navigation inside this web view.
     */
    class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // During a pull-to-refresh the header already shows progress, so the first-load
            // animation starts only for other loads.
            if (!mPtrFrame.isRefreshing()) {
                animationDrawable.start();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains(".pdf")) {
                PDFUtil.openPDF(CommonWebActivity.this, url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // For the integral page and the two fixed titles, the indicators stay up here; they go
            // away only through the dismissDialog bridge call or a load error.
            if (!url.contains("http://shop.example/sub/v3/integral-All.html") && !"活动详情".equals(titleBar.title.getText().toString().trim()) && !"品牌专家".equals(titleBar.title.getText().toString().trim())) {
                mPtrFrame.refreshComplete();
                dismissLoading();
                dismissFirstLoading();
            }

            if (url.contains("/sub/v3/submit.html")) {
                // On the submit page, passes the user's id, brand id and group id to the page's
                // getMemberId function as quoted string arguments.
                view.loadUrl("javascript:getMemberId('" + AppApplication.userModel.getId() + "','" + AppApplication.userModel.getBrand_id() + "','" + AppApplication.userModel.getGroup_id() + "')");
            }
            // Hook for subclasses, called after each finished page.
            CommonWebActivity.this.onPageFinished();
            // Pull-to-refresh stays off while offline even when reloading is allowed, and this is
            // re-checked after every page.
            if (NetWorkUtil.isNetworkConnected(CommonWebActivity.this)) {
                mPtrFrame.setEnabled(mReloadAble);
            } else {
                mPtrFrame.setEnabled(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides both loaders so the overlay does not block the view; dismissLoading also ends
            // any running refresh.
            dismissLoading();
            dismissFirstLoading();
        }
    }

    class CustomWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Shows the alert text as a long toast instead of a dialog and confirms at once, so
            // the page's script continues right away.
            T.showLong(CommonWebActivity.this, message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Confirms without asking, so every confirm() in the page returns true.
            result.confirm();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbackArray, FileChooserParams fileChooserParams) {
            // An earlier request that is still pending is answered with null first, so it is not
            // left waiting when the new one replaces it.
            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(null);
            }
            mFilePathCallbackArray = filePathCallbackArray;
            showDialog();
            return true;
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's title is used only when no title extra was given.
            if (TextUtils.isEmpty(titleBar.title.getText().toString())) {
                titleBar.title.setText(title);
            }

        }

        /**
         * Without camera permission, asks for it (or shows a hint toast when a rationale is due)
         * and cancels the current chooser request with null, so the page must ask again once
         * permission is granted. With permission, it reuses one ImagePick and turns a picker
         * dismissal into a null reply.
         */
        public void showDialog() {
            if (ContextCompat.checkSelfPermission(CommonWebActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(CommonWebActivity.this, Manifest.permission.CAMERA)) {
                    T.showLong(CommonWebActivity.this, "请允许APP获取摄像头权限");
                } else {
                    ActivityCompat.requestPermissions(CommonWebActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
                }
                handleCallback(null);
            } else {
                if (ip == null) {
                    ip = new ImagePick(CommonWebActivity.this);
                }
                ip.setCancel(new ImagePick.MyDismiss() {
                    @Override
                    public void dismiss() {
                        handleCallback(null);
                    }
                });
                ip.show();
            }
        }

    }

    /**
     * Empty hook; subclasses override it to act after each page load.
     */
    protected void onPageFinished() {
    }

    /**
     * Starts a new instance of this activity; a null id or type is left out, and with no type the
     * new instance skips the read-count post.
     */
    protected void openNewActivity(String title, String url, String id, String type) {
        Intent intent = new Intent(this, CommonWebActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(WEB_URL, url);
        if (id != null) {
            intent.putExtra(ID, id);
        }
        if (type != null) {
            intent.putExtra(TYPE, type);
        }
        startActivity(intent);
    }

    /**
     * Loads an empty string when there is no URL extra; subclasses may override this to choose the
     * URL.
     */
    protected void setUrl() {
        String webUrlString = getIntent().getStringExtra(WEB_URL);
        webUrlString = webUrlString == null ? "" : webUrlString;
        web_view.loadUrl(webUrlString);
    }

    private void setDatePicker() {
        // The dialog opens on today, and setMaxDate blocks any later day.
        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based; for example, month index 2 and day 7 become 03
                // and 07, giving a zero-padded year-month-day string.
                monthOfYear += 1;
                final String date = year + "-" + (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear + "") + "-" + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "");
                // Queued on the web view's message loop, so the JavaScript call runs after the
                // dialog callback returns.
                web_view.post(new Runnable() {
                    @Override
                    public void run() {
                        web_view.loadUrl("javascript:getCurrentDate('" + date + "')");
                    }
                });
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        datePicker.setMaxDate(c.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Carries the openNewWebView arguments to handler inside a Message.
     */
    class NewWebViewInfo {
        protected String title;
        protected String url;
        protected String id;
        protected String type;
        protected int requestCode;
    }

    /**
     * Methods the page's JavaScript can call; they run on a bridge thread, so UI work goes through
     * handler or runOnUiThread.
     */
    public class DialogJSInterface {

        @JavascriptInterface
        public void showDialog() {
            handler.sendEmptyMessage(WHAT_SHOW_GIALOG);
        }

        @JavascriptInterface
        public void dismissDialog() {
            handler.sendEmptyMessage(WHAT_DISMISS_GIALOG);
        }

        /**
         * Order submission, question submission and joining a plan each report RESULT_OK to the
         * caller and close this page.
         */
        @JavascriptInterface
        public void submitOrderSuccess() {
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void submitQuestionSuccess() {
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void joinPlanSuccess() {
            setResult(RESULT_OK);
            finish();
        }

        @JavascriptInterface
        public void showDatePicker() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDatePicker();
                }
            });
        }

        @JavascriptInterface
        public void openNewWebView(String title, String url) {
            NewWebViewInfo newWebViewInfo = new NewWebViewInfo();
            newWebViewInfo.title = title;
            newWebViewInfo.url = url;
            Message message = Message.obtain();
            message.what = WHAT_OPEN_NEW_ACTIVITY;
            message.obj = newWebViewInfo;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void openAddAnswerWithResult(String id, String type) {
            // Opens the question page through the same handler message as the title-bar add
            // button.
            handler.sendEmptyMessage(WHAT_OPEN_ADD_ANSWER_WITH_RESULT);
        }

        @JavascriptInterface
        public void openNewWebView(String title, String url, String id, String type) {
            NewWebViewInfo newWebViewInfo = new NewWebViewInfo();
            newWebViewInfo.title = title;
            newWebViewInfo.url = url;
            newWebViewInfo.id = id;
            newWebViewInfo.type = type;
            Message message = Message.obtain();
            message.what = WHAT_OPEN_NEW_ACTIVITY;
            message.obj = newWebViewInfo;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void setJifen(String jifen) {
            AppApplication.userModel.getUserSaleDataModel().setTotlePoint(jifen);
        }

        @JavascriptInterface
        public void reloadPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    web_view.reload();
                }
            });
        }

        @JavascriptInterface
        public void setPlanTabToJoined() {
            handler.sendEmptyMessage(WHAT_SET_PLAN_TAB_TO_JOINED);
        }

    }

    /**
     * Every message below is handled on the UI thread; returning false lets Handler go on to its
     * own handleMessage, which does nothing by default.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_OPEN_NEW_ACTIVITY:
                    NewWebViewInfo newWebViewInfo = (NewWebViewInfo) msg.obj;
                    openNewActivity(newWebViewInfo.title, newWebViewInfo.url, newWebViewInfo.id, newWebViewInfo.type);
                    break;
                case WHAT_SHOW_GIALOG:
                    showLoading();
                    break;
                case WHAT_DISMISS_GIALOG:
                    dismissLoading();
                    dismissFirstLoading();
                    break;
                case WHAT_SET_PLAN_TAB_TO_JOINED:
                    setResult(RESULT_OK);
                    PlanFragment.changePlanTab = "0";
                    break;
                case WHAT_OPEN_ADD_ANSWER_WITH_RESULT:
                    // Opens the question page for the current member with request code
                    // REQUEST_BRAND_ZJ; a RESULT_OK reply reloads this page in onActivityResult.
                    Intent intent = new Intent(CommonWebActivity.this, CommonWebActivity.class);
                    intent.putExtra(TITLE, "提问/建议");
                    intent.putExtra(WEB_URL, "http://shop.example/sub/v3/twjy.html?member_id=" + AppApplication.userModel.getId());
                    startActivityForResult(intent, REQUEST_BRAND_ZJ);
                    break;
            }
            return false;
        }

    });

    /**
     * Stops and hides the first-load animation; it does not appear again, since nothing sets it
     * back to visible.
     */
    private void dismissFirstLoading() {
        animationDrawable.stop();
        iv_load_first.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        // Fades the overlay to transparent and sets it GONE only when the fade ends, so it keeps
        // swallowing touches until then.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rl_loading, "alpha", 0);
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rl_loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        alpha.start();
        // Stops the spinner and ends any running pull-to-refresh, so this also acts as the
        // refresh-done signal.
        animLoading.cancel();
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
        }
    }


    /**
     * Hook for subclasses to use vs_content; it runs before the web view is set up.
     */
    protected void initViewStub() {

    }

    private void showLoading() {
        rl_loading.setVisibility(View.VISIBLE);
        // Made visible before fading in, because dismissLoading left it GONE with alpha 0.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rl_loading, "alpha", 1);
        alpha.start();
        iv_loading.setRotation(0);
        animLoading.start();
    }

    private void initRefresh() {
        mReloadAble = getIntent().getBooleanExtra(IS_WEB_RELOAD_ABLE, false);

        final CommonRefreshHeader header = new CommonRefreshHeader(this);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A refresh reloads the page only when reloading is allowed; checkCanDoRefresh tests the
        // web view's inner view, so a pull starts only when the page is scrolled to the top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (mReloadAble) {
                    web_view.reload();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, web_view.getView(), header);
            }
        });

        // Pull resistance is 1.7, a refresh triggers at 1.2 times the header height on release
        // rather than during the pull, and the header stays visible while refreshing.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // Starting state only; onPageFinished applies it again together with the network check.
        mPtrFrame.setEnabled(mReloadAble);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the question page reloads this page; any other RESULT_OK goes to the
        // image picker, and a non-OK result for other requests cancels the file request with null.
        if (requestCode == REQUEST_BRAND_ZJ) {
            if (resultCode == RESULT_OK) {
                web_view.reload();
            }
        } else if (resultCode == RESULT_OK) {
            ip.onActivityResult(requestCode, resultCode, data, new ImagePick.MyUri() {
                @Override
                public void getUri(Uri uri) {
                    handleCallback(uri);
                }
            });
        } else {
            handleCallback(null);
        }
    }

    /**
     * Wraps a picked uri in a one-element array or sends null for a cancel, then clears the field
     * so a later call does nothing.
     */
    private void handleCallback(Uri uri) {
        if (mFilePathCallbackArray != null) {
            if (uri != null) {
                mFilePathCallbackArray.onReceiveValue(new Uri[]{uri});
            } else {
                mFilePathCallbackArray.onReceiveValue(null);
            }
            mFilePathCallbackArray = null;
        }
    }


}
