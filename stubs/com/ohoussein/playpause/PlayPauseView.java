/*
 * Small working replacement for the PlayPauseView widget (stubs/, not the library): a circle that
 * is green with the word Play, or orange with the word Pause.
 */
package com.ohoussein.playpause;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PlayPauseView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isPlay = true;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setContentDescription("Play");
    }

    /** true shows play, false shows pause. */
    public void change(boolean isPlay) {
        this.isPlay = isPlay;
        setContentDescription(isPlay ? "Play" : "Pause");
        invalidate();
    }

    public void toggle() {
        change(!isPlay);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(isPlay ? Color.rgb(0x2e, 0x7d, 0x32) : Color.rgb(0xef, 0x6c, 0x00));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 2);
        canvas.drawText(isPlay ? "Play" : "Pause", getWidth() / 2f, getHeight() / 2f + radius / 6, paint);
    }
}
