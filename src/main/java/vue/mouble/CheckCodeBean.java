/*
 * Result of the terminal number check. status is a String, so it is compared with "0" as text.
 */
package vue.mouble;

/**
 * 终端号校验接口的返回：status 为 "0" 时通过，否则 info 为提示。
 */
public class CheckCodeBean {
    private String status;
    private String info;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
