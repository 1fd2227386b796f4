// Stand-in for the Google Mobile Ads SDK (play-services-ads, DFP era), which is not served; only the members this project calls.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private final String contentUrl;

    private PublisherAdRequest(Builder builder) {
        contentUrl = builder.contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static final class Builder {
        private String contentUrl;

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
