/*
 * Carries app upgrade data mapped from the JSON keys url, md5, tips, version_name, version_code
 * and size, and formats the version for display. versionName and versionCode have no setters in
 * this class.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * App版本升级提示的信息
 *
 */
public class UpgradeInfo implements Serializable {

    /**
     * 版本文件的下载地址
     */
    @JsonField("url")
    @Exported
    private String url;

    /**
     * 包文件的MD5
     */
    @Exported
    @JsonField("md5")
    private String md5;

    /**
     * 升级提示
     */
    @Exported
    @JsonField("tips")
    private String tips;
    @Exported
    @JsonField("version_name")
    private String versionName;

    @Exported
    @JsonField("version_code")
    private long versionCode;

    @Exported
    @JsonField("size")
    private long size;

    /**
     * Public no-argument constructor that leaves every field null or 0 until it is populated.
     */
    public UpgradeInfo() {

    }

    /**
     * 版本文件下载的地址
     *
     * @return 返回文件的下载地址
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * 包文件的MD5
     *
     * @return 返回包文件的MD5
     */
    public String getMd5() {
        return this.md5;
    }

    /**
     * 获取包文件的大小
     *
     * @return 返回包大小
     */
    public long getSize() {
        return this.size;
    }

    /**
     * 升级提示
     *
     * @return 返回提示信息
     */
    public String getTips() {
        return this.tips;
    }

    /**
     * 版本号
     *
     * @return 返回版本名与版本号，缺失时返回空字符串
     */
    public String getVersion() {
        // Both parts must be present: a null name or a code of 0 yields an empty string; for
        // example, name 2.1 with code 210 gives 2.1(210).
        if (versionName != null && versionCode != 0) {
            return versionName + "(" + versionCode + ")";
        }
        return "";
    }

    /**
     * 设置文件的MD5
     *
     * @param md5 字符串表示的MD5
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * 设置包文件的大小
     *
     * @param size size of packaged file
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * 设置升级提示
     *
     * @param tips 提示信息
     */
    public void setTips(String tips) {
        this.tips = tips;
    }

    /**
     * 设置文件下载链接
     *
     * @param url 地址
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Uses getVersion, so an incomplete version prints as empty, while null string fields
        // print as null.
        return "UpgradeInfo{" +
                "url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", tips='" + tips + '\'' +
                ", version='" + getVersion() + '\'' +
                ", size=" + size +
                '}';
    }
}
