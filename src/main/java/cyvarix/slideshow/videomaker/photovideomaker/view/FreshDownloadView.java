/*
 * updateProgress stores the percentage and invalidates the view. onDraw then draws an unfilled
 * white stroke arc that starts at -90 degrees, the top, and sweeps 3.6 degrees per percent.
 */
package cyvarix.slideshow.videomaker.photovideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring drawn clockwise from the top to the progress percentage.
 */
public class FreshDownloadView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public FreshDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Converts 8 dp to pixels.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void updateProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the stroke from being clipped at the view's
        // edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // For example, 50 percent sweeps 180 degrees, ending at the bottom.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, paint);
    }
}
