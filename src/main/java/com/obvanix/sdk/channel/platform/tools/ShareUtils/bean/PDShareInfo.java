package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

/**
 * What a share carries: the text, the title and the image of the game's share JSON.
 */
public class PDShareInfo {
    private String text = "";
    private String title = "";
    private String imagePath = "";

    public PDShareInfo() {
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
