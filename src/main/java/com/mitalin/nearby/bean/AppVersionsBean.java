/*
 * Read-only version info: version number, url and release note; nothing in this class assigns
 * them.
 */
package com.mitalin.nearby.bean;

public class AppVersionsBean {
    private String versionNo;
    private String url;
    private String releaseNote;

    public String getVersionNo() {
        return versionNo;
    }

    public String getUrl() {
        return url;
    }

    public String getReleaseNote() {
        return releaseNote;
    }
}
