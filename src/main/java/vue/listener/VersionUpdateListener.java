package vue.listener;

/**
 * Dialog点击监听
 */
public interface VersionUpdateListener {

    /**
     * 确定事件
     */
    void onConfirm();

    /**
     * 取消事件
     */
    void onCancel(boolean isSelectedNotAlter);
}
