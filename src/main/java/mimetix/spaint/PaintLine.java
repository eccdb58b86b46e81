/*
 * A drawable stroke: an Android Path that also keeps the brush size and color it was made with,
 * and a flag telling whether it was closed, which PaintView reads to choose between stroking and
 * filling it.
 */
package mimetix.spaint;

import android.graphics.Path;

import java.io.Serializable;

public final class PaintLine extends Path implements Serializable
{
    int size;
    int color;
    Boolean close;

    public PaintLine(int startX, int startY, int size, int color)
    {
        this.size = size;
        this.color = color;
        this.close = false;
        moveTo(startX, startY);
        // A tiny segment so that a single tap still leaves a visible dot.
        rLineTo(0, 1);
    }

    public PaintLine(int startX, int startY, int stopX, int stopY, int size, int color)
    {
        this.size = size;
        this.color = color;
        this.close = false;
        moveTo(startX, startY);
        lineTo(stopX, stopY);
    }

    public void add(int x, int y)
    {
        lineTo(x, y);
    }

    public void add(int start_x, int start_y, int stop_x, int stop_y)
    {
        // Starts a new subpath, so each call adds a separate segment instead of joining on to the
        // previous point.
        moveTo(start_x, start_y);
        lineTo(stop_x, stop_y);
    }

    @Override
    public void close()
    {
        // Set before closing the path so the next draw fills this line.
        close = true;
        super.close();
    }

}
