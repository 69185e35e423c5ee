/*
 * A clickable text style that draws the span in one fixed colour with no underline; clicking it
 * does nothing.
 */
package app.velsaren.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderlineSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(Color.parseColor("#8D98FC"));
        paint.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}
