/*
 * Plain mutable holder for two strings, code and url, and four boolean flags, each reached through
 * its own getter and setter with no checks. Fields that are never set stay null or false.
 */
package vue.mouble;

public class WebClientBean {

    private String code;
    private boolean islogin;
    private boolean isnative;
    private boolean isnativetop;
    private boolean isparameters;
    private String url;


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The boolean getters add "is" to field names that already begin with it, so they read
     * isIslogin, isIsnative, isIsnativetop and isIsparameters.
     */
    public boolean isIslogin() {
        return islogin;
    }

    public void setIslogin(boolean islogin) {
        this.islogin = islogin;
    }

    public boolean isIsnative() {
        return isnative;
    }

    public void setIsnative(boolean isnative) {
        this.isnative = isnative;
    }

    public boolean isIsnativetop() {
        return isnativetop;
    }

    public void setIsnativetop(boolean isnativetop) {
        this.isnativetop = isnativetop;
    }

    public boolean isIsparameters() {
        return isparameters;
    }

    public void setIsparameters(boolean isparameters) {
        this.isparameters = isparameters;
    }
}
