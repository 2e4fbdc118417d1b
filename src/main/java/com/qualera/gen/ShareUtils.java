/*
 * Shares or shows a bitmap as a PNG. shareBitmapVia writes it to the cache directory and hands a
 * FileProvider URI to FileUtils.shareImageUri; shareBitmap asks for storage permissions, writes to
 * the app's download folder, registers the file with the media scanner and opens it in a viewer.
 */
package com.qualera.gen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

public class ShareUtils {
    public static  void shareBitmapVia(final Context context, final Bitmap bitmap,final String title) {
        File cacheDir = context.getCacheDir();
        File document = new File(cacheDir,"shared_file.png"); // always recreating the file
        BitmapUtils.saveBitmap(bitmap,document);

        String packageName = context.getApplicationContext().getPackageName();
        // Needs a FileProvider declared for the authority packageName + ".provider", or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context,packageName+".provider", document);

        FileUtils.shareImageUri(context,uri,title);
    }
    public static  void shareBitmap(final Context context, final Bitmap bitmap) {
        final String permissions[] = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted(List<String> granted) {
                // Either one of the two permissions is enough to continue; only when both are
                // missing does it fall to onDenied.
                if(!granted.contains(permissions[0]) && !granted.contains(permissions[1])){
                    onDenied();
                    return;
                }
                File dir = AppConfig.getDownloadFolder();

                String path = AppConfig.newGraphFileName();
                File imageFile = new File(dir, path);

                BitmapUtils.saveBitmap(bitmap,imageFile);

                // The media store takes no file path from an app, so the saved PNG is scanned into it.
                MediaScannerConnection.scanFile(context, new String[]{imageFile.getAbsolutePath()}, new String[]{"image/png"}, null);

                Uri uri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri = FileProvider.getUriForFile(context,context.getPackageName()+".provider", imageFile);
                }else{
                    uri = Uri.fromFile(imageFile);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, "image/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Unlike shareBitmapVia, this opens the image for viewing instead of offering
                // share targets.
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {
                Utils.showAlert(context, "You refused to provide permission. Kindly provide permission.", "Permission Denied");
            }
        };
        PermissionRequester helper = new PermissionRequester(context, permissions, callback);
        helper.request();

    }
}
