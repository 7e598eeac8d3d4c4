// Stand-in for the Facebook SDK's ShareDialog: created for an activity, shows nothing.
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }
}
