// Stand-in for Mux Data's CustomerPlayerData (video analytics service, not available here).
package com.mux.stats.sdk.core.model;

public class CustomerPlayerData {
    private String viewerUserId;
    private String environmentKey;
    private String subPropertyId;
    private Long playerInitTime;
    private String playerName;
    private String playerVersion;
    private String experimentName;

    public String getViewerUserId() {
        return viewerUserId;
    }

    public void setViewerUserId(String viewerUserId) {
        this.viewerUserId = viewerUserId;
    }

    public String getEnvironmentKey() {
        return environmentKey;
    }

    public void setEnvironmentKey(String environmentKey) {
        this.environmentKey = environmentKey;
    }

    public String getSubPropertyId() {
        return subPropertyId;
    }

    public void setSubPropertyId(String subPropertyId) {
        this.subPropertyId = subPropertyId;
    }

    public Long getPlayerInitTime() {
        return playerInitTime;
    }

    public void setPlayerInitTime(Long playerInitTime) {
        this.playerInitTime = playerInitTime;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    public String getExperimentName() {
        return experimentName;
    }

    public void setExperimentName(String experimentName) {
        this.experimentName = experimentName;
    }
}
