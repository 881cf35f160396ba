/*
 * Most fields have only getters and are filled by reflection-based parsing. The setters for
 * weburl, detailurl, title, imageurl, sharetext and value let native code rewrite those fields
 * after parsing.
 */
package vue.mouble;

import java.util.List;

/**
 * H5 通过 phonebridge 传来的 JSON，type 决定其余字段的含义。
 */
public class BridgeBean {

    private String type;
    private String weburl;
    private String isnativetop;
    private String isparameters;
    private String index;
    private String url;
    private String isForce;
    private String version;
    private String aliPreapy;
    private String detailurl;
    private String title;
    private String imageurl;
    private String sharetext;
    private String startlong;
    private String startlat;
    private String endlong;
    private String endlat;
    private String croptype;
    private String phototype;
    private String key;
    private String value;
    private String requesturl;
    private List<String> keys;
    /**
     * Nested JSON object parsed into a WXPayBean.
     */
    private WXPayBean wxPayBean;
    /**
     * Starts true through the field initializer and has no setter, so it stays true unless the
     * parsed JSON sets it.
     */
    private boolean isVuePage = true;

    public String getType() {
        return type;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getIsnativetop() {
        return isnativetop;
    }

    public String getIsparameters() {
        return isparameters;
    }

    public String getIndex() {
        return index;
    }

    public String getUrl() {
        return url;
    }

    public String getIsForce() {
        return isForce;
    }

    public String getVersion() {
        return version;
    }

    public String getAliPreapy() {
        return aliPreapy;
    }

    public String getDetailurl() {
        return detailurl;
    }

    public void setDetailurl(String detailurl) {
        this.detailurl = detailurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getSharetext() {
        return sharetext;
    }

    public void setSharetext(String sharetext) {
        this.sharetext = sharetext;
    }

    public String getStartlong() {
        return startlong;
    }

    public String getStartlat() {
        return startlat;
    }

    public String getEndlong() {
        return endlong;
    }

    public String getEndlat() {
        return endlat;
    }

    public String getCroptype() {
        return croptype;
    }

    public String getPhototype() {
        return phototype;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequesturl() {
        return requesturl;
    }

    public List<String> getKeys() {
        return keys;
    }

    public WXPayBean getWxPayBean() {
        return wxPayBean;
    }

    public boolean isVuePage() {
        return isVuePage;
    }
}
