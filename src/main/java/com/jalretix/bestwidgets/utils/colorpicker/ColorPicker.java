package com.jalretix.bestwidgets.utils.colorpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular color picker.
 */
public class ColorPicker extends View {

    /**
     * Currently selected color in HSV.
     */
    private float[] hsv = {0f, 0f, 1f};
    /** Inner radius in pixel. */
    private int innerRadius;
    /** Outer radius in pixel. */
    private int outerRadius;
    /** Length of the value pointer in pixel. */
    private int pointerWidth;
    /** Radius of the hue wheel in pixel. */
    private int hueRadius;
    /** Outer and inner bounds of the selector rings. */
    private RectF outerRect, innerRect;
    /** Bounds of the selector on the hue wheel. */
    private RectF selectorRect;
    /** Rotation applied to the value gradient. */
    private Matrix rotationMatrix;
    /** Paths of the selected color ring and the value ring. */
    private Path outerPath, innerPath;
    /** Path defining the pointer. */
    private Path pointerPath;
    /** Paint to draw the hue wheel. */
    private Paint ringPaint;
    /** Paint to draw the selector in the hue wheel. */
    private Paint selectorPaint;
    /** Paint to draw the selector in the value area. */
    private Paint valuePaint;
    /** Paint to draw the pointer. */
    private Paint pointerPaint;
    /** Paint to draw the selected hue and value. */
    private Paint fillPaint;
    /** Paint to draw the value area. */
    private Paint valueRingPaint;
    /** Colors of the hue wheel. */
    private Bitmap wheelBitmap;

    /**
     * Constructors only create paints and paths. Radii, bitmap and matrix come from onSizeChanged,
     * which must run before onDraw.
     */
    public ColorPicker(Context context) {
        super(context);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Initializes all the paint objects.
     */
    private void initPaints() {
        selectorPaint = new Paint();
        selectorPaint.setStyle(Paint.Style.STROKE);
        selectorPaint.setStrokeWidth(2);
        selectorPaint.setARGB(128, 0, 0, 0);

        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(2);

        pointerPaint = new Paint();

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);

        valueRingPaint = new Paint();
        valueRingPaint.setAntiAlias(true);
        valueRingPaint.setDither(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        outerPath = new Path();
        innerPath = new Path();
        pointerPath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();
        selectorRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        // Always square, using the smaller of the two offered sizes.
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    /**
     * Allocating in onDraw is accepted because the value gradient depends on the current hue and
     * saturation.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int x0 = getWidth() / 2;
        int y0 = getHeight() / 2;

        // Draw the hue wheel
        canvas.drawBitmap(wheelBitmap, x0 - hueRadius, y0 - hueRadius, null);

        // Draw the selected color (outside the hue wheel)
        fillPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(outerPath, fillPaint);

        // Draw the value selector (inside the hue selector)
        float[] h = new float[] {hsv[0], hsv[1], 1};
        // With the 270 degree rotation the sweep starts at the top: black there, full-value color
        // at the bottom. Only the right half ring is drawn, so value rises from top to bottom.
        SweepGradient gradient = new SweepGradient(x0, y0,
                new int[] {0xFF000000, Color.HSVToColor(h), 0xFFFFFFFF}, null);
        gradient.setLocalMatrix(rotationMatrix);
        valueRingPaint.setShader(gradient);
        canvas.drawPath(innerPath, valueRingPaint);

        // Draw the selector ring on the hue wheel
        float rad = (float) Math.toRadians(hsv[0]);
        // Inverse of the touch mapping hue = 180 + atan2. The minus signs turn the hue back into
        // the touched direction, and saturation scales the distance from the center.
        int sx = (int) (-Math.cos(rad) * hsv[1] * hueRadius) + x0;
        int sy = (int) (-Math.sin(rad) * hsv[1] * hueRadius) + y0;
        // The marker diameter is 7.5% of the wheel radius, e.g. 8.7 px for a radius of 116.
        float w = hueRadius * .075f;
        float l = (int) (sx - w / 2);
        float t = (int) (sy - w / 2);
        selectorRect.set(l, t, l + w, t + w);
        canvas.drawOval(selectorRect, selectorPaint);

        // Draw the current value on the value selector ring
        int c = Color.HSVToColor(new float[] {0, 0, (1 - hsv[2])});
        valuePaint.setColor(c);
        // Value 0 points straight up, 0.5 to the right and 1 straight down, matching the touch
        // mapping.
        double angle = (hsv[2] - .5f) * Math.PI;
        float xc = (float) Math.cos(angle) * 1.0f;
        float yc = (float) Math.sin(angle) * 1.0f;
        canvas.drawLine(x0 + xc * innerRadius, y0 + yc * innerRadius,
                x0 + xc * outerRadius, y0 + yc * outerRadius, valuePaint);

        if (pointerWidth > 0)
            drawPointer(canvas);
    }

    /**
     * Draw a pointer at the current value on the value ring.
     */
    private void drawPointer(Canvas canvas) {
        int x0 = getWidth() / 2;
        int y0 = getHeight() / 2;

        // Pointer direction (=rotation around center)
        double alpha = (hsv[2] - .5f) * Math.PI;
        // Base corners sit pi/96 (1.875 degrees) either side of the tip direction, pointerWidth
        // beyond the ring.
        double beta = alpha + Math.PI / 96f;
        double gamma = alpha - Math.PI / 96f;

        // Pointer cooridnates
        double x1 = Math.cos(alpha) * outerRadius;
        double y1 = Math.sin(alpha) * outerRadius;
        double x2 = Math.cos(beta) * (outerRadius + pointerWidth);
        double y2 = Math.sin(beta) * (outerRadius + pointerWidth);
        double x3 = Math.cos(gamma) * (outerRadius + pointerWidth);
        double y3 = Math.sin(gamma) * (outerRadius + pointerWidth);

        // Draw the pointer
        pointerPath.reset();
        pointerPath.moveTo(x0 + (float) x1, y0 + (float) y1);
        pointerPath.lineTo(x0 + (float) x2, y0 + (float) y2);
        pointerPath.lineTo(x0 + (float) x3, y0 + (float) y3);
        pointerPath.lineTo(x0 + (float) x1, y0 + (float) y1);
        pointerPaint.setColor(Color.HSVToColor(hsv));
        pointerPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(pointerPath, pointerPaint);

        // Stroke the pointer path
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeJoin(Paint.Join.ROUND);
        pointerPaint.setColor(Color.BLACK);
        canvas.drawPath(pointerPath, pointerPaint);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        int x0 = newWidth / 2;
        int y0 = newHeight / 2;

        // All sizes derive from the width. At 400 px: spacer 20, outerSpacer 8, pointer 16 and
        // ring 40, so outerRadius 176, innerRadius 136 and hueRadius 116.
        int spacer = newWidth * 5 / 100;
        int outerSpacer = newWidth * 2 / 100;
        pointerWidth = newWidth * 4 / 100;
        int ringWidth = newWidth * 10 / 100;
        outerRadius = newWidth / 2 - outerSpacer - pointerWidth;
        innerRadius = outerRadius - ringWidth;
        hueRadius = innerRadius - spacer;

        outerRect.set(x0 - outerRadius, y0 - outerRadius,
                x0 + outerRadius, y0 + outerRadius);
        innerRect.set(x0 - innerRadius, y0 - innerRadius,
                x0 + innerRadius, y0 + innerRadius);

        // Create the hue wheel bitmap
        wheelBitmap = createWheelBitmap(hueRadius * 2, hueRadius * 2);

        // Matrix rotating the value gradient
        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270, newWidth / 2, newHeight / 2);

        // Path for the selected color half ring
        outerPath.reset();
        // Left half ring for the selected color: outer arc counter-clockwise from top to bottom,
        // then inner arc back up.
        outerPath.arcTo(outerRect, 270, -180);
        outerPath.arcTo(innerRect, 90, 180);

        // Path for the value selector half ring
        innerPath.reset();
        // Right half ring for the value: outer arc clockwise from top to bottom, then inner arc
        // back up.
        innerPath.arcTo(outerRect, 270, 180);
        innerPath.arcTo(innerRect, 90, -180);
    }

    private Bitmap createWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] cols = new int[13];
        float[] hsv = new float[] {0f, 1f, 1f};

        // Create colors around 360 degree oft the color wheel
        for (int i = 0; i < cols.length; i++) {
            // Twelve hues 30 degrees apart, starting at 180. Sweep angle 0 (3 o'clock) then shows
            // hue 180, matching hue = 180 + atan2 in onTouchEvent.
            hsv[0] = (i * 30 + 180) % 360;
            cols[i] = Color.HSVToColor(hsv);
        }
        // Repeating the first color closes the gradient without a seam at 3 o'clock.
        cols[12] = cols[0];

        // Create the bitmap and draw the color wheel on it
        SweepGradient sweep = new SweepGradient(width / 2, height / 2, cols, null);
        // White fading to transparent toward the rim lightens the center, so saturation grows with
        // distance, matching hsv[1] = d / hueRadius.
        RadialGradient radial = new RadialGradient(width / 2, height / 2,
                hueRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        ComposeShader shader = new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER);
        ringPaint.setShader(shader);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, hueRadius, ringPaint);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            int xx = (int) event.getX();
            int yy = (int) event.getY();

            // mid center of view
            int dx = xx - getWidth() / 2;
            int dy = yy - getHeight() / 2;
            double d = Math.sqrt(dx * dx + dy * dy);

            // Touches within the wheel radius pick hue and saturation. Outside it, only the right
            // half beyond innerRadius picks value. Other touches change nothing but are still
            // consumed.
            if (d <= hueRadius) {
                // Inside hue wheel
                hsv[0] = (float) (180 + Math.toDegrees(Math.atan2(dy, dx)));
                hsv[1] = Math.max(0, Math.min(1, (float) (d / hueRadius)));
                invalidate();
            } else if (xx >= getWidth() / 2 && d >= innerRadius) {
                // Inside value wheel
                double a = Math.atan2(dy, dx) / Math.PI;
                 hsv[2] = (float) Math.max(0, Math.min(1, .5f + a));
                 invalidate();
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }


    /**
     * Set the widget to the given selector color.
     */
    public void setColor(int col) {
        Color.colorToHSV(col, hsv) ;
    }

    /**
     * Get current color.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle b = new Bundle();
        // Keys "color" and "super" must match onRestoreInstanceState.
        b.putFloatArray("color", hsv);
        b.putParcelable("super", super.onSaveInstanceState());
        return b;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle b = (Bundle) state;
            // Replaces the HSV array with the saved one.
            hsv = b.getFloatArray("color");
            super.onRestoreInstanceState(b.getParcelable("super"));
        }
        else
            super.onRestoreInstanceState(state);
    }
}
