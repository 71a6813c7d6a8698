/*
 * Checks several shared helpers: CommonWebActivity's runtime permission flow, FileUtil on a
 * temporary folder, HttpUtil's POST callback, the L logger's debug switch, and BannerAdapter
 * adding and removing pages. Each test builds what it needs itself. The HTTP part posts to the
 * backend that the base class provides, then stops it partway through to drive the error path.
 */
package com.fentetor.kohler_salesman.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentetor.kohler_salesman.AppTestBase;
import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.view.BannerAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xutils.http.RequestParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HelpersTest extends AppTestBase {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the file checks start
     * from an empty directory every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void permissionIsGrantedAtOnceOrAskedAndAnswered() {
        CommonWebActivity a = Robolectric.buildActivity(CommonWebActivity.class).setup().get();
        List<Boolean> got = new ArrayList<>();
        String cam = Manifest.permission.CAMERA;
        for (String r : new String[]{Manifest.permission.READ_CONTACTS, cam}) shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(r, true);
        // The camera is not granted yet, so this call sends a permission request with request code
        // 1 instead of answering, and got stays empty until a result arrives.
        a.onPermissionRequests(cam, got::add);
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(cam, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        String[] p = {cam};
        // Each of the three results reaches the callback: granted gives true, denied gives false,
        // and an empty grant array (an interrupted request) also gives false.
        a.onRequestPermissionsResult(1, p, new int[]{PackageManager.PERMISSION_GRANTED});
        a.onRequestPermissionsResult(1, p, new int[]{PackageManager.PERMISSION_DENIED});
        a.onRequestPermissionsResult(1, p, new int[0]);
        // Once the app holds the permission, the next call answers true, which becomes the fourth
        // entry in got.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(cam);
        a.onPermissionRequests(cam, got::add);
        assertEquals(Arrays.asList(true, false, false, true), got);
    }

    @Test
    public void fileUtilWorksOnRealFilesAndRefusesMissingOnes() throws Exception {
        String root = tmp.getRoot().getPath(), dir = root + "/a/b";
        // The name is the part after the last slash; a string with no slash comes back whole.
        assertEquals("manual.pdf", FileUtil.getFileNameFromUrl("http://x.example/d/manual.pdf"));
        assertEquals("plain", FileUtil.getFileNameFromUrl("plain"));
        // createDir makes the missing parents too: a first, then b inside it.
        assertTrue(FileUtil.createDir(dir).isDirectory());
        File f = FileUtil.createFile(dir, "n.txt");
        Files.write(f.toPath(), "中文abc".getBytes(StandardCharsets.UTF_8));
        FileUtil.createFile(root + "/a", "m.txt");
        // Folder a holds m.txt and folder b, which contains n.txt. The count is 1, so n.txt inside
        // b is not counted.
        assertEquals(1, FileUtil.getFileCount(root + "/a"));
        // The file is read as UTF-8, so the Chinese characters written above come back unchanged.
        assertEquals("中文abc", FileUtil.readSDFile(f.getPath()));
        // A missing file gives an empty string rather than an exception.
        assertEquals("", FileUtil.readSDFile(root + "/none"));
        assertTrue(FileUtil.deleteFile(f.getPath()));
        // deleteFile returns false once the file is gone, and also for a directory, even an empty
        // one like b here.
        assertFalse(FileUtil.deleteFile(f.getPath()));
        assertFalse(FileUtil.deleteFile(dir));
        // deleteFolder removes a together with m.txt and the now-empty b.
        assertTrue(FileUtil.deleteFolder(root + "/a"));
        assertFalse(new File(root + "/a").exists());
        // A folder that no longer exists cannot be deleted by either method, and its file count
        // reads 0.
        assertFalse(FileUtil.deleteFolder(root + "/a"));
        assertFalse(FileUtil.deleteDir(root + "/a"));
        assertEquals(0, FileUtil.getFileCount(root + "/a"));
    }

    @Test
    public void postDataLogAndBannerPages() {
        // A one-slot array lets the anonymous callback store its result, since a captured local
        // variable cannot be reassigned.
        String[] got = {null};
        RequestParams params = new RequestParams("http://portal.example/v3/index.php/my_api/getUserData");
        params.addBodyParameter("openid", "oSTUB0001");
        // HttpCallback is an inner class of HttpUtil, so it needs an HttpUtil instance. Its
        // package-private methods can be overridden here because the test shares HttpUtil's
        // package.
        HttpUtil.HttpCallback callback = new HttpUtil().new HttpCallback() {
            void onSuccess(String data) {
                got[0] = data;
            }

            void onError(Throwable ex) {
                got[0] = "error";
            }
        };
        HttpUtil.getPostData(params, callback);
        waitFor(() -> got[0] != null);
        // The reply is the raw JSON text, checked only for the user id 101 that belongs to openid
        // oSTUB0001.
        assertTrue(got[0].contains("\"id\":\"101\""));
        // With the backend stopped the same request fails and onError writes "error". got[0] still
        // holds the first reply until then, so the wait checks for "error" and not merely for a
        // non-null value.
        backend.stop();
        HttpUtil.getPostData(params, callback);
        waitFor(() -> "error".equals(got[0]));

        L.i("shown");
        // isDebug is static and shared with later tests, so it is set back to true right away.
        // While it is false, L.e writes nothing, which leaves one entry under tag brandshapp.
        L.isDebug = false;
        L.e("hidden");
        L.isDebug = true;
        assertEquals(1, ShadowLog.getLogsForTag("brandshapp").size());

        ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());
        View page = new View(pager.getContext());
        BannerAdapter adapter = new BannerAdapter(Arrays.asList(new View(pager.getContext()), page));
        assertEquals(2, adapter.getCount());
        // instantiateItem adds the page to the pager and returns the view itself as the key, so
        // isViewFromObject compares identity and destroyItem detaches the same view.
        assertSame(page, adapter.instantiateItem(pager, 1));
        assertTrue(adapter.isViewFromObject(page, page));
        assertSame(pager, page.getParent());
        adapter.destroyItem(pager, 1, page);
        assertNull(page.getParent());
    }
}
