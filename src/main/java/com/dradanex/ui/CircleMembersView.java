/*
 * Draws each piece's icon, scaled into a 27dp square, at evenly spaced angles on a circle inset by
 * that square size from the view edges. setPieceData replaces the pieces and schedules a redraw.
 */
package com.dradanex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dradanex.widget.PieChart;

public class CircleMembersView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF bounds;
    private int pieceSize;

    private PieChart.Piece[] pieces = new PieChart.Piece[0];

    public CircleMembersView(Context context) {
        super(context);
        initViews();
    }

    public CircleMembersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CircleMembersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // getWidth and getHeight still return 0 while the constructor runs, so onDraw refreshes
        // right and bottom before each draw.
        bounds = new RectF(0, 0, getWidth() - 1, getHeight() - 1);
        pieceSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        paint.setFilterBitmap(true);
    }

    /**
     * The array is stored by reference, so later changes to its elements show up on the next
     * redraw.
     */
    public void setPieceData(PieChart.Piece[] pieceDatas) {
        if (pieceDatas == null) {
            throw new IllegalArgumentException("pieceDatas cant not be null");
        } else {
            this.pieces = pieceDatas;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.right = getWidth() - 1;
        bounds.bottom = getHeight() - 1;
        paint.setStyle(Paint.Style.FILL);
        // Before drawing, each icon steps k1 = 360 / n degrees on from 270. Screen y grows
        // downward, so 270 is straight up and 90 straight down. With 4 pieces the icons sit at 0,
        // 90, 180 and 270, and with 3 at 30, 150 and 270. Integer division leaves a gap when n
        // does not divide 360; for example, 7 pieces step 51 degrees.
        int offset = 270;
        int k1;
        if(this.pieces.length > 0) {
            k1 = 360 / this.pieces.length;
        } else {
            k1 = 0;
        }

        for(int j = 0; j < this.pieces.length; ++j) {
            Bitmap icon = this.pieces[j].icon;
            // A piece with no icon draws nothing but still uses up its angle slot.
            if(icon != null) {
                int angle = (offset + k1) % 360;
                int cx = getWidth() / 2 + (int)((double)(getWidth() / 2 - this.pieceSize) * Math.cos(Math.toRadians((double)angle)));
                int cy = getHeight() / 2 + (int)((double)(getHeight() / 2 - this.pieceSize) * Math.sin(Math.toRadians((double)angle)));
                RectF target = new RectF((float)(cx - this.pieceSize / 2), (float)(cy - this.pieceSize / 2), (float)(cx + this.pieceSize / 2), (float)(cy + this.pieceSize / 2));
                canvas.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), target, this.paint);
            }

            offset += k1;
        }

    }
}
