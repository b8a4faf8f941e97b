package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

/**
 * What a share carries (the game's share JSON: Text, Title, Url, SiteUrl, ImagePath,
 * thumbImagePath, shareType, sharePlatform).
 */
public class PDShareInfo {
    private String text = "";
    private String title = "";
    private String url = "";
    private String siteUrl = "";
    private String imagePath = "";
    private String thumbImagePath = "";
    private int shareType;
    private int sharePlatform;

    public PDShareInfo() {
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSiteUrl() { return siteUrl; }
    public void setSiteUrl(String siteUrl) { this.siteUrl = siteUrl; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getThumbImagePath() { return thumbImagePath; }
    public void setThumbImagePath(String thumbImagePath) { this.thumbImagePath = thumbImagePath; }
    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }
    public int getSharePlatform() { return sharePlatform; }
    public void setSharePlatform(int sharePlatform) { this.sharePlatform = sharePlatform; }
}
