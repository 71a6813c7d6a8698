/*
 * Checks how the web reader handles a link to a PDF. It stays on the page, asks whether to
 * download, and downloads into the Download folder with a progress dialog and a toast. Then the
 * PDF screen opens on that file, and a later tap opens it without asking. tapPdfLink opens a news
 * page, feeds the PDF URL to its WebViewClient and, when download is true, confirms the dialog;
 * the failure case stops the backend first.
 */
package com.fentetor.kohler_salesman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentetor.kohler_salesman.activity.CommonWebActivity;
import com.fentetor.kohler_salesman.activity.PDFActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.fentetor.kohler_salesman.WebScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

public class PdfTest extends AppTestBase {
    static final String PDF = "http://sale.app.example/uploads/manual.pdf";

    private static CommonWebActivity tapPdfLink(boolean download) {
        CommonWebActivity a = open(CommonWebActivity.class, "资讯", HOST + "read.html?news_id=1");
        WebView w = web(a);
        // Returning true means the WebView does not navigate, so the last loaded URL stays the
        // news page.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, PDF));
        assertEquals(HOST + "read.html?news_id=1", loaded(a));
        if (download) {
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("此链接是pdf文件，是否下载查看？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        return a;
    }

    @Test
    public void pdfLinkIsDownloadedOnceAndShownInThePdfScreen() {
        Activity a = tapPdfLink(true);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        // The file name comes from the URL's last segment, manual.pdf, and the PDF screen's title
        // drops the extension.
        File f = new File(Environment.getExternalStorageDirectory(), "Download/manual.pdf");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(f.getPath(), i.getStringExtra("uri"));
        PDFActivity p = Robolectric.buildActivity(PDFActivity.class, i).setup().get();
        assertEquals("manual", title(p));
        // The PDF view's private fields are read by reflection: the file it got, whether it opened
        // it, and how many bytes it read, which must equal the file's length.
        Object v = p.findViewById(R.id.pdf_view);
        assertEquals(f, getField(v, "file"));
        assertTrue(getField(v, "opened"));
        assertEquals(f.length(), (long) getField(v, "bytesRead"));
        // No dialog is confirmed this time; with the file already on disk, the link opens it
        // directly.
        Activity b = tapPdfLink(false);
        assertEquals(f.getPath(), shadowOf(b).getNextStartedActivity().getStringExtra("uri"));
    }

    @Test
    public void failedDownloadSaysSo() {
        backend.stop();
        Activity a = tapPdfLink(true);
        waitFor(() -> "下载失败，请检查网络和SD卡".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed download no screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
