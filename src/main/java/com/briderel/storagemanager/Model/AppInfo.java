/*
 * Plain holder filled through setters. Its fields keep their defaults (null, 0 and false) until
 * set. versionName and versionCode can be set but have no getters.
 */
package com.briderel.storagemanager.Model;

/**
 * One installed app as AppsList builds it and ApplicationsListAdapter shows it.
 */
public class AppInfo {
    String name;
    String packageName;
    String category;
    String versionName;
    int versionCode;
    long size;
    boolean Selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The one flag here that changes after construction, read and written through this pair.
     */
    public boolean isSelected() {
        return Selected;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }
}
