// Stand-in for the Melsalix ad-integration SDK (its Sourcepoint consent wrapper), which is not served; only the members this project calls.
package com.melsalix.adIntegration;

import android.view.View;

import com.sourcepoint.cmplibrary.model.ConsentAction;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

public interface MelsalixConsentListener {
    void OnConsentUIReady(View view);

    void OnConsentUIFinished(View view);

    void OnConsentReady(SPConsents consent);

    void OnError(Throwable error);

    ConsentAction onAction(View view, ConsentAction consentAction);
}
