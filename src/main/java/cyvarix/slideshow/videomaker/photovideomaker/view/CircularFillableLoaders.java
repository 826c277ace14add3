/*
 * onDraw paints a light gray circle, then clips to the band below the fill line and paints the
 * same circle again in waveColor. Each setter stores its value and calls invalidate, so the next
 * draw shows the change.
 */
package cyvarix.slideshow.videomaker.photovideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle filled from the bottom to the progress percentage in the wave colour.
 */
public class CircularFillableLoaders extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int waveColor = Color.BLUE;
    private int progress;

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.save();
        // The fill line sits at cy + radius for 0 and at cy - radius for 100, so at 50 it passes
        // through the centre.
        canvas.clipRect(0, cy + radius - 2 * radius * progress / 100f, getWidth(), getHeight());
        paint.setColor(waveColor);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
    }
}
