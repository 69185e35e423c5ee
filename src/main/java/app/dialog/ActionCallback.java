package app.dialog;

/**
 * 对话框按钮的回调，which 为按下的按钮（0 取消，1 确定）
 */
public interface ActionCallback {
    void onAction(int which);
}
