/*
 * Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads), which no public
 * registry serves. It is an empty view: it never loads, so no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
