/*
 * Keeps a list of PaintLine strokes built from touch input and redraws all of them over a
 * background that can be replaced. One finger starts a new freehand line on down and extends the
 * newest line on each move. Two fingers add straight segments between the fingers to the newest
 * line. Undo, moveLine and closeLine act only on the last line in the list. Clearing, or setting a
 * new color or picture as the background, empties the list. Brush size and color are read from
 * SimplePaint's static fields at the moment a line is created.
 */
package mimetix.spaint;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class PaintView extends View
{
    /**
     * Last single-finger touch position, updated on down and on each painting move.
     */
    int px;
    int py;

    /**
     * Strokes in drawing order; touch moves, undo, moveLine and closeLine all use the last entry.
     * 999 is only the starting capacity.
     */
    ArrayList<PaintLine> lines = new ArrayList<PaintLine>(999);
    /**
     * True between a one-finger down and up. Two-finger input resets it, so moving the remaining
     * finger after lifting one does not extend the line.
     */
    boolean startPaint = false;
    Paint dotPaint = new Paint();
    Paint linePaint = new Paint();
    Paint fillPaint = new Paint();

    public PaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void undo()
    {
        int l = lines.size();

        if (l > 0) {
            lines.remove(l - 1);
        } else {
            lines.clear();
        }

        invalidate();
    }

    public void moveLine(int dx, int dy)
    {
        int l = lines.size();

        if (l > 0) {
            // Offset shifts the whole path, every subpath included, so the most recent line moves
            // as a unit.
            lines.get(l - 1).offset(dx, dy);
            invalidate();
        }
    }

    public void closeLine()
    {
        int l = lines.size();

        if (l > 0) {
            // Once closed, onDraw fills this line with fillPaint instead of stroking it.
            lines.get(l - 1).close();
            invalidate();
        }
    }

    public void clear()
    {
        lines.clear();
        invalidate();
    }

    public void clearScreen(int color)
    {
        // A plain color replaces any picture or gradient background set earlier.
        this.setBackgroundColor(color);
        lines.clear();
        invalidate();
    }

    public void setPicture(Bitmap defaultBitmap)
    {
        Drawable backgroundDrawable;
        Resources resources = getResources();
        int picW;
        int picH;
        int vw;
        int vh;

        picW = defaultBitmap.getWidth();
        picH =  defaultBitmap.getHeight();
        // Falls back to SimplePaint's dimensions while the view has not been laid out and reports
        // zero size.
        vw = (getWidth() == 0) ? SimplePaint.width : getWidth();
        vh = (getHeight() == 0) ? SimplePaint.height : getHeight();

        // The size check compares against the real view size, not vw and vh, so a view with zero
        // size always takes the scaling branch.
        if (picW == this.getWidth() && picH == this.getHeight()) {
            backgroundDrawable = new BitmapDrawable(defaultBitmap);
        } else {
            // The larger ratio scales the picture so that it covers both dimensions, and center
            // gravity crops the overflow evenly. For example, an 800x600 picture in a 480x800 view
            // gives ratios 0.6 and 1.333, so it becomes 1067x800 with the sides cut off.
            float ratio = Math.max((float)vw / picW, (float)vh / picH);
            int wr = Math.round(picW * ratio);
            int hr = Math.round(picH * ratio);

            backgroundDrawable = new BitmapDrawable(resources, Bitmap.createScaledBitmap(defaultBitmap, wr, hr, false));
            ((BitmapDrawable) backgroundDrawable).setGravity(Gravity.CENTER);
        }

        this.setBackgroundDrawable(backgroundDrawable);
        lines.clear();
        invalidate();
    }

    public void setRadialGradient(int color1, int color2)
    {
        int vw;
        int vh;
        int r;

        vw = SimplePaint.width;
        vh = SimplePaint.height;
        // The radius is the mean of width and height, for example 640 for 480x800.
        r = (vw + vh) / 2;

        GradientDrawable d = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, new int[] {color1, color2});
        d.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        d.setGradientRadius(r);
        // Bounds come from SimplePaint's dimensions, not from the view. Unlike setPicture, the
        // existing lines are kept.
        d.setBounds(0, 0, vw, vh);
        this.setBackgroundDrawable(d);
    }

    public void setGradient(GradientDrawable.Orientation orientation, int color1, int color2)
    {
        int vw;
        int vh;

        vw = SimplePaint.width;
        vh = SimplePaint.height;

        GradientDrawable d = new GradientDrawable(orientation, new int[] {color1, color2});
        d.setBounds(0, 0, vw, vh);
        this.setBackgroundDrawable(d);
    }

    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        PaintLine l;
        int fingers = motionEvent.getPointerCount();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int action = motionEvent.getAction();

        if (fingers > 1) {
            try {
                int x2 = (int) motionEvent.getX(1);
                int y2 = (int) motionEvent.getY(1);

                // getAction includes the pointer index in its upper bits. Adding 0x100 matches the
                // second pointer (index 1) going down, as well as index 0.
                if ((action == MotionEvent.ACTION_POINTER_DOWN) ||
                    (action == MotionEvent.ACTION_POINTER_DOWN + 0x100))
                {
                    // Non-positive second-finger coordinates are skipped, so no segment is added.
                    if (x2 > 0 && y2 > 0) {
                        l = new PaintLine(x, y, x2, y2,
                                SimplePaint.brushSize, SimplePaint.color);
                        lines.add(l);
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (x2 > 0 && y2 > 0) {
                        int i = lines.size();
                        if (i > 0) {
                            l = lines.get(i - 1);
                            // Each two-finger move adds one more separate segment between the
                            // fingers, so a drag leaves a band of lines.
                            l.add(x, y, x2, y2);
                        }
                    }
                }
                startPaint = false;
            } catch (Exception e) {
                ;
            }
        } else {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPaint = true;
                // Size and color are captured here, so later palette changes do not alter this
                // line.
                l = new PaintLine(x, y, SimplePaint.brushSize, SimplePaint.color);
                lines.add(l);
                py = y;
                px = x;

                break;
            case MotionEvent.ACTION_MOVE:
                // Only extends a line when this gesture began with a one-finger down.
                if (startPaint) {
                    int i = lines.size();
                    if (i > 0) {
                        l = lines.get(i - 1);
                        l.add(x, y);
                    }
                    py = y;
                    px = x;
                }

                break;
            case MotionEvent.ACTION_UP:
                startPaint = false;

                break;
            }
        }

        // Returning true claims the gesture, so the view keeps receiving the later move and up
        // events.
        return true;
    }

    protected void onDraw(Canvas canvas)
    {
        Paint p;

        for (PaintLine l: lines) {
            if (l.close == true) {
                p = fillPaint;
                p.setColor(l.color);
                // The stroke width is twice the stored brush size.
                p.setStrokeWidth(l.size * 2);
                canvas.drawPath(l, p);
            } else {
                p = linePaint;
                p.setColor(l.color);
                p.setStrokeWidth(l.size * 2);
                canvas.drawPath(l, p);
            }
        }

        // Invalidating from onDraw schedules another draw at once, so the view redraws
        // continuously.
        invalidate();
    }
}
