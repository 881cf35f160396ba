/*
 * Response wrapper of the version check; its private fields have no setters, so only
 * reflection-based parsing such as Gson fills them.
 */
package vue.bean;

/**
 * 版本检测接口的返回：status 为 0 时 data 有效。
 */
public class VersionBeanAll {
    private int status;
    private VersionBean data;

    public int getStatus() {
        return status;
    }

    public VersionBean getData() {
        return data;
    }
}
