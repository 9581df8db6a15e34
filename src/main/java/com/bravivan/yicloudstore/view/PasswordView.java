/*
 * Draws a row of square cells for a fixed-length PIN and fills them with dots as digits arrive.
 * onMeasure sizes the view to one cell high and computes the left edge of each column. onDraw then
 * draws the cell borders and one dot per entered digit. input and delete edit the pwd string and
 * request a redraw, and when input fills the last cell the OnFinishCallBack receives the whole
 * string.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;

public class PasswordView extends View {

    /**
     * 密码长度
     */
    private int length;
    /**
     * 内部分割线颜色
     */
    private int lineColor;
    /**
     * 内部分割线宽度
     */
    private float lineWidth;
    /**
     * 输入点直径
     */
    private float pointWidth;
    /**
     * 输入点颜色
     */
    private int pointColor;

    /**
     * Shared by the border and dot passes, and each pass sets its own color before drawing.
     */
    private Paint paint;

    /**
     * 单个单元格宽度
     */
    private float unitWidth;
    /**
     * 每列左中线x坐标
     */
    private float[] columnLefts;
    /**
     * 密码字符串
     */
    private String pwd = "";

    /**
     * Optional; when it is null, filling the last cell only redraws.
     */
    private OnFinishCallBack onFinishCallBack;

    public PasswordView(Context context) {
        super(context);
        init(null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PasswordView);
            length = array.getInteger(R.styleable.PasswordView_pwdLength, 6);
            lineColor = array.getColor(R.styleable.PasswordView_pwdLineColor, Color.parseColor("#E1E1E1"));
            // The fallback of getDimensionPixelSize is already in pixels, so the default line is 1
            // px wide, while the default dot width comes from ScreenUtil.dip2px(8).
            lineWidth = array.getDimensionPixelSize(R.styleable.PasswordView_pwdLineWidth, 1);
            pointWidth = array.getDimensionPixelSize(R.styleable.PasswordView_pwdPointWidth, ScreenUtil.dip2px(8));
            pointColor = array.getColor(R.styleable.PasswordView_pwdPointColor, Color.BLACK);
            array.recycle();
        } else {
            length = 6;
            lineColor = Color.parseColor("#E1E1E1");
            lineWidth = 1;
            pointWidth = ScreenUtil.dip2px(8);
            pointColor = Color.BLACK;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * 单元格为正方形，高度即为单个单元格宽度
         */
        float width = getMeasuredWidth();
        // The height becomes one cell width, which keeps the cells square and discards the
        // requested height. For example, width 600 with length 6 gives unitWidth 100 and a 600 x
        // 100 view.
        unitWidth = width / length;
        setMeasuredDimension((int) width, (int) unitWidth);
        // Columns are recomputed on every measure because they depend on unitWidth, and drawing
        // reads them.
        calculateColumns();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFramework(canvas);
        drawPoint(canvas);
    }

    /**
     * 计算每列的位置
     */
    private void calculateColumns() {
        // With unitWidth 100 and length 6 this holds 0, 100, 200, 300, 400, 500.
        columnLefts = new float[length];
        for (int i = 0; i < length; i++) {
            columnLefts[i] = i * unitWidth;
        }
    }

    /**
     * 画分割线
     *
     * @param canvas
     */
    private void drawFramework(Canvas canvas) {
        paint.setColor(lineColor);

        // Draws length + 1 vertical bars: one at the left border of each cell, plus a final bar
        // placed flush against the right edge so it stays inside the view.
        for (int i = 0; i < length + 1; i++) {
            if (i == length) {
                canvas.drawRect(getWidth() - lineWidth, 0, getWidth(), getHeight(), paint);
            } else {
                canvas.drawRect(columnLefts[i], 0, columnLefts[i] + lineWidth, getHeight(), paint);
            }
        }

        // 顶部
        canvas.drawRect(0, 0, getWidth(), lineWidth, paint);
        // 底部
        canvas.drawRect(0, getHeight() - lineWidth, getWidth(), getHeight(), paint);
    }

    /**
     * 画小点
     *
     * @param canvas
     */
    private void drawPoint(Canvas canvas) {
        paint.setColor(pointColor);

        for (int i = 0; i < pwd.length(); i++) {
            // 画在单元格中心
            canvas.drawCircle(columnLefts[i] + unitWidth / 2, getHeight() / 2, pointWidth / 2, paint);
        }
    }

    /**
     * 输入数字
     *
     * @param data
     */
    public void input(String data) {
        // Input beyond length is ignored, so pwd never has more characters than columnLefts has
        // entries.
        if (pwd.length() < length) {
            pwd += data;
            invalidate();
            // Only the digit that fills pwd fires the callback; further keys are ignored.
            if (onFinishCallBack != null && pwd.length() == length) {
                onFinishCallBack.onFinishInput(pwd);
            }
        }
    }

    /**
     * 删除密码
     */
    public void delete() {
        if (pwd.length() > 0) {
            // Removes the last digit. On an empty pwd nothing changes and no redraw is requested.
            pwd = pwd.substring(0, pwd.length() - 1);
            invalidate();
        }
    }

    public void setOnFinishCallBack(OnFinishCallBack onFinishCallBack) {
        this.onFinishCallBack = onFinishCallBack;
    }

    public interface OnFinishCallBack {
        void onFinishInput(String pwd);
    }
}
