// Small working replacement for MPAndroidChart v3.1.0, which is not served: only the members this
// project calls, enough to keep a bar chart's data and draw it on a Canvas.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
