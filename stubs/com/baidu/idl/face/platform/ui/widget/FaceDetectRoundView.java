// Stand-in for the Baidu face liveness SDK (a vendor face service, not served by any registry): the round
// frame drawn over the camera preview, in one colour while the face is placed well and another when it is not.
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FaceDetectRoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tipState;

    public FaceDetectRoundView(Context context) {
        this(context, null);
    }

    public FaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
    }

    // The detect area in preview coordinates: a centred square two thirds of the preview's shorter side.
    public static Rect getPreviewDetectRect(int screenWidth, int previewWidth, int previewHeight) {
        int side = Math.min(previewWidth, previewHeight) * 2 / 3;
        int left = (previewWidth - side) / 2;
        int top = (previewHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    // true: the face is not placed well (drawn as a warning).
    public void processDrawState(boolean tipState) {
        this.tipState = tipState;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(tipState ? Color.rgb(0xE0, 0x40, 0x40) : Color.rgb(0x30, 0xB0, 0x60));
        float radius = Math.min(getWidth(), getHeight()) / 3f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
