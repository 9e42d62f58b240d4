package com.veltanor.module;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens the PDF at url in another app as soon as it is made. */
public class PDF {
    public PDF(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "application/pdf");
        activity.startActivity(intent);
    }
}
