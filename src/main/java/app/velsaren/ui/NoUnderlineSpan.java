package app.velsaren.ui;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NoUnderlineSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint Paint) {
        Paint.setColor(Color.parseColor("#8D98FC"));
        Paint.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
    }
}
