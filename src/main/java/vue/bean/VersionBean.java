/*
 * Plain field holder for one app version record.
 */
package vue.bean;

/**
 * 版本信息：upgrade 为 1 时强制更新。
 */
public class VersionBean {
    public String appVersion;
    public String tips;
    public int upgrade;
    public String downloadUrl;
}
