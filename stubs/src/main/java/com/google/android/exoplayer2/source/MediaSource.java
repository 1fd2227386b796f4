// Stand-in for the ExoPlayer 2.9-2.11 API, which is not served (only 2.14+, with another API); only the
// members this project calls. Nothing is decoded or played here.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /** Stand-in detail: the address the source would play. */
    Uri getUri();
}
