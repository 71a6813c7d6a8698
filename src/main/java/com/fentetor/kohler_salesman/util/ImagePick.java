/*
 * Offers a dialog to take a photo or pick one from the gallery, launches the matching activity for
 * a result, and turns that result back into a Uri. The host Activity must pass its
 * onActivityResult calls to this object's onActivityResult, which recognises the two request codes
 * held here. For camera shots the output Uri is created before launch and kept in imageUri, so it
 * can be returned when the camera sends no data back. cropImg separately starts a crop activity
 * under the caller's own request code.
 */
package com.fentetor.kohler_salesman.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fentetor.kohler_salesman.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 选择图片，选择好后的Uri和照片保存的地址
 */
public class ImagePick implements View.OnClickListener {

    /**
     * Set in takePhoto before the camera starts and returned by getUri as the last fallback; it is
     * Uri.EMPTY when no storage location was available.
     */
    private Uri imageUri;
    private Dialog dialog;
    private Activity activity;
    private MyDismiss md;

    /**
     * Both codes are matched in onActivityResult, so the host should not use them for its own
     * requests.
     */
    private final int PICK_REQUEST = 4097;
    private final int TAKE_REQUEST = 4098;

    public ImagePick(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.DialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.select_img, null);
        view.findViewById(R.id.take_photo).setOnClickListener(this);
        view.findViewById(R.id.album_photo).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // A tap outside does not close the dialog; onClick dismisses it after any of the three
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
    }

    /**
     * Called back only by the cancel button, not after a photo or album choice.
     */
    public void setCancel(MyDismiss md) {
        this.md = md;
    }

    public void show() {
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo:
                takePhoto();
                break;
            case R.id.album_photo:
                getAlbum();

                break;
            case R.id.cancel:
                if (md != null) {
                    md.dismiss();
                }
                break;
        }
        // Runs after every button, so the dialog closes whichever option was tapped.
        dialog.dismiss();
    }

    private String photo_image;

    // 拍照
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {// 判断内存卡是否存在
            // The file is named after the current time to the second, in the format
            // yyyy_MMdd_HHmmss plus .jpg.
            photo_image = (new SimpleDateFormat("yyyy_MMdd_HHmmss")).format(new Date()) + ".jpg";
            imageUri = getImageUri(photo_image);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动照相机
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            activity.startActivityForResult(intent, TAKE_REQUEST);
        } else {
            Toast.makeText(activity, "请确认已经插入SD卡",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public interface MyUri {
        void getUri(Uri uri);
    }

    public interface MyDismiss {
        void dismiss();
    }

    private void getAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_REQUEST);
    }

    private String takePath;

    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 MyUri myUri) {
        // Any result other than RESULT_OK, such as a cancelled capture or pick, returns here
        // without calling myUri.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == PICK_REQUEST) {
            if (data.getData() != null) {
                myUri.getUri(data.getData());
            }
        } else if (requestCode == TAKE_REQUEST) {
            // Tries, in order, a Uri in data, then a bitmap in the "data" extra saved to the media
            // store, then the file the camera was told to write through EXTRA_OUTPUT.
            if (data != null) {
                if (data.getData() != null) {
                    myUri.getUri(data.getData());
                } else {
                    if (data.hasExtra("data")) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        try {
                            // insertImage stores the bitmap and returns its content Uri as a
                            // string; if it throws, the prepared imageUri is used instead.
                            String source = MediaStore.Images.Media
                                    .insertImage(activity.getContentResolver(),
                                            bitmap, null, null);
                            myUri.getUri(Uri.parse(source));
                        } catch (Exception e) {
                            e.printStackTrace();
                            getUri(myUri);
                        }

                    } else {
                        getUri(myUri);
                    }
                }
            } else {
                getUri(myUri);
            }

        }
    }


    private void getUri(MyUri myUri) {
        myUri.getUri(imageUri);
    }


    private Uri getImageUri(String name) {
        // Uri.EMPTY is returned when storage is not mounted or createFile finds no external files
        // directory.
        Uri imageFilePath = Uri.EMPTY;
        if (!isSdCardExist()) {
            return imageFilePath;
        }
        File file = createFile(name);

        if (file != null) {
            takePath = file.getAbsolutePath();
            // From Android N on, file Uris cannot be handed to another app, so a FileProvider
            // content Uri is used; the authority must match the provider declared in the manifest.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(activity.getApplicationContext(),
                        "com.fentetor.kohler_salesman.content_files", file);
                return uriForFile;
            }
            return Uri.fromFile(file);
        } else {
            return imageFilePath;
        }
    }

    /**
     * @Description 创建文件
     */
    public File createFile(String picName) {
        File file = null;
        if (isSdCardExist()) {
            // The first entry is the primary external location; no entries means no usable
            // storage, and null is returned.
            File[] dirs = ContextCompat.getExternalFilesDirs(activity, null);
            if (dirs == null || dirs.length <= 0) {
                return null;
            }
            File storageDir = dirs[0];
            // Only builds the path; nothing is written until the camera saves to it.
            file = new File(storageDir, picName);
        }
        return file;
    }

    /**
     * * 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     */
    public boolean isSdCardExist() {
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }

    /**
     * 裁切照片
     *
     * @param uri    要裁切的照片的Uri
     * @param outputX 输出照片的宽
     * @param outputY 输出照片的高
     */

    public void cropImg(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
        //缩放处理
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        // Aspect ratio and output size both come from outputX and outputY; for example, 300 and
        // 200 ask for a 3:2 crop of 300 by 200 pixels.
        cropIntent.putExtra("aspectX", outputX);
        cropIntent.putExtra("aspectY", outputY);
        cropIntent.putExtra("outputX", outputX);
        cropIntent.putExtra("outputY", outputY);
        cropIntent.putExtra("outputFormat", "JPEG");
        cropIntent.putExtra("noFaceDetection", true);
        // Asks the crop activity to return the bitmap in the result, which arrives under the
        // caller's requestCode rather than the two codes held here.
        cropIntent.putExtra("return-data", true);
        activity.startActivityForResult(cropIntent, requestCode);
    }

}
