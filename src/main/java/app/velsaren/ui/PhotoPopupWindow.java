/*
 * A full-screen popup for choosing a photo source, with camera, photo and cancel buttons. The
 * caller's listener handles both camera and photo clicks, while cancel only dismisses. A touch
 * released above the button panel also dismisses the window. The window is focusable and uses a
 * transparent background and the take_photo_anim animation.
 */
package app.velsaren.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.example.velsaren.R;

public class PhotoPopupWindow extends PopupWindow {
    public Button cameraButton;
    public Button cancelButton;
    public Button photoButton;
    public View contentView;

    public PhotoPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the window size comes from the setWidth and setHeight calls
        // below rather than from the layout root.
        contentView = inflater.inflate(R.layout.item_popupwindows, null);
        cameraButton = contentView
                .findViewById(R.id.item_popupwindows_camera);
        cancelButton = contentView
                .findViewById(R.id.item_popupwindows_cancel);
        photoButton = contentView
                .findViewById(R.id.item_popupwindows_Photo);



        // 取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        cameraButton.setOnClickListener(itemsOnClick);
        // Both buttons share one listener, so that listener must tell them apart by the clicked
        // view.
        photoButton.setOnClickListener(itemsOnClick);

        // 设置PhotoPopupWindow的View
        this.setContentView(contentView);
        // 设置PhotoPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PhotoPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PhotoPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PhotoPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable();
        // 设置PhotoPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top edge and the touch y are both in contentView coordinates. With
                // the panel at 1500 px, a release at y = 800 dismisses the window and one at 1600
                // does not.
                int height = contentView.findViewById(R.id.ll_popup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for ACTION_DOWN is what lets this listener receive the later
                // ACTION_UP; the child buttons still get their own touches first.
                return true;
            }
        });
    }
}
