/*
 * Handles WebView page requests for device access and file picking on behalf of MainActivity.
 * Permission requests are granted only for video capture, and only while the app already holds
 * camera permission. File choosers are routed through the activity, which keeps one pending
 * callback. Without camera permission, the chooser is deferred until the permission request is
 * answered.
 */
package net;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evrinor.casino.MainActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MainChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        String[] resources = request.getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");
        ArrayList<String> granted = new ArrayList<>();
        // Only video capture can be granted. For example, a request for video and audio with
        // camera permission held grants video alone.
        for (String resource : resources) {
            if (Intrinsics.areEqual(resource, PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                if (this.activity.hasCameraPermission()) {
                    granted.add(resource);
                }
            }
        }
        String[] grantedResources = granted.toArray(new String[0]);
        // When nothing is grantable, the whole request is denied.
        if (grantedResources.length == 0) {
            request.deny();
        } else {
            request.grant(grantedResources);
        }
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(callback, "callback");
        Intrinsics.checkNotNullParameter(params, "params");
        MainActivity mainActivity = this.activity;
        // Only one chooser callback is kept. A leftover one receives null, so the page's earlier
        // chooser completes as cancelled before the new one replaces it.
        ValueCallback previousCallback = mainActivity.filePathCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        mainActivity.filePathCallback = callback;
        Intent intent = params.createIntent();
        if (mainActivity.hasCameraPermission()) {
            Intrinsics.checkNotNull(intent);
            mainActivity.launchChooser(intent, true);
        } else {
            // Without camera permission, the chooser intent is parked while the permission is
            // requested.
            mainActivity.pendingChooserIntent = intent;
            mainActivity.requestPermissions(new String[]{Manifest.permission.CAMERA}, MainActivity.CAMERA_PERMISSION_REQUEST);
        }
        // Returning true tells the WebView that the app will deliver the result through the
        // callback.
        return true;
    }
}
