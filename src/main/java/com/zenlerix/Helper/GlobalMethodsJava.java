package com.zenlerix.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;

import java.io.File;

/**
 * Share-sheet helpers. Files are handed to other apps through the app's FileProvider.
 */
public class GlobalMethodsJava {

    /**
     * Shares text; when imageUrl is given, the image is downloaded first and sent with the text
     * (nothing is shared if the download fails).
     */
    public void shareItem(final Activity activity, String imageUrl, final String text, Context context) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            send(activity, text, null, "text/plain");
            return;
        }
        final File dir = activity.getExternalFilesDir("Shared");
        final String name = Uri.parse(imageUrl).getLastPathSegment();
        AndroidNetworking.download(imageUrl, dir.getPath(), name).build().startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                send(activity, text, new File(dir, name), "image/*");
            }

            @Override
            public void onError(ANError error) {
            }
        });
    }

    /**
     * Shares the PDF the caller downloaded to filePath, if it is there.
     */
    public void shareItemPdf(Activity activity, String url, String checkWhich, Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            send(activity, null, file, "application/pdf");
        }
    }

    private void send(Activity activity, String text, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(activity, "com.zenlerix.checkin.provider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }
}
