/*
 * A single-line numeric text field limited to six characters that draws six grey underlines, one
 * per digit slot. The constructor fixes the width to the measured width of six digits and derives
 * the underline length and gap from it. onDraw paints the normal text and then the lines along the
 * bottom edge.
 */
package com.dorbebex.sdk.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

public class CodeEditView extends EditText {
    Paint paint = new Paint();

    float space;
    float lineWidth;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public CodeEditView(Context context) {
        this(context, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFBBBBBB);
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.FILL);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine();
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        // 按六位数字的宽度设置控件宽度, 并据此计算下划线长度和间距
        int width = (int) getPaint().measureText("123456");
        setWidth(width);
        // With width 480, space is 10 and lineWidth 60, so the lines cover 10–70, 90–150 and so on
        // up to 410–470; the two w/48 margins, six w/8 lines and five w/24 gaps add up to exactly
        // the width.
        space = width / 48f;
        lineWidth = width / 8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        // (canvasWidth - getWidth()) / 2 is integer division and centres the strip when the canvas
        // is wider than the view; when they are equal the first line starts at space.
        float x = (canvasWidth - getWidth()) / 2 + space;
        float y = canvasHeight;
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(x, y, x + lineWidth, y, paint);
            x += lineWidth;
            // Each step moves past one line plus a double gap, matching the spacing computed in
            // the constructor.
            x += space * 2;
        }
    }
}
