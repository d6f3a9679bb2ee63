/*
 * Draws the scanning overlay above the camera preview. Each onDraw recomputes the frame from the
 * display size, passes it to CameraManager and masks the screen above and below it. It then draws
 * either a full green border or green corner segments with a yellow centre line. Points arrive
 * through addPossibleResultPoint into resultPoints; onDraw swaps that list out and draws it at
 * radius 6, keeps it as lastResultPoints to draw at radius 3 on the next pass, and posts a
 * frame-area redraw after 80 ms.
 */
package com.prinorix.qrnotes.barcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.prinorix.qrnotes.R;

import java.util.ArrayList;
import java.util.List;

public class ViewfinderView extends View {

    private static final String TAG = ViewfinderView.class.getSimpleName();

    private final Paint paint;	
    private Rect frameRect;
    private CaptureActivity activity;
    private final int maskColor;
    private final int pointColor;

    /**
     * Holds points added since the last draw; onDraw replaces this field with a fresh list
     * whenever it holds any.
     */
    private List resultPoints;
    private List lastResultPoints;
    private int canvasWidth;
    private int canvasHeight;

    private boolean useFixedFrame; // 是否采用固定扫描框架
    private boolean fullBorder;
    private final Paint strokePaint;
    private boolean drawEnabled; // 可以绘制

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast means this view only works inside a CaptureActivity; any other context throws
        // ClassCastException here.
        activity = (CaptureActivity) context;
        paint = new Paint();
        strokePaint = new Paint();
        strokePaint.setColor(0xFF00ff00);
        strokePaint.setStyle(Paint.Style.STROKE);// 描边风格,能使我们的画的图形是空心的
        strokePaint.setAntiAlias(true);	// 设置画笔的锯齿效果。 true是去除
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);//蒙版
        pointColor = resources.getColor(R.color.possible_result_points);//特征小点
        resultPoints = new ArrayList(5);//识别测试过的可能的特征小点
        lastResultPoints = null;
        fullBorder = false;
        useFixedFrame = false;
        drawEnabled = true;
    }

    public void setFramingRect(Rect rect) {
        CameraManager.get().setFramingRect(rect);
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List points = resultPoints;// 识别测试过的可能的特征小点
        // Locks the list instance itself, the same monitor onDraw holds while drawing it, so adds
        // and iteration do not overlap.
        synchronized (points) {
            points.add(point);
            int i = points.size();
            int maxResultPoints = 20;// 最多20个特征小点
            // Past 20 entries the oldest are cut so the newest 10 remain: at size 21, i becomes 21
            // - 10 = 11 and elements 0 to 10 are cleared.
            if (i > maxResultPoints) {
                i -= maxResultPoints / 2;
                points.subList(0, i).clear();
            }
        }
    }

    @Override
	public void onDraw(Canvas canvas) {
		// 如果不采用固定的扫描框架，则实时获取扫描框的尺寸
		if (useFixedFrame) {
			frameRect = CameraManager.get().getFixedFramingRect();// 获得固定的扫描框架尺寸
		} else {// 返回扫描框
			frameRect = CameraManager.get().getFramingRect();// 获得扫描框区域
			if (frameRect == null) {
				return;
			}
			// The frame is recomputed from the display size on every draw, replacing what getFramingRect()
			// returned. For a 1080x1920 display this gives left 72, right 1008, top 384 and bottom
			// 1536. height/5*4 divides before it multiplies.
			frameRect.left = activity.getWindowManager().getDefaultDisplay().getWidth() / 15;// left:区域距屏幕左侧距离
			frameRect.top = activity.getWindowManager().getDefaultDisplay().getHeight() / 5;// top:区域距屏幕顶部距离
			frameRect.right = activity.getWindowManager().getDefaultDisplay().getWidth() - activity.getWindowManager().getDefaultDisplay()
					.getWidth() / 15;// right:扫描区域右边到屏幕左侧距离
			frameRect.bottom = activity.getWindowManager().getDefaultDisplay().getHeight()/5*4;// bottom:距屏幕上方的距离
			setFramingRect(frameRect);// 设置扫描框
			// Requests a full redraw on top of the frame-only redraw posted at the end of this
			// method.
			this.invalidate();// 重画ViewFinderView
		}
        
        // The fixed-frame branch does not check getFixedFramingRect() for null, so this guard covers it.
        if (frameRect == null) {
            return;
        }
        // 获取画布的宽和高
        canvasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();

        // 画出扫描框上方和下方的阴影部分
        paint.setColor(maskColor);//设置蒙板透明色
        // Only the strips above and below the frame are masked, so its sides stay uncovered; the
        // bottom strip starts one pixel below frameRect.bottom.
        canvas.drawRect(0, 0, canvasWidth, frameRect.top, paint); // top
        canvas.drawRect(0, frameRect.bottom + 1, canvasWidth, canvasHeight,
                paint);// bottom

        // 把变量赋值一下
        int left = frameRect.left;//left:扫描区域左边到屏幕左侧距离
        int right = frameRect.right;//right:扫描区域右边到屏幕左侧距离
        int top = frameRect.top;//top:扫描区域顶边到屏幕顶部距离
        int bottom = frameRect.bottom;//bottom:扫描区域底边到屏幕顶边距离
        int lineWidth = 3;

        // 绘制绿色边线
        paint.setColor(Color.GREEN);

        // Full mode draws four 2-pixel edges, each reaching right + 1 or bottom + 1 so the edges
        // meet at the corners.
        if (fullBorder) {//完整边框

            // 上边、左边(x1,y1,x2,y2)
            canvas.drawRect(left, top, right + 1, top + 2, paint);
            canvas.drawRect(left, top + 2, left + 2, bottom - 1, paint);

            // 右边
            canvas.drawRect(right - 1, top, right + 1, bottom - 1, paint);

            // 下边
            canvas.drawRect(left, bottom - 1, right + 1, bottom + 1, paint);
        } else {//四个角各画两条线段，再加一条中间横线
            // 边角线段与扫描框上下边的间距，由屏幕宽度得出
            int padding = activity.getWindowManager().getDefaultDisplay().getWidth() / 10 / 2;

            // 边角线段的终点
            int cLeft = frameRect.left + 50;
            int cRight = frameRect.right - 50;
            int cTop = frameRect.top + 50 + padding;
            int cBottom = frameRect.bottom - 50 - padding;

            // For a 1080x1920 display, padding is 54, giving cLeft 122, cRight 958, cTop 488 and
            // cBottom 1432. This top-left bar then covers x 72 to 122 at y 438 to 441, inset by
            // padding from the frame top.
            canvas.drawRect(frameRect.left, frameRect.top+padding, cLeft, frameRect.top+padding + 3, paint);// 左上横线
            canvas.drawRect(cRight, frameRect.top+padding, frameRect.right, frameRect.top+padding + 3, paint);// 右上横线
//下面几个是竖线的算法，和横线是一回事
            canvas.drawRect(left, top+padding + lineWidth - 1,
                    left + 2, cTop, paint);// 上到中.左竖线
            canvas.drawRect(left, cBottom,
                    left + 2, bottom-padding - 1, paint);// 从中到下.左竖线
            canvas.drawRect(right - 1, top+padding,
                    right + 1, cTop, paint);// 从上到中.右竖线
            canvas.drawRect(right - 1, cBottom,
                    right + 1, bottom -padding- 1, paint);// 从中到下.右竖线

            // The bottom bars mirror the top ones: they are 2 pixels high and end padding above
            // the frame bottom, here y 1481 to 1483, with the left bar running from x 72 to 122.
            canvas.drawRect(left, bottom -padding- 1, cLeft, bottom + 1-padding,
                    paint);// 左下横线
            canvas.drawRect(cRight, bottom -padding- 1, right + 1, bottom + 1-padding,
                    paint);// 右下横线

            // 扫描框中间画一条黄色横线
            paint.setColor(Color.YELLOW);

            //中间一条
            canvas.drawRect(left+40, (top+bottom)/2, right-40, (top+bottom)/2+1, paint);
        }

        // Points arrive in the coordinate space of getFramingRectInPreview(). They are scaled into frameRect. Example:
        // frame width 936 and preview width 468 give scaleX 2.0, so x=100 is drawn at left+200.
        Rect previewFrameRect = CameraManager.get().getFramingRectInPreview();

        float scaleX = frameRect.width() / (float) previewFrameRect.width();
        float scaleY = frameRect.height() / (float) previewFrameRect.height();

        List currentPossible = resultPoints;
        List currentLast = lastResultPoints;
        // An empty list means nothing arrived since the last pass, so the older set is dropped for
        // the next pass; the value already captured in currentLast is still drawn below.
        if (currentPossible.isEmpty()) {
            lastResultPoints = null;
        } else {
            // Swapping in a new list before drawing lets addPossibleResultPoint keep adding to the
            // new list while this one is iterated under its lock. The drawn list then becomes the
            // older set.
            resultPoints = new ArrayList(5);
            lastResultPoints = currentPossible;
            paint.setAlpha(160);
            paint.setColor(pointColor);
            synchronized (currentPossible) {
                for (Object point : currentPossible) {
                    // Scaled offsets are truncated to int: y 10.7 with scaleY 2.0 gives 21.4 and
                    // lands at top + 21.
                    canvas.drawCircle(
                            frameRect.left
                                    + (int) (((ResultPoint) point).getX() * scaleX),//getX()--获取X
                            frameRect.top
                                    + (int) (((ResultPoint) point).getY() * scaleY),
                            6.0f, paint);//getY()--获取Y
                }
            }
        }
        // currentLast was read before the swap, so this draws the set shown at radius 6 in the
        // previous pass, now at radius 3.
        if (currentLast != null) {
            paint.setAlpha(80);
            paint.setColor(pointColor);
            synchronized (currentLast) {
                float radius = 3.0f;
                for (Object point : currentLast) {
                    canvas.drawCircle(
                            frameRect.left
                                    + (int) (((ResultPoint) point).getX() * scaleX),
                            frameRect.top
                                    + (int) (((ResultPoint) point).getY() * scaleY),
                            radius, paint);
                }
            }
        }

        // 只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(80L, frameRect.left, frameRect.top,
                frameRect.right, frameRect.bottom);
    }
}
