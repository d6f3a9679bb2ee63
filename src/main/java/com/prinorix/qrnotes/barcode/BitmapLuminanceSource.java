/*
 * Converts an Android bitmap into a ZXing luminance source by reducing each ARGB pixel to one gray
 * byte. The bytes go row-major into a single array that is built once in the constructor.
 * getMatrix hands out that same array, while getRow copies one row into a caller's buffer.
 */
package com.prinorix.qrnotes.barcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 该对象从位图扩展LuminanceSource。
 */
public final class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;
	
	//点阵预处理
	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());//在超类中保存宽和高
		int width = bitmap.getWidth();	//宽度
		int height = bitmap.getHeight();//高度
		int[] pixels = new int[width * height];//像素点数
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);//取出所有像素点

		// 生成亮度矩阵,每个像素取一个亮度值,实际是对原图进行灰度化
		luminances = new byte[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				int pixel = pixels[offset + x];
				// The masks drop the alpha bits, so transparency has no effect on luminance.
				int r = (pixel >> 16) & 0xff;
				int g = (pixel >> 8) & 0xff;
				int b = pixel & 0xff;
				if (r == g && g == b) {// 灰色
					luminances[offset + x] = (byte) r;
				} else {
					// Green is weighted twice: r 200, g 100, b 0 gives (200+100+100+0)>>2 = 100.
					// Values above 127 wrap to negative bytes.
					luminances[offset + x] = (byte) ((r + g + g + b) >> 2);// 进行灰度化算法的一种
				}
			}
		}
	}

	// 重写父类方法,返回亮度矩阵
	@Override
	public byte[] getMatrix() {
		return luminances;
	}

    //重写父类方法,返回一行亮度值
	//此处getWidth(),getHeight()是超类中定义的方法,分别返回图像的宽和高
	@Override
	public byte[] getRow(int y, byte[] row) {
		// getHeight() is height and getWidth() is width. Rows are stored row-major starting at y*width.
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException(
					"Requested row is outside the image: " + y);
		}
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

}
