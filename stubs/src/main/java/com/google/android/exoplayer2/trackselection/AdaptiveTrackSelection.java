// Stand-in for the ExoPlayer 2.9-2.11 API, which is not served (only 2.14+, with another API); only the
// members this project calls. Nothing is decoded or played here.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
