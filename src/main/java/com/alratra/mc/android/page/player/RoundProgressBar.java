/*
 * Draws a ring-style counter on top of ProgressBar. A grey full circle is drawn first. A colored
 * arc then starts at 12 o'clock and sweeps clockwise in proportion to matchNum over roundMax,
 * capped by topLimit. In the middle it draws matchNum and a label chosen by resultType. Colors,
 * sizes, width, max and label type come from styled attributes, with defaults. Only setMatchNum,
 * setRoundmax and setToplimit trigger a redraw.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;

public class RoundProgressBar extends ProgressBar {

    /**
     * One Paint is reused by every draw. Each onDraw resets style, color, stroke width and text
     * size before use, so no setting carries over from the previous draw.
     */
    private Paint paint = null;
    private int roundColor;// 圆环的颜色
    private int roundProgressColor;// 圆环进度的颜色
    private int matchTextColor;// 中间比赛的颜色
    private int resultTextColor;// 结果文字的颜色
    /**
     * These dp defaults are computed when the fields are initialized, which runs after super() and
     * before the constructor body reads the attributes.
     */
    private float resultTextSizeDefault = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());// 结果文字的默认字号
    private float matchTextSizeDefault = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());// 比赛次数的默认字号
    private float roundWidthDefault = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());// 圆环的默认宽度

    private float resultTextSize;
    private float matchTextSize;
    private float roundWidth;
    /**
     * Defaults to 12 when the attribute is absent.
     */
    private int roundMax;// 最大进度
    private int matchNum = 0;
    private boolean showText;
    /**
     * Values other than 0, 1 and 2 leave resultText as it was, which is empty if no valid type was
     * ever drawn.
     */
    private int resultType;// 0出场， 1进球， 2 助攻
    private String resultText = "";
    private boolean roundedStroke = true;
    /**
     * The largest fraction of the full circle the arc may cover. At 1.0 the arc can close the
     * ring.
     */
    private float topLimit = 1.0f;//圆环达到顶端界限

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.RoundProgressBar);

        // 获取自定义属性和默认值
        roundColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_circleColor, Color.argb(255, 227, 227, 227));
        roundProgressColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_circleProgressColor, Color.argb(255, 244, 103, 33));
        roundWidth = mTypedArray.getDimension(
                R.styleable.RoundProgressBar_circleWidth, roundWidthDefault);
        roundMax = mTypedArray.getInteger(
                R.styleable.RoundProgressBar_maxCount, 12); // 设置默认比赛进度为12
        matchTextColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_countTextColor, Color.argb(255, 0, 0, 0));
        matchTextSize = mTypedArray.getDimension(
                R.styleable.RoundProgressBar_countTextSize, matchTextSizeDefault);
        resultTextColor = mTypedArray.getColor(
                R.styleable.RoundProgressBar_labelTextColor, Color.argb(255, 153, 153, 153));
        resultTextSize = mTypedArray.getDimension(
                R.styleable.RoundProgressBar_labelTextSize, resultTextSizeDefault);
        showText = mTypedArray.getBoolean(
                R.styleable.RoundProgressBar_textShown, true);
        roundedStroke = mTypedArray.getBoolean(
                R.styleable.RoundProgressBar_useRoundedStroke, true);
        resultType = mTypedArray.getInt(
                R.styleable.RoundProgressBar_valueType, 0);
        // The TypedArray is recycled only after every attribute has been read.
        mTypedArray.recycle();
    }

    public synchronized int getMatchNum() {
        return matchNum;
    }

    public int getMatchTextColor() {
        return matchTextColor;
    }

    public float getMatchTextSize() {
        return matchTextSize;
    }

    public int getResultTextColor() {
        return resultTextColor;
    }

    public float getResultTextSize() {
        return resultTextSize;
    }

    public int getRoundColor() {
        return roundColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public int getRoundmax() {
        return roundMax;
    }

    public int getRoundprogresscolor() {
        return roundProgressColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 画圆弧 ，画圆环的进度
         */
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);  //消除锯齿
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Width is used for both the x and y center, so the ring fits only when the view is at
        // least as tall as it is wide. For example, width 100 px with roundWidth 8 gives centre 50
        // and radius 46, so the stroke's outer edge meets the view edge.
        int centre = getWidth() / 2; //获取圆心的x坐标
        int radius = (int) (centre - roundWidth / 2); //圆环的半径

        paint.setColor(roundColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环

        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);  //设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        //  用于定义的圆弧的形状和大小的界限

        paint.setStyle(Paint.Style.STROKE);

        // Nothing is drawn for 0. For example, 6 of 12 sweeps 180 degrees from the top, and 15 of
        // 12 is capped at 1.0, which sweeps the full 360.
        if (matchNum != 0)
            canvas.drawArc(oval, -90, Math.min(matchNum * 1.0f / roundMax, topLimit) * 360, false, paint);  //根据进度画圆弧


        // 获取字符串的宽度，让其位于水平方向居中
        paint.setStrokeWidth(0);
        // Stroke width 0 is set before the text is drawn, so the ring's width does not thicken the
        // glyphs.
        paint.setColor(matchTextColor);
        paint.setTextSize(matchTextSize);

        //画比赛次数
        if (matchNum >= 0 && showText) {
            // The number's baseline sits 5 dp plus 2 dp above the center, and the label's baseline
            // sits 14 dp below it. Both are centered horizontally by subtracting half their
            // measured width.
            int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()); //与圈环内圆的间距
            canvas.drawText(matchNum + "", centre - paint.measureText(matchNum + "") / 2, centre - dp - DensityUtil.dpToPx(2), paint);

            //画效果
            paint.setTextSize(resultTextSize);
            paint.setColor(resultTextColor);
            // The label is picked again on every draw, so a resultType change is seen at the next
            // redraw.
            switch (resultType) {
                case 0:
                    resultText = "上场";
                    break;
                case 1:
                    resultText = "进球";
                    break;
                case 2:
                    resultText = "助攻";
                    break;
                default:
                    break;
            }

            canvas.drawText(resultText, centre - paint.measureText(resultText) / 2, DensityUtil.dpToPx(14) + centre, paint);
        }
    }

    /**
     * Synchronized and using postInvalidate, so the count can be set from a thread other than the
     * UI thread.
     */
    public synchronized void setMatchNum(int matchNum) {
        this.matchNum = matchNum;  //设置进度的值
        postInvalidate();
    }

    /**
     * This setter and the other color, size and width setters without a redraw call take effect
     * only at the next draw.
     */
    public void setMatchTextColor(int matchTextColor) {
        this.matchTextColor = matchTextColor;
    }

    public void setMatchTextSize(float matchTextSize) {
        this.matchTextSize = matchTextSize;
    }

    public void setResultTextColor(int resultTextColor) {
        this.resultTextColor = resultTextColor;
    }

    public void setResultTextSize(float resultTextSize) {
        this.resultTextSize = resultTextSize;
    }

    public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * Same as setMatchNum: it is synchronized and posts a redraw, so it can be called off the UI
     * thread.
     */
    public synchronized void setRoundmax(int roundmax) {
        this.roundMax = roundmax;
        postInvalidate();  //刷新view
    }

    public void setRoundprogresscolor(int roundprogresscolor) {
        this.roundProgressColor = roundprogresscolor;
    }

    public void setToplimit(float limit) {
        topLimit = limit;
        // Uses invalidate rather than postInvalidate, so this must be called on the UI thread.
        invalidate();
    }
}
