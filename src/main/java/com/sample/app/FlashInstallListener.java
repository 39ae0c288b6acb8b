/*
 * Closes the dialog and opens, in whatever app handles ACTION_VIEW, a page under the API base
 * whose query carries the device's SDK level; SDK 19, for example, gives a query ending in sdk=19.
 */
package com.sample.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

final class FlashInstallListener implements DialogInterface.OnClickListener {
    final VideoListActivity activity;

    FlashInstallListener(VideoListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String url = "get_flash.jsp?sdk=" + Build.VERSION.SDK_INT;
        url = StringUtils.joinPath(AdUtils.getApiBase(), url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
