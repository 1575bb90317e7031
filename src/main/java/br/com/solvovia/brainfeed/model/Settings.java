/*
 * Carries app settings that are read from and written to JSON with Gson. The String constructor
 * parses the text into a temporary Settings and copies all eighteen fields onto itself through the
 * setters. fromJson turns the object back into JSON text. The two lists are stored as the
 * references handed in, not as copies.
 */
package br.com.solvovia.brainfeed.model;

import com.google.gson.Gson;

import java.util.List;

public class Settings {
    /**
     * Gson matches JSON keys to these field names by default, so renaming a field changes which
     * key it reads and writes.
     */
    private Long id;
    private String name;
    private String infoURL;
    private String pushServiceId;
    private String pushServiceName;
    private String pushServiceToken;
    private String pushServiceURL;
    private String webSiteURL;
    private String logoHeaderURL;
    private String logoSplashURL;
    private String analyticsCode;
    private String publishName;
    private String publishDescription;
    private String facebookAppId;
    private String facebookAppSecret;
    private String gcmProjectId;

    /**
     * Stays null when the JSON has no such key, because nothing here gives it a default value.
     */
    private List<String> screenshotURLs;

    /**
     * Gson builds each Module element from the matching nested JSON objects.
     */
    private List<Module> modules;


    /**
     * Leaves every field null.
     */
    public Settings() {

    }


    /**
     * Any field added to the class must also get a copy line here, or parsed values for it are
     * dropped.
     */
    public Settings(String jsonSettings) {
        Gson gson = new Gson();
        // Null input makes Gson return null, so the getter calls below throw NullPointerException;
        // malformed JSON makes Gson throw before any field is copied.
        Settings setts = gson.fromJson(jsonSettings, Settings.class);
        this.setId(setts.getId());
        this.setName(setts.getName());
        this.setInfoURL(setts.getInfoURL());
        this.setPushServiceId(setts.getPushServiceId());
        this.setPushServiceName(setts.getPushServiceName());
        this.setPushServiceToken(setts.getPushServiceToken());
        this.setPushServiceURL(setts.getPushServiceURL());
        this.setWebSiteURL(setts.getWebSiteURL());
        this.setLogoHeaderURL(setts.getLogoHeaderURL());
        this.setLogoSplashURL(setts.getLogoSplashURL());
        this.setAnalyticsCode(setts.getAnalyticsCode());
        this.setPublishName(setts.getPublishName());
        this.setPublishDescription(setts.getPublishDescription());
        // Takes over the temporary object's list reference rather than a copy.
        this.setScreenshotURLs(setts.getScreenshotURLs());
        this.setFacebookAppId(setts.getFacebookAppId());
        this.setFacebookAppSecret(setts.getFacebookAppSecret());
        this.setGcmProjectId(setts.getGcmProjectId());
        this.setModules(setts.getModules());

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public void setInfoURL(String infoURL) {
        this.infoURL = infoURL;
    }

    public String getPushServiceId() {
        return pushServiceId;
    }

    public void setPushServiceId(String pushServiceId) {
        this.pushServiceId = pushServiceId;
    }

    public String getPushServiceToken() {
        return pushServiceToken;
    }

    public void setPushServiceToken(String pushServiceToken) {
        this.pushServiceToken = pushServiceToken;
    }

    public String getPushServiceURL() {
        return pushServiceURL;
    }

    public void setPushServiceURL(String pushServiceURL) {
        this.pushServiceURL = pushServiceURL;
    }

    public String getWebSiteURL() {
        return webSiteURL;
    }

    public void setWebSiteURL(String webSiteURL) {
        this.webSiteURL = webSiteURL;
    }

    public String getLogoHeaderURL() {
        return logoHeaderURL;
    }

    public void setLogoHeaderURL(String logoHeaderURL) {
        this.logoHeaderURL = logoHeaderURL;
    }

    public String getLogoSplashURL() {
        return logoSplashURL;
    }

    public void setLogoSplashURL(String logoSplashURL) {
        this.logoSplashURL = logoSplashURL;
    }

    public String getAnalyticsCode() {
        return analyticsCode;
    }

    public void setAnalyticsCode(String analyticsCode) {
        this.analyticsCode = analyticsCode;
    }

    public String getPublishName() {
        return publishName;
    }

    public void setPublishName(String publishName) {
        this.publishName = publishName;
    }

    public String getPublishDescription() {
        return publishDescription;
    }

    public void setPublishDescription(String publishDescription) {
        this.publishDescription = publishDescription;
    }

    /**
     * Returns the stored list itself, so a caller that edits it also changes these settings.
     */
    public List<String> getScreenshotURLs() {
        return screenshotURLs;
    }

    public void setScreenshotURLs(List<String> screenshotURLs) {
        this.screenshotURLs = screenshotURLs;
    }

    public List<Module> getModules() {
        return modules;
    }

    /**
     * Keeps the caller's list, so later changes the caller makes to it show up here.
     */
    public void setModules(List<Module> modules) {
        this.modules = modules;
    }


    /**
     * Output fed to the String constructor rebuilds the same field values. Gson omits null fields
     * by default, so a field that was null stays null after the round trip.
     */
    public String fromJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }


    public String getFacebookAppId() {
        return facebookAppId;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public String getFacebookAppSecret() {
        return facebookAppSecret;
    }

    public void setFacebookAppSecret(String facebookAppSecret) {
        this.facebookAppSecret = facebookAppSecret;
    }

    public String getGcmProjectId() {
        return gcmProjectId;
    }

    public void setGcmProjectId(String gcmProjectId) {
        this.gcmProjectId = gcmProjectId;
    }

    public String getPushServiceName() {
        return pushServiceName;
    }

    public void setPushServiceName(String pushServiceName) {
        this.pushServiceName = pushServiceName;
    }
}
