// Stand-in for the Melsalix ad-integration SDK, which is not served; only the members this project calls.
package com.melsalix.adIntegration.SdkAdapters;

import java.util.Map;

public class SdkResult {
    public Map<String, String> keyValues;
}
