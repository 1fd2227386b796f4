// Stand-in for the ExoPlayer 2.9-2.11 API, which is not served (only 2.14+, with another API); only the
// members this project calls. Nothing is decoded or played here.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
