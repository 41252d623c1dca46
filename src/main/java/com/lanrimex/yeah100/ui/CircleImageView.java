/*
 * Draws its drawable clipped to a circle inside a slightly larger disc. Each onDraw builds an
 * offscreen square bitmap the size of the view's shorter side and paints the background colour and
 * the scaled image into it. It masks that bitmap with a circle using DST_IN, then draws a
 * full-size disc followed by the masked bitmap, so a band of the disc, portrait_margin wide, shows
 * around the picture.
 */
package com.lanrimex.yeah100.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanrimex.yeah100.R;

/**
 * 圆形图片
 * 
 */
public class CircleImageView extends ImageView{
	
	/**
	 * DST_IN keeps destination pixels only where the source is opaque, so drawing the circle mask
	 * keeps the image inside the circle and clears everything outside it.
	 */
	private Xfermode mXfermode = null;
	private Paint mPaint = null;
	
	/**
	 * 初始化
	 * @param context
	 * @param attrs
	 */
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		mPaint = new Paint();
	}
	
	public CircleImageView(Context context) {
		this(context, null);
	}
	
	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		//取ImageView控件高宽中较小者
		int r = getHeight() > getWidth() ? getWidth():getHeight();
		
		//准备一张中间图
		Bitmap bitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		
		//将中间图作为画布
		Canvas tempCanvas = new Canvas(bitmap);
		
		mPaint.setColor(getResources().getColor(R.color.body_bg));
		tempCanvas.drawRect(0, 0, r, r, mPaint);
		
		//提取图片
		Drawable drawable = getDrawable();
		
		//如果图片不为空
		if(drawable!=null){
			// Scales the image so its shorter side equals r, e.g. a 200×100 image with r of 96
			// uses scale 0.96 and becomes 192×96; because it is drawn from the top-left, the part
			// beyond r is cut off by the bitmap bounds.
			int width=drawable.getIntrinsicWidth();
			int height=drawable.getIntrinsicHeight();
			float min =height > width ? width : height;
			float scale = (float)r/min;
			drawable.setBounds(0, 0, (int)(width*scale), (int)(height*scale));
			drawable.draw(tempCanvas);
		}
		
		mPaint.reset();//重置
		mPaint.setFilterBitmap(true);//过滤(paint的一个属性)
		mPaint.setAntiAlias(true);//取锯齿(paint的一个属性)
		mPaint.setXfermode(mXfermode);
		
		//绘制图像(要裁成圆形的图像)
		tempCanvas.drawBitmap(makeSrc(r),0,0,mPaint);
		
		//先画边框圈, 再画裁剪后的图像
		canvas.drawBitmap(makeSrc2(r),0,0,null);
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
	
	/**
	 * Mask: an opaque white circle centred in an r×r bitmap, with radius r/2 minus the
	 * portrait_margin dimension.
	 */
	private Bitmap makeSrc(int r){
		int margin = (int) getResources().getDimension(R.dimen.portrait_margin);
		Bitmap bitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		c.drawCircle(r/2, r/2, r/2-margin, p);
		return bitmap;
	}
	
	/**
	 * Border: a disc of radius r/2 in a fixed colour, drawn under the masked image.
	 */
	private Bitmap makeSrc2(int r){
		Bitmap bitmap = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(0x55a6caff);
		c.drawCircle(r/2, r/2, r/2, p);
		return bitmap;
	}

}
