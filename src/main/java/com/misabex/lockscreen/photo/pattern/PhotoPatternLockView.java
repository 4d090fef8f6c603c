/*
 * Draws nine photo thumbnails in a centred square grid and turns one touch gesture into an ordered
 * list of cells. Each new cell whose photo circle the finger enters is added, and on lift a copy
 * of the list goes to the callback. The callback's answer becomes the state that colours the path.
 * A posted clear runnable resets the list and state after finishTimeout, and a new touch-down
 * clears at once. Grid positions are computed from the current width and height on every call, so
 * nothing goes stale after a resize.
 */
package com.misabex.lockscreen.photo.pattern;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern grid whose cell N shows the photo of slot N, cut to the chosen shape as SetImage
 * shows it. The cells joined by one touch go to the callback on lift; its answer (1 accepted,
 * 2 refused) colours the drawing until it clears after the finish timeout.
 */
public class PhotoPatternLockView extends View {

    public interface PatternCallback {
        /**
         * Returns 1 for an accepted pattern and 2 for a refused one.
         */
        int onPatternResult(PatternResult result);
    }

    public static class PatternResult {
        /**
         * The cells in the order they were joined, 1 to 9 row by row.
         */
        public final List<Integer> cells;
        /**
         * The cells as one string of digits, such as "1235".
         */
        public final String pattern;

        PatternResult(List<Integer> cells) {
            this.cells = cells;
            StringBuilder digits = new StringBuilder();
            for (int cell : cells) {
                digits.append(cell);
            }
            this.pattern = digits.toString();
        }
    }

    /**
     * These values match the callback's contract, since onTouchEvent stores the callback's answer
     * directly as state.
     */
    private static final int DRAWING = 0;
    private static final int ACCEPTED = 1;
    private static final int REFUSED = 2;
    /**
     * Photo size as a share of a cell, for "Size" 0 (small), 1 (medium) and 2 (large).
     */
    private static final float[] SIZES = {0.6f, 0.8f, 1f};

    /**
     * Index 0..8 holds the photos for cells 1..9; onDraw reads all nine.
     */
    private final List<Bitmap> photos;
    private final float photoScale;
    private final List<Integer> cells = new ArrayList<>();
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF photoRect = new RectF();
    private final Path path = new Path();
    /**
     * Keeping one runnable instance lets removeCallbacks in clearPattern cancel a pending clear.
     */
    private final Runnable clear = this::clearPattern;
    private PatternCallback callback;
    private long finishTimeout = 1000;
    private boolean patternVisible = true;
    private boolean vibrationEnabled = true;
    private int state = DRAWING;
    private float touchX;
    private float touchY;

    public PhotoPatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        photos = SetImage.loadThumbnails(context);
        // "Size" picks the scale; the default 1 gives photos 0.8 of a cell across.
        photoScale = SIZES[PreferenceManager.getDefaultSharedPreferences(context).getInt("Size", 1)];
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 6 dp, scaled by the screen density into pixels.
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setCallBack(PatternCallback callback) {
        this.callback = callback;
    }

    public void setFinishTimeout(long millis) {
        finishTimeout = millis;
    }

    public void setPatternVisible(boolean visible) {
        patternVisible = visible;
        invalidate();
    }

    public void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
    }

    public void clearPattern() {
        // Cancelling the pending clear stops it from wiping a newer pattern later.
        removeCallbacks(clear);
        cells.clear();
        state = DRAWING;
        invalidate();
    }

    private float cellSpan() {
        // Each cell is a square a third of the shorter side, which keeps the grid square. A
        // 1080x1500 view has 360-pixel cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        // The column is (cell-1)%3 and the offset centres the grid across the width. In a
        // 1080x1500 view, cell 5 sits at x = 0 + 1.5*360 = 540.
        return (getWidth() - 3 * cellSpan()) / 2 + ((cell - 1) % 3 + 0.5f) * cellSpan();
    }

    private float centerY(int cell) {
        // The row is (cell-1)/3, below a vertical centring offset. In a 1080x1500 view the offset
        // is 210, so cell 5 sits at y = 210 + 1.5*360 = 750.
        return (getHeight() - 3 * cellSpan()) / 2 + ((cell - 1) / 3 + 0.5f) * cellSpan();
    }

    private float photoRadius() {
        // With 360-pixel cells and scale 0.8, the radius is 144.
        return cellSpan() * photoScale / 2;
    }

    /**
     * The cell whose photo holds the point, or 0 for none.
     */
    private int cellAt(float x, float y) {
        // Hits are circles of the photo radius, so touches in the gaps or a cell's corners join
        // nothing. The circles cannot overlap, because the radius is at most half a cell.
        for (int cell = 1; cell <= 9; cell++) {
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) <= photoRadius()) {
                return cell;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting a gesture drops the previous pattern and any pending clear.
                clearPattern();
                // The cell under the finger counts at once, as in a move.
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(touchX, touchY);
                // Each cell joins at most once. Cells the finger passes between two move events
                // without a hit are not filled in.
                if (cell != 0 && !cells.contains(cell)) {
                    cells.add(cell);
                    if (vibrationEnabled) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift that reached no cell calls nothing and leaves state DRAWING.
                if (callback != null && !cells.isEmpty()) {
                    // The copy keeps the result fixed when cells is cleared later.
                    state = callback.onPatternResult(new PatternResult(new ArrayList<>(cells)));
                    // The result stays drawn for finishTimeout, 1000 ms unless set, and then
                    // clears.
                    postDelayed(clear, finishTimeout);
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = photoRadius();
        for (int cell = 1; cell <= 9; cell++) {
            photoRect.set(centerX(cell) - radius, centerY(cell) - radius,
                    centerX(cell) + radius, centerY(cell) + radius);
            canvas.drawBitmap(photos.get(cell - 1), null, photoRect, photoPaint);
        }
        // The photos are always drawn; the path and rings are skipped when hidden or empty.
        if (!patternVisible || cells.isEmpty()) {
            return;
        }
        // One colour for accepted, another for refused, and white while drawing.
        pathPaint.setColor(state == ACCEPTED ? 0xFF43A047 : state == REFUSED ? 0xFFE53935 : 0xFFFFFFFF);
        path.reset();
        for (int i = 0; i < cells.size(); i++) {
            int cell = cells.get(i);
            if (i == 0) {
                path.moveTo(centerX(cell), centerY(cell));
            } else {
                path.lineTo(centerX(cell), centerY(cell));
            }
            // Each joined cell gets a ring at the photo's radius in the path colour.
            canvas.drawCircle(centerX(cell), centerY(cell), radius, pathPaint);
        }
        // While drawing, the path trails to the finger. After a result it ends at the last cell.
        if (state == DRAWING) {
            path.lineTo(touchX, touchY);
        }
        canvas.drawPath(path, pathPaint);
    }
}
