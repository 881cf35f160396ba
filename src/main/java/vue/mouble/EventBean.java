/*
 * Generic event payload: type is fixed at construction, while bean carries the data and result a
 * success flag, both set afterwards.
 */
package vue.mouble;

/**
 * EventBus 事件：type 1 扫码结果，type 2 支付结果。
 */
public class EventBean<T> {
    private int type;
    private T bean;
    private boolean result;

    public EventBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public T getBean() {
        return bean;
    }

    public void setBean(T bean) {
        this.bean = bean;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
