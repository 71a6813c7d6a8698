/*
 * Covers the web screens: the points-record screen with its filter, and the common web screen with
 * its titles, JavaScript bridge calls, submit ids, brand-experts question button and photo file
 * chooser. Before each test a member 101 of brand 4 and group 1 becomes the app's user, since
 * pages take ids from it. open builds any activity with a title, URL, reload flag and an optional
 * id and type. web unwraps the platform WebView inside the app's wrapper so ShadowWebView can
 * report loads, reloads, clients and bridges. next idles the main looper before taking the started
 * intent.
 */
package com.fentetor.kohler_salesman;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.activity.JifenActivity;
import com.fentetor.kohler_salesman.fragment.PlanFragment;
import com.fentetor.kohler_salesman.model.UserModel;
import com.fentetor.kohler_salesman.model.UserSaleDataModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebScreenTest extends AppTestBase {
    static final String HOST = "http://sale.app.example/sub/v3/";

    @Before
    public void member() {
        UserModel user = new UserModel();
        user.setId("101"); user.setBrand_id("4"); user.setGroup_id("1");
        user.setUserSaleDataModel(new UserSaleDataModel());
        AppApplication.userModel = user;
    }

    static <T extends Activity> T open(Class<T> c, String title, String url, String... idType) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("TITLE", title)
                .putExtra("WEB_URL", url).putExtra("IS_WEB_RELOAD_ABLE", true);
        // idType holds ID then TYPE, and only its length is checked, so both must be given or
        // neither; one value alone would throw.
        if (idType.length > 0) i.putExtra("ID", idType[0]).putExtra("TYPE", idType[1]);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static WebView web(Activity a) {
        // The wrapper's inner view is cast to the platform WebView so that shadowOf applies.
        return (WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.web_view)).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String loaded(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    static Intent next(Activity a) {
        idle();
        // Idling first lets calls posted to the main thread start their activity.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** Runs a page's call as the JavaScript bridge does: on a thread of its own, with no looper. */
    static void onBridgeThread(Runnable call) throws InterruptedException {
        // join waits for the call to return; anything it posted to the main looper still needs
        // idle() afterwards.
        Thread t = new Thread(call);
        t.start();
        t.join();
    }

    static void assertOpened(Intent i, String title, String url) {
        assertEquals(title, i.getStringExtra("TITLE"));
        assertEquals(url, i.getStringExtra("WEB_URL"));
    }

    @Test
    public void pointsRecordsFilterLoadsEachChoiceForTheMember() {
        JifenActivity plain = Robolectric.buildActivity(JifenActivity.class, new Intent().putExtra("WEB_URL", HOST + "integral-All.html")).setup().get();
        // Without IS_WEB_RELOAD_ABLE, the rotate_header_list_view_frame stays disabled even after
        // the page finishes.
        shadowOf(web(plain)).getWebViewClient().onPageFinished(web(plain), loaded(plain));
        assertFalse(plain.findViewById(R.id.rotate_header_list_view_frame).isEnabled());
        JifenActivity a = open(JifenActivity.class, "全部积分记录", HOST + "integral-All.html?member_id=101");
        assertEquals(HOST + "integral-All.html?member_id=101", loaded(a));
        // Tapping the title shows the filter.
        a.findViewById(R.id.title).performClick();
        waitFor(() -> a.findViewById(R.id.ll_filter_wrap).getVisibility() == View.VISIBLE);
        String[][] pages = {{"withdraw", "积分提现记录"}, {"reward", "积分变更记录"}, {"All", "全部积分记录"}};
        int[] buttons = {R.id.rb_get_money, R.id.rb_reward, R.id.rb_all};
        // Each choice loads that kind of record for member 101 on the host in the expected URL,
        // not HOST, and renames the title.
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            assertEquals("http://sale.example/sub/v3/integral-" + pages[i][0] + ".html?member_id=101", loaded(a));
            assertEquals(pages[i][1], title(a));
        }
        View wrap = a.findViewById(R.id.ll_filter_wrap);
        // After a choice the filter hides by itself, and tapping the title shows it again.
        waitFor(() -> wrap.getVisibility() == View.GONE);
        a.findViewById(R.id.title).performClick();
        waitFor(() -> wrap.getVisibility() == View.VISIBLE);
    }

    @Test
    public void webScreenServesThePageAndItsCalls() throws Exception {
        CommonWebActivity a = open(CommonWebActivity.class, "资讯", HOST + "read.html?news_id=12", "12", "news");
        ShadowWebView w = shadowOf(web(a));
        w.getWebChromeClient().onReceivedTitle(web(a), "页面");
        // A page title from the chrome client doesn't replace a title passed in the intent;
        // compare the null-title case below.
        assertEquals("资讯", title(a));
        assertEquals(HOST + "read.html?news_id=12", loaded(a));
        // Opening a news page with an id and type news records one click for it.
        waitFor(() -> backend.clicks("news", "12") == 1);
        // Other links load in the same WebView and are reported as handled.
        assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(web(a), HOST + "b.html"));
        assertEquals(HOST + "b.html", loaded(a));
        CommonWebActivity.DialogJSInterface js = (CommonWebActivity.DialogJSInterface) w.getJavascriptInterface("DialogJSInterface");
        js.showDialog();
        waitFor(() -> a.findViewById(R.id.rl_loading).getVisibility() == View.VISIBLE);
        js.dismissDialog();
        waitFor(() -> a.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
        // showDatePicker runs off the main thread, as from the bridge; the dialog exists only
        // after the main looper is idled.
        onBridgeThread(js::showDatePicker);
        idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month index 2 reaches the page as 03, zero-padded along with the day.
        d.updateDate(2026, 2, 5);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:getCurrentDate('2026-03-05')", loaded(a));
        js.openNewWebView("新页面", HOST + "a.html");
        assertOpened(next(a), "新页面", HOST + "a.html");
        // The trailing id and type are passed on as the new screen's ID and TYPE extras.
        js.openNewWebView("资讯", HOST + "read.html?news_id=7", "7", "news");
        Intent i = next(a);
        assertOpened(i, "资讯", HOST + "read.html?news_id=7");
        assertEquals("7", i.getStringExtra("ID"));
        assertEquals("news", i.getStringExtra("TYPE"));
        // The question page URL is built from the current member id, 101.
        js.openAddAnswerWithResult("1", "2");
        assertOpened(next(a), "提问/建议", "http://shop.example/sub/v3/twjy.html?member_id=101");
        // setJifen writes the total into the user's sale data.
        js.setJifen("88");
        assertEquals("88", AppApplication.userModel.getUserSaleDataModel().getTotlePoint());
        // reloadPage from the bridge thread does not reload at once; the reload runs only when the
        // main looper is idled.
        onBridgeThread(js::reloadPage);
        assertEquals(0, w.getReloadInvocations());
        idle();
        assertEquals(1, w.getReloadInvocations());
        // setPlanTabToJoined sets the static changePlanTab to "0" and the screen's result to
        // RESULT_OK; the static is reset afterwards.
        js.setPlanTabToJoined();
        idle();
        assertEquals("0", PlanFragment.changePlanTab);
        PlanFragment.changePlanTab = null;
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A JavaScript alert is shown as a toast of its message.
        w.getWebChromeClient().onJsAlert(web(a), "", "已保存", new JsResult(r -> { }));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // Each of the three success calls, invoked by name on a fresh screen, finishes it with
        // RESULT_OK.
        for (String m : new String[]{"submitOrderSuccess", "submitQuestionSuccess", "joinPlanSuccess"}) {
            CommonWebActivity b = open(CommonWebActivity.class, "提交订单", HOST + "submit.html");
            CommonWebActivity.DialogJSInterface.class.getMethod(m).invoke(shadowOf(web(b)).getJavascriptInterface("DialogJSInterface"));
            assertTrue(b.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        }
    }

    @Test
    public void pageTitleSubmitIdsAndBrandExpertsQuestion() {
        // With no title in the intent, the page's own title is used.
        CommonWebActivity a = open(CommonWebActivity.class, null, HOST + "submit.html");
        shadowOf(web(a)).getWebChromeClient().onReceivedTitle(web(a), "提交订单");
        assertEquals("提交订单", title(a));
        // When the submit page finishes, the member id, brand id and group id are passed to the
        // page's getMemberId.
        shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), HOST + "submit.html");
        assertEquals("javascript:getMemberId('101','4','1')", loaded(a));
        CommonWebActivity z = open(CommonWebActivity.class, "品牌专家", HOST + "zj-list.html?member_id=101");
        // The add button on the brand-experts list opens the question page, and a RESULT_OK from
        // it reloads the list exactly once.
        z.findViewById(R.id.add).performClick();
        Intent q = next(z);
        assertOpened(q, "提问/建议", "http://shop.example/sub/v3/twjy.html?member_id=101");
        shadowOf(z).receiveResult(q, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(web(z)).getReloadInvocations());
    }

    @Test
    public void fileChooserAsksForCameraThenPicksFromAlbumOrCancels() {
        CommonWebActivity a = open(CommonWebActivity.class, "提交订单", HOST + "submit.html");
        List<Object> got = new ArrayList<>();
        // Each run of choose adds one entry to got: null while camera permission is being asked
        // for, then the album Uri, the camera's output Uri, and null on cancel.
        Runnable choose = () -> shadowOf(web(a)).getWebChromeClient().onShowFileChooser(web(a), v -> got.add(v == null ? null : v[0]), null);
        choose.run();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        choose.run();
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.take_photo, R.id.album_photo, R.id.cancel};
        String[] texts = {"拍照", "从相册选择", "取消"};
        for (int i = 0; i < 3; i++) assertEquals(texts[i], ((TextView) d.findViewById(ids[i])).getText().toString());
        d.findViewById(R.id.album_photo).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/5");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        choose.run();
        // External storage is set as mounted before the photo is taken.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        d.findViewById(R.id.take_photo).performClick();
        Intent take = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        // The camera result carries no data; the callback gets the Uri from the capture intent's
        // EXTRA_OUTPUT.
        shadowOf(a).receiveResult(take, Activity.RESULT_OK, null);
        choose.run();
        d.findViewById(R.id.cancel).performClick();
        assertEquals(Arrays.asList(null, uri, take.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null), got);
    }
}
