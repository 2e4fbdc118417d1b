/*
 * Reads app assets as bitmaps, text or Base64, creates, writes and reads files in the app's
 * private files directory, and starts a share of an image content URI. Most methods swallow
 * IOException and fall back to a null bitmap, an empty string or no effect, so callers cannot tell
 * a missing file from an empty one.
 */
package com.qualera.gen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.gallatec.qualera.AppController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    /**
     * Returns null when the asset cannot be opened or BitmapFactory cannot decode it.
     */
    public static Bitmap readAssetBitmap(Context context, String path) {
        AssetManager manager = context.getAssets();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            stream = manager.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
        }
        return bitmap;
    }
    public static String readAssetText(Context context, String path){
        AssetManager assets = context.getAssets();
        InputStream stream = null;
        String text = "";
        try {
            stream = assets.open(path);
            // The buffer is sized from available() and filled with one read; bytes become text in
            // the platform default charset.
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            text = new String(buffer);
            stream.close();
        } catch (IOException e) {
        }
        return text;
    }
    public static String readAssetEncoded(Context context, String path,boolean encoded){
        AssetManager assets = context.getAssets();
        InputStream stream = null;
        String text = "";
        try {
            stream = assets.open(path);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            // Base64.DEFAULT breaks the output into lines, so the encoded text contains newlines.
            text = encoded ? Base64.encodeToString(buffer, Base64.DEFAULT) : new String(buffer);
            stream.close();
        } catch (IOException e) {
        }
        return text;
    }
    /**
     * createNewFile leaves an existing file untouched, and the File is returned whether or not
     * creation succeeded.
     */
    public static File createFileInFilesDir(Context context, String filename) {
        File file = new File(context.getFilesDir(),filename);
        try {
            file.createNewFile();
        } catch (IOException e) {
            return file;
        }
        return file;
    }
    /**
     * Passing false replaces any existing content; write errors are ignored.
     */
    public static void writeFileText(File file, String content){
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(content);
        } catch (IOException e) {
        }
    }
    public static String readFileText(File file){
        String res = "";
        try (FileInputStream inputStream = new FileInputStream(file)) {
            byte ibuffer[] = new byte[1024];
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(ibuffer); // read data from stream
                if (read < 0)
                    break;
                // collects the bytes; they become a string once all are read, so no character is split
                builder.write(ibuffer, 0, read);
            }
            // Decodes with the platform default charset; "" comes back when the file cannot be
            // opened or read.
            res = builder.toString();
        } catch (IOException e) {}
        return res;
    }
    /**
     * The context must be an Activity, or the cast throws.
     */
    public static void shareImageUri(Context context, Uri uri, String title) {
        String mimeType = context.getContentResolver().getType(uri);
        android.support.v4.app.ShareCompat.IntentBuilder shareData = android.support.v4.app.ShareCompat.IntentBuilder.from((Activity) context);
        shareData.setType(mimeType);
        shareData.setStream(uri);

        shareData.setChooserTitle(title);
        Intent intent = shareData.getIntent();
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Replaces the type taken from the resolver with a generic image type; the read grant lets
        // the receiving app open the content URI.
        intent.setType("image/*");

        // Nothing happens when no installed app handles the intent.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
    /**
     * Uses the application context, and a successful open is the existence test.
     */
    public static boolean assetExists(String path){
        AssetManager assets = AppController.getInstance().getApplicationContext().getAssets();
        InputStream stream = null;
        try {
            stream = assets.open(path);
            stream.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
