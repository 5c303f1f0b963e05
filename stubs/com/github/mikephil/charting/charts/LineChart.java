/*
 * Stand-in for the chart library's line chart view (com.github.mikephil.charting, not served by Maven Central):
 * only the members the app calls. It draws plainly: each series as a line with dots and its formatted values,
 * the x labels below, the series labels and the description on top.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private LineData data;
    private String description = "";
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = textPaint.getTextSize();
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - text, text * 1.2f, textPaint);
        // With no data this draws only the description and returns, while the library's chart
        // draws its no-data text instead.
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (max <= min) {
            max = min + 1;
        }
        float left = text * 2, right = getWidth() - text * 2;
        float top = text * 4, bottom = getHeight() - text * 2;
        int count = data.getXVals().size();
        float step = count > 1 ? (right - left) / (count - 1) : 0;

        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int x = 0; x < count; x++) {
            canvas.drawText(data.getXVals().get(x), left + x * step, getHeight() - text * 0.5f, textPaint);
        }
        float legendX = text;
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            textPaint.setColor(set.getColor());
            canvas.drawText(set.getLabel(), legendX, text * 2.6f, textPaint);
            legendX += textPaint.measureText(set.getLabel()) + text;

            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth());
            float lastX = 0, lastY = 0;
            boolean first = true;
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (Entry e : set.getYVals()) {
                float px = left + e.getXIndex() * step;
                float py = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (!first) {
                    canvas.drawLine(lastX, lastY, px, py, linePaint);
                }
                canvas.drawCircle(px, py, set.getCircleSize(), linePaint);
                String value = set.getValueFormatter() != null ? set.getValueFormatter().getFormattedValue(e.getVal())
                        : String.valueOf(e.getVal());
                canvas.drawText(value, px, py - set.getCircleSize() - text * 0.3f, textPaint);
                lastX = px;
                lastY = py;
                first = false;
            }
            textPaint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
