/*
 * Gives the game's text measuring its font paint, empty-line padding and line wrapping.
 */
package org.cocos2dx.lib;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for the text helpers of the Cocos2d-x engine's bitmap renderer (the engine is not
 * rebuilt here): the three that the game's text measuring calls.
 */
public class Cocos2dxBitmap {
    public static final int HORIZONTAL_ALIGN_LEFT = 1;
    public static final int HORIZONTAL_ALIGN_RIGHT = 2;
    public static final int HORIZONTAL_ALIGN_CENTER = 3;

    /**
     * Gives each empty line a space, so that it still takes a line's height; "" becomes " ".
     */
    public static String refactorString(String text) {
        String[] lines = text.split("\n", -1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                builder.append('\n');
            }
            builder.append(lines[i].isEmpty() ? " " : lines[i]);
        }
        return builder.toString();
    }

    /**
     * Unlike the engine, which loads a font name ending in .ttf from the app's assets, this stub
     * always passes the name to Typeface.create.
     */
    public static Paint newPaint(String fontName, int fontSize, int horizontalAlignment) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        switch (horizontalAlignment) {
            case HORIZONTAL_ALIGN_CENTER:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case HORIZONTAL_ALIGN_RIGHT:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
        }
        return paint;
    }

    /**
     * Splits one line into pieces no wider than maxWidth, breaking after the last space that fits
     * where there is one; a single character wider than maxWidth is a piece of its own.
     */
    public static List<String> divideStringWithMaxWidth(String line, int maxWidth, Paint paint) {
        List<String> pieces = new LinkedList<>();
        int start = 0;
        while (start < line.length()) {
            int end = start + 1;
            while (end < line.length() && paint.measureText(line, start, end + 1) <= maxWidth) {
                end++;
            }
            if (end < line.length()) {
                int space = line.lastIndexOf(' ', end - 1);
                if (space > start) {
                    end = space + 1;
                }
            }
            pieces.add(line.substring(start, end));
            start = end;
        }
        return pieces;
    }
}
