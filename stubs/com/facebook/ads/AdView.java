/*
 * Stand-in for the Facebook Audience Network banner view: a plain layout to hold a banner.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }
}
