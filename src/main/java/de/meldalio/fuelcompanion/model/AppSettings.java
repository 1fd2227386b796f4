/*
 * Holds remote app settings that Gson fills from JSON, each field from the key named in its
 * @SerializedName. The fields form groups: an alert with title and message, an interstitial
 * schedule, a sponsorship campaign with texts, image URLs and links for a list page and a circle
 * page, an Android survey flag and URL, and a minimum Android version. Gson fills the fields
 * directly, and a key missing from the JSON leaves its field at the Java default: false, 0 or
 * null. Only the minimum version has a setter, so it is the one value callers can change after
 * parsing.
 */
package de.meldalio.fuelcompanion.model;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public class AppSettings {

    @SerializedName("show_alert")
    private boolean showAlert;

    @SerializedName("alert_title")
    private String alertTitle;

    @SerializedName("alert_message")
    private String alertMessage;

    /**
     * Maps int keys to Double values; the getter hands out this same SparseArray, so any change a
     * caller makes is seen by every other reader of these settings.
     */
    @SerializedName("interstitial_schedule")
    private SparseArray<Double> interstitialSchedule;

    @SerializedName("sponsorship_enabled")
    private boolean sponsorshipEnabled;

    @SerializedName("sponsorship_campaign_name")
    private String sponsorshipCampaignName;

    @SerializedName("sponsorship_list_page_text_1")
    private String sponsorshipListPageText1;

    @SerializedName("sponsorship_list_page_text_2")
    private String sponsorshipListPageText2;

    @SerializedName("sponsorship_list_page_android_img_url")
    private String sponsorshipListPageImgUrl;

    @SerializedName("sponsorship_list_page_tracking_url")
    private String sponsorshipListPageTrackingUrl;

    @SerializedName("sponsorship_circle_page_text_1")
    private String sponsorshipCirclePageText1;

    @SerializedName("sponsorship_circle_page_text_2")
    private String sponsorshipCirclePageText2;

    @SerializedName("sponsorship_circle_page_android_img_url")
    private String sponsorshipCirclePageImgUrl;

    @SerializedName("sponsorship_circle_page_video_url")
    private String sponsorshipCirclePageVideoUrl;

    @SerializedName("sponsorship_circle_page_text_link_url")
    private String sponsorshipCirclePageTextLinkUrl;

    @SerializedName("android_show_survey")
    private boolean showSurvey;

    @SerializedName("android_survey_url")
    private String surveyUrl;

    /**
     * An int from android_minimum_version; it stays 0 when the key is absent, and
     * setAndroidMinimumVersion can overwrite the parsed value later.
     */
    @SerializedName("android_minimum_version")
    private int androidMinimumVersion;

    public int getAndroidMinimumVersion() {
        return androidMinimumVersion;
    }

    public void setAndroidMinimumVersion(final int androidMinimumVersion) {
        this.androidMinimumVersion = androidMinimumVersion;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    /**
     * Null when the JSON has no interstitial_schedule key.
     */
    public SparseArray<Double> getInterstitialSchedule() {
        return interstitialSchedule;
    }

    /**
     * False when the JSON omits show_alert; the title and message getters then return null unless
     * those keys were sent.
     */
    public boolean getShowAlert() {
        return showAlert;
    }

    public boolean isSponsorshipEnabled() {
        return sponsorshipEnabled;
    }

    public String getSponsorshipCampaignName() {
        return sponsorshipCampaignName;
    }

    public String getSponsorshipCirclePageImgUrl() {
        return sponsorshipCirclePageImgUrl;
    }

    public String getSponsorshipCirclePageText1() {
        return sponsorshipCirclePageText1;
    }

    public String getSponsorshipCirclePageText2() {
        return sponsorshipCirclePageText2;
    }

    public String getSponsorshipCirclePageTextLinkUrl() {
        return sponsorshipCirclePageTextLinkUrl;
    }

    public String getSponsorshipCirclePageVideoUrl() {
        return sponsorshipCirclePageVideoUrl;
    }

    public String getSponsorshipListPageImgUrl() {
        return sponsorshipListPageImgUrl;
    }

    public String getSponsorshipListPageText1() {
        return sponsorshipListPageText1;
    }

    public String getSponsorshipListPageText2() {
        return sponsorshipListPageText2;
    }

    public String getSponsorshipListPageTrackingUrl() {
        return sponsorshipListPageTrackingUrl;
    }

    /**
     * False when android_show_survey is absent, independent of whether android_survey_url was
     * sent.
     */
    public boolean isShowSurvey() {
        return showSurvey;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }
}
