/*
 * Carries one download between the caller, ZlDownloadManager and its database: the caller fills in
 * the URL, name and update fields, and the manager keeps DownloadStatus, CompleteSize and App_size
 * up to date. It is Serializable, so it can be put in an Intent extra or a Bundle.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

import java.io.Serializable;

/**
 * One app (or file) download: the update fields the version check returns, and the download state
 * kept in pd_sdk_download.db.
 */
public class ZlDownloadAppInfo implements Serializable {

    private int App_id;
    private String App_name;
    /**
     * Set by ZlDownloadManager to the size in bytes of the range the server reports.
     */
    private int App_size;
    /**
     * Key of the download: the manager, its database and ZlCallbackManager look records up by this
     * URL, and its last path segment names the file on disk.
     */
    private String Download_url;
    private String App_new_version;
    private String Update_title;
    private String Update_description;
    private int Update_level;
    /**
     * One of the ZlDownloadManager STATUS_ values, written through its setStatus.
     */
    private int DownloadStatus;
    /**
     * Bytes written so far, as last saved by the download worker; doInit copies it back from the
     * stored record.
     */
    private int CompleteSize;
    private String Package_id;

    public ZlDownloadAppInfo() {
    }

    public int getApp_id() {
        return App_id;
    }

    public void setApp_id(int app_id) {
        App_id = app_id;
    }

    public String getApp_name() {
        return App_name;
    }

    public void setApp_name(String app_name) {
        App_name = app_name;
    }

    public int getApp_size() {
        return App_size;
    }

    public void setApp_size(int app_size) {
        App_size = app_size;
    }

    public String getDownload_url() {
        return Download_url;
    }

    public void setDownload_url(String download_url) {
        Download_url = download_url;
    }

    public String getApp_new_version() {
        return App_new_version;
    }

    public void setApp_new_version(String app_new_version) {
        App_new_version = app_new_version;
    }

    public String getUpdate_title() {
        return Update_title;
    }

    public void setUpdate_title(String update_title) {
        Update_title = update_title;
    }

    public String getUpdate_description() {
        return Update_description;
    }

    public void setUpdate_description(String update_description) {
        Update_description = update_description;
    }

    public int getUpdate_level() {
        return Update_level;
    }

    public void setUpdate_level(int update_level) {
        Update_level = update_level;
    }

    public int getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    public int getCompleteSize() {
        return CompleteSize;
    }

    public void setCompleteSize(int completeSize) {
        CompleteSize = completeSize;
    }

    public String getPackage_id() {
        return Package_id;
    }

    public void setPackage_id(String package_id) {
        Package_id = package_id;
    }
}
