/*
 * Opens a PDF from a URL in PDFActivity, downloading it first when needed. openPDF derives a file
 * name from the URL and looks for it under the external Download directory. If the file is there
 * it opens at once; otherwise an AlertDialog asks the user. On confirmation, downloadPdf fetches
 * the file with xUtils, shows progress, and opens the saved file through startPDF on success.
 */
package com.fentetor.kohler_salesman.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.fentetor.kohler_salesman.activity.PDFActivity;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PDFUtil {

    //检测Pdf是否存在，不存在就询问下载，存在就打开
    public static void openPDF(final Context context, final String uri) {
        String fileName = FileUtil.getFileNameFromUrl(uri);
        // The existence check uses only the derived name, so any existing file with that name is
        // opened without downloading.
        final String path = Environment.getExternalStorageDirectory().getPath() + "/Download/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            startPDF(context, path);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("此链接是pdf文件，是否下载查看？");
            builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    downloadPdf(context, uri, path);
                }
            });
            builder.setNegativeButton("不了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    //下载Pdf到指定路径，成功后打开
    private static void downloadPdf(final Context context,final String uri,final String path) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("下载中...");
        progressDialog.setProgressNumberFormat("%1d kb/%2d kb");

        RequestParams params = new RequestParams(uri);
        params.setSaveFilePath(path);//设置下载路径
        // Auto-rename lets the saved name differ from path, which is why onSuccess opens
        // result.getPath() rather than path.
        params.setAutoRename(true);//设置是否在下载是自动命名
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // show() runs on every progress callback, so the dialog appears only once loading
                // starts, and a failure before that never shows it. Sizes are in kilobytes: a
                // total of 2,560,000 bytes gives a max of 2500.
                progressDialog.show();
                progressDialog.setMax((int) total / 1024);
                progressDialog.setProgress((int) current / 1024);
            }

            @Override
            public void onSuccess(final File result) {
                progressDialog.dismiss();
                T.showShort(context, "下载成功");
                startPDF(context, result.getPath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Both network and storage failures arrive here; the dialog is dismissed so it
                // does not stay on screen.
                ex.printStackTrace();
                Toast.makeText(context, "下载失败，请检查网络和SD卡", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static void startPDF(Context context, String uri) {
        Intent intent = new Intent(context, PDFActivity.class);
        // The uri extra carries a local file path, not the remote URL.
        intent.putExtra("uri", uri);
        context.startActivity(intent);
    }

}
