package vue.listener;

/**
 * Dialog点击监听
 */
public interface IDialogClickListener {

    /**
     * 确定事件
     */
    void onConfirm();

    /**
     * 取消事件
     */
    void onCancel();
}
