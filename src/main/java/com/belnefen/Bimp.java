/*
 * Shrinks a picture file into a bitmap of about 614400 pixels, and turns bitmaps into Base64 text.
 * revitionImageSize first reads only the bounds and picks a power-of-two sample size so neither
 * side exceeds 1000. It then decodes the file and rescales the result by area through getScaling.
 * compressImage lowers JPEG quality step by step, then decodes the data back as RGB_565, and
 * getBitmap2String encodes a bitmap as PNG and then Base64.
 */
package com.belnefen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Bimp {
	/**
	 * Static, so these values and lists live for the whole process and every caller sees the same
	 * instances.
	 */
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	// 压缩图片
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		final int REQUIRED_SIZE = 1000;
		int scale = 2;
		int shift = 0;
		int sampleSize = 0;
		// Raises the halving count until both sides fit in 1000: a 4000x3000 picture stops at
		// shift 2 (1000x750), giving sampleSize 4.
		while (true) {
			if ((options.outWidth >> shift) <= REQUIRED_SIZE
					&& (options.outHeight >> shift) <= REQUIRED_SIZE) {
				break;
			}
			shift++;
		}
		sampleSize = (int) Math.pow(scale, shift);
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		options.inPurgeable = true;
		options.inTempStorage = new byte[16 * 1024];
		Bitmap bitmap = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		try {
			fis = new FileInputStream(path);
			// With inJustDecodeBounds now false, outWidth and outHeight are rewritten to the
			// sampled size, which the area scaling below reads.
			bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null,
					options);
			if (bitmap == null) {
				return null;
			}
			// Scales the area toward 614400 pixels either way: 1000x750 gives sqrt(614400/750000)
			// ≈ 0.905, so 905x678, while a smaller 640x480 is enlarged by sqrt(2) to 905x678.
			double scaleValue = Bimp.getScaling(options.outWidth
					* options.outHeight, 614400);
			Bitmap scaleBitMap = Bitmap.createScaledBitmap(bitmap,
					(int) (options.outWidth * scaleValue),
					(int) (options.outHeight * scaleValue), true);
			bitmap.recycle();
			bos = new ByteArrayOutputStream();
			scaleBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			return scaleBitMap;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// 清理资源
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			System.gc();
		}
		// Reached when opening or reading the file fails; a file that is no picture returns null above.
		return null;

	}

	/** * 根据原始图片的大小压缩比例 */
	private static double getScaling(int src, int des) {
		/**
		 * 目标尺寸÷原始尺寸 sqrt开方，得出宽高百分比
		 */
		double scale = Math.sqrt((double) des / src);
		// Side ratio is the square root of the area ratio: des 614400 over src 750000 gives about
		// 0.905.
		return scale;
	}

	/** * 质量压缩 */
	private static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Integer KB division lets data up to 52223 bytes pass already; the first pass re-encodes
		// at 100 before quality drops to 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > 50) { // 循环判断如果压缩后图片是否大于50kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		Log.e("!@!@!==" + image, "=========" + baos.toByteArray().length);
		// 把压缩后的数据baos存放到ByteArrayInputStream中
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel instead of four for the default ARGB_8888, halving the
		// returned bitmap's memory.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// 把ByteArrayInputStream数据生成图片
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, decodeOptions);
		return bitmap;
	}

	// 将bitmap对象转换为base64字符串
	public static String getBitmap2String(Bitmap bitmap) {
		// A null bitmap yields an empty string instead of an exception.
		String string = "";
		if (bitmap != null) {

			ByteArrayOutputStream bStream = new ByteArrayOutputStream();

			// PNG is lossless, so the quality value 100 is ignored and the text carries the exact
			// pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);

			byte[] bytes = bStream.toByteArray();

			// Base64.DEFAULT breaks the encoded text into lines of 76 characters.
			string = Base64.encodeToString(bytes, Base64.DEFAULT);

		}

		return string;
	}
}
