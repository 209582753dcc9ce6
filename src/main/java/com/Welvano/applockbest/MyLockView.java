/*
 * Splits the view into a 3x3 grid of equal cells with a dot at each centre. On every touch event
 * it tests all nine dots against the finger, so a move passing over a dot adds it. Each dot is
 * numbered row * 3 + column and added at most once per gesture. ACTION_DOWN starts a new gesture,
 * and ACTION_UP reports the gesture if at least one dot was hit. onDraw paints every dot and links
 * the chosen ones in the order they were hit.
 */
package com.Welvano.applockbest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern view: a finger over a dot adds it once; on finger up the listener gets the cells in
 * order and the string of their numbers row * 3 + column.
 */
public class MyLockView extends View {

    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> list, String pattern);
    }

    public OnPatternListener listener;
    public List<Cell> cells = new ArrayList<>();
    /**
     * Each dot number is one digit 0 to 8, so contains on this string is an exact test of whether
     * a dot was already chosen.
     */
    public String pattern = "";

    public Paint freePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint chosenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.freePaint.setColor(0xFF9E9E9E);
        this.chosenPaint.setColor(0xFF2196F3);
        this.chosenPaint.setStrokeWidth(8);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    float centerX(int column) {
        // For a 300 px wide view, column 2 gives (2 + 0.5) * 300 / 3 = 250.
        return (column + 0.5f) * getWidth() / 3;
    }

    float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3;
    }

    float radius() {
        // The hit radius is a sixth of the shorter side, half the spacing between dot centres. For
        // 300x450 it is 50 while centres are 100 apart horizontally, so hit circles can touch but
        // never overlap, and one event hits at most one dot.
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    protected void onDraw(Canvas canvas) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Unchosen dots are drawn at a third of the hit radius.
                canvas.drawCircle(centerX(column), centerY(row), radius() / 3, this.freePaint);
            }
        }
        // Each chosen dot after the first is joined by a line to the one hit just before it.
        Cell previous = null;
        for (Cell cell : this.cells) {
            canvas.drawCircle(centerX(cell.column), centerY(cell.row), radius() / 2, this.chosenPaint);
            if (previous != null) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), centerX(cell.column), centerY(cell.row), this.chosenPaint);
            }
            previous = cell;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.cells.clear();
            this.pattern = "";
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                String number = String.valueOf(row * 3 + column);
                // The strict < means a point exactly on the circle edge misses.
                if (Math.hypot(event.getX() - centerX(column), event.getY() - centerY(row)) < radius() && !this.pattern.contains(number)) {
                    this.cells.add(new Cell(row, column));
                    this.pattern += number;
                }
            }
        }
        // A lift that touched no dot reports nothing; a listener must be set before any gesture
        // ends on a dot.
        if (event.getAction() == MotionEvent.ACTION_UP && !this.cells.isEmpty()) {
            // The listener gets a copy, so the list it keeps is not cleared by the next
            // ACTION_DOWN.
            this.listener.onPatternDetected(new ArrayList<>(this.cells), this.pattern);
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }
}
