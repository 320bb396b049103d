/*
 * Encodes a Bitmap as full-quality PNG bytes for WeChat thumbnails, and can recycle the bitmap
 * once it is encoded.
 */
package com.dorbenia.app.wxapi;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的小工具。
 */
public class Util {

	/** 图片转成PNG字节数组（微信缩略图用），needRecycle为true时转换后回收图片 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling comes after compress has written every byte. When needRecycle is true, the
			// caller must not use bmp again.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect on the array already taken.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
