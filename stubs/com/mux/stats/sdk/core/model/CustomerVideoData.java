// Stand-in for Mux Data's CustomerVideoData (video analytics service, not available here).
package com.mux.stats.sdk.core.model;

public class CustomerVideoData {
    private String videoTitle;
    private String videoSourceUrl;
    private String videoId;
    private String videoCdn;
    private String videoProducer;
    private Boolean videoIsLive;
    private String videoVariantName;
    private String videoLanguageCode;

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoSourceUrl() {
        return videoSourceUrl;
    }

    public void setVideoSourceUrl(String videoSourceUrl) {
        this.videoSourceUrl = videoSourceUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoCdn() {
        return videoCdn;
    }

    public void setVideoCdn(String videoCdn) {
        this.videoCdn = videoCdn;
    }

    public String getVideoProducer() {
        return videoProducer;
    }

    public void setVideoProducer(String videoProducer) {
        this.videoProducer = videoProducer;
    }

    public Boolean getVideoIsLive() {
        return videoIsLive;
    }

    public void setVideoIsLive(Boolean videoIsLive) {
        this.videoIsLive = videoIsLive;
    }

    public String getVideoVariantName() {
        return videoVariantName;
    }

    public void setVideoVariantName(String videoVariantName) {
        this.videoVariantName = videoVariantName;
    }

    public String getVideoLanguageCode() {
        return videoLanguageCode;
    }

    public void setVideoLanguageCode(String videoLanguageCode) {
        this.videoLanguageCode = videoLanguageCode;
    }
}
