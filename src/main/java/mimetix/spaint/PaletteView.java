/*
 * Draws 16 fixed color swatches and a circle that previews the brush size, and turns taps into new
 * values for SimplePaint.color and SimplePaint.brushSize. show must run before taps or drawing,
 * because it sets the height, cell size and layout they rely on. When SimplePaint.width exceeds
 * height, the swatches form one row of 16. Otherwise they form two rows of 8, with colors 8 to 15
 * on top. Taps over the swatches pick a color, and taps to their right cycle through three brush
 * sizes.
 */
package mimetix.spaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PaletteView extends View
{
    static final int BLACK  = 0xFF000000;
    static final int DGREY  = 0xFF777777;
    static final int BROWN  = 0xFF884411;
    static final int PURPLE = 0xFF7722CC;
    static final int BLUE   = 0xFF0000FF;
    static final int DGREEN = 0xFF008800;
    static final int ORANGE = 0xFFFF7700;
    static final int RED    = 0xFFDD0000;
    static final int FLESH  = 0xFFFFAA99;
    static final int YELLOW = 0xFFFFFF00;
    static final int GREEN  = 0xFF00EE00;
    static final int LBLUE  = 0xFF44DDFF;
    static final int LILAC  = 0xFFDDAAFF;
    static final int PBLUE  = 0xFF7788FF;
    static final int LGREY  = 0xFFCCCCCC;
    static final int WHITE  = 0xFFFFFFFF;

    static final int colors[] = {
        BLACK, DGREY, BROWN, PURPLE, BLUE, DGREEN, ORANGE,
        RED, FLESH, YELLOW, GREEN, LBLUE, LILAC, PBLUE,
        LGREY, WHITE
    };

    int height;
    int midHeight;
    int brushSize;
    /**
     * Index 0 to 2 for half, normal and double brush size; starts at normal.
     */
    int size = 1;
    int color = WHITE;
    int cellSize;
    int brushX;
    boolean widePalette = false;

    Paint paint = new Paint();
    Paint bgpaint = new Paint();

    public PaletteView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void show(int h, int c)
    {
        height = h;
        color = c;
        midHeight = height / 2;
        // Base size is captured when show runs, and getSize scales from this value, not from the
        // current SimplePaint.brushSize.
        brushSize = SimplePaint.brushSize;
        widePalette = (SimplePaint.width > SimplePaint.height);

        paint.setAntiAlias(true);

        bgpaint.setShader(new LinearGradient(0, 0, 0, h, BLACK, 0xFF888888, Shader.TileMode.CLAMP));

        if (widePalette) {
            // The preview circle is centered in the space right of the swatches. For example,
            // width 1280 gives cellSize 71, swatches 1136 wide, and brushX (1136+1280)/2+1 = 1209.
            cellSize = SimplePaint.width / 18;
            brushX = (cellSize * 16 + SimplePaint.width) / 2 + 1;
        } else {
            // For example, width 480 gives cellSize 48, swatches 384 wide, and brushX
            // (384+480)/2+1 = 433.
            cellSize = SimplePaint.width / 10;
            brushX = (cellSize * 8 + SimplePaint.width) / 2 + 1;
        }

        invalidate();
    }

    public int getSize()
    {
        // Cycles 1→2→0→1, so the first call after construction returns double the base size.
        size++;
        if (size > 2)
            size = 0;

        invalidate();

        switch (size) {
        case 0:
            return brushSize / 2;

        case 1:
        default:
            return brushSize;

        case 2:
            return brushSize * 2;
        }
    }

    public int getColor(int x, int y)
    {
        if (widePalette) {
            color = colors[x / cellSize];
        } else {
            // The lower half maps to colors 0 to 7 and the upper half to 8 to 15, matching onDraw.
            // For example, with cellSize 48, a tap at x=100, y=10 gives index 2+8=10, which is
            // GREEN.
            int off = (y > midHeight) ? 0 : 8;
            color = colors[x / cellSize + off];
        }

        invalidate();

        return color;
    }

    public void setColor(int c)
    {
        this.color = c;
        invalidate();
    }

    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        int action = motionEvent.getAction();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int split;

        if (widePalette) {
            // split is the total swatch width. Taps at or beyond it change the size instead of the
            // color.
            split = cellSize * 16;
        } else {
            split = cellSize * 8;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (x < split) {
                SimplePaint.color = getColor(x, y);
            } else {
                SimplePaint.brushSize = getSize();
            }

            break;
        }

        return true;
    }

    protected void onDraw(Canvas canvas)
    {
        // Background gradient runs from black at the top to grey at the bottom of the strip.
        canvas.drawRect(0, 0, SimplePaint.width, height, bgpaint);

        paint.setColor(color);
        // The radius grows with the size index. Height 120 gives midHeight 60 and radii 10, 20 and
        // 30.
        canvas.drawCircle(brushX, midHeight, midHeight * (size + 1) / 6,
                    paint);

        if (widePalette) {
            for (int i = 0; i < 16; i++) {
                int x = cellSize * i;
                paint.setColor(colors[i]);
                canvas.drawRect(x + 1, 1, x + cellSize + 1, height - 1, paint);
            }
        } else {
            for (int i = 0; i < 8; i++) {
                int x = cellSize * i;
                paint.setColor(colors[i]);
                canvas.drawRect(x + 1, midHeight + 1, x + cellSize + 1, height - 1, paint);
                paint.setColor(colors[i + 8]);
                canvas.drawRect(x + 1, 1, x + cellSize + 1, midHeight, paint);
            }
        }
    }
}
