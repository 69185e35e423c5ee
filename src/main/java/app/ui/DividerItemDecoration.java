/*
 * Draws a thin colored bar under list rows. getItemOffsets reserves dividerHeight pixels below
 * every item, and onDraw paints that gap between the parent's padding edges before the rows
 * themselves are drawn.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 给列表加上分割线的装饰
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public int dividerHeight;
    public Paint paint;

    public DividerItemDecoration(Context context, int dividerHeight, int dividerColor) {
        this.dividerHeight = dividerHeight;
        paint = new Paint();
        paint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 每一项底部都留出分割线的高度
        outRect.set(0, 0, 0, 0);
        // Only the bottom gets space, so items stay flush on the left, right and top.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops before the last visible child, so no bar is painted under it even though its gap
        // is reserved.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            int top = child.getBottom();
            // For dividerHeight 1 and a child ending at y=120, the bar covers y 120 to 121.
            int bottom = top + dividerHeight;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @androidx.annotation.NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
    }
}
