/*
 * Adds one file path to the media store. The constructor connects, onMediaScannerConnected scans
 * the stored path with a null MIME type, and onScanCompleted disconnects, so each instance serves
 * a single scan.
 */
package com.velradex.crazy.magic.photo.editor;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements
        MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private String path;

    public MediaScanner(Context context, String path) {
        this.path = path;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }


    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(path, null);
    }


    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }

}
