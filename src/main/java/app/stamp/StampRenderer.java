/*
 * Builds stamp bitmaps: a signature image on top and, below it, a strip that draws text beside a
 * small image. It also has helpers that crop blank borders and join two bitmaps vertically or side
 * by side. getStampBitmap sizes the strip in makeStampBitmap from the text length, text size and
 * image width, draws it in drawStampBitmap by alignment, and stacks it under the signature with
 * spliceBitmap. Text style and spacing live in fields of one lazily created instance shared by all
 * callers; makeStampBitmap also overwrites textWidth on each call. Both splice methods recycle
 * their inputs, so callers must not reuse those bitmaps.
 */
package app.stamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;

public class StampRenderer {
	// 烙印字符
	private String stampText;
	// 字体属性
	private int textSize = 32;
	private int textColor = Color.BLACK;
	private Align textAlign = Align.CENTER;
	/**
	 * Recomputed by every makeStampBitmap call and read by the RIGHT layout.
	 */
	private int textWidth = 250;

	// 矩形框大小
	private int minHeight = 15;
	// 图片距离上边界
	private int topSpace = 18;
	// 文字距离底端边界
	private int bottomSpace = 5;

	private static StampRenderer instance;

	private StampRenderer() {
	}

	public static StampRenderer getInstance() {
		if (instance == null) {
			instance = new StampRenderer();
		}
		return instance;
	}

	/**
	 * 裁剪图片中非透明像素图像，并换成白色像素图像
	 * 
	 * @param bitmap
	 *            需要裁剪的图片
	 * @param removeTranslatePixel
	 *            true为去除透明像素，否则为false
	 * @return 裁剪后的图片
	 */
	public Bitmap cutImage(Bitmap bitmap, boolean removeTranslatePixel) {
		if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
			return null;
		}
		// The bounds start at the full image and are pulled in by the four scans below.
		int l = 0, t = 0, r = bitmap.getWidth() - 1, b = bitmap.getHeight() - 1;
		// left: 记录第一列非空像素之前的最后一个空列
		for (int i = 0; i < bitmap.getWidth(); i++) {
			// A pixel value of 0 means fully transparent, and any other value counts as content.
			int color = 0;
			for (int j = 0; j < bitmap.getHeight(); j++) {
				if (bitmap.getPixel(i, j) != color) {
					color = bitmap.getPixel(i, j);
					break;
				}
			}
			if (color != 0) {
				break;
			}
			// l ends on the last empty column before the content, e.g. with content in columns 2
			// to 6 of a 10-wide image, l is 1.
			l = i;
		}
		// top
		for (int i = 0; i < bitmap.getHeight(); i++) {
			int color = 0;
			for (int j = 0; j < bitmap.getWidth(); j++) {
				if (bitmap.getPixel(j, i) != color) {
					color = bitmap.getPixel(j, i);
					break;
				}
			}
			if (color != 0) {
				break;
			}
			t = i;
		}
		// right
		for (int i = bitmap.getWidth() - 1; i >= 0; i--) {
			int color = 0;
			for (int j = 0; j < bitmap.getHeight(); j++) {
				if (bitmap.getPixel(i, j) != color) {
					color = bitmap.getPixel(i, j);
					break;
				}
			}
			if (color != 0) {
				break;
			}
			// Scanning from the right, r stops on the first empty column after the content, 7 in
			// that example, so the crop of width r - l = 6 covers columns 1 to 6.
			r = i;
		}
		// bottom
		for (int i = bitmap.getHeight() - 1; i >= 0; i--) {
			int color = 0;
			for (int j = 0; j < bitmap.getWidth(); j++) {
				if (bitmap.getPixel(j, i) != color) {
					color = bitmap.getPixel(j, i);
					break;
				}
			}
			if (color != 0) {
				break;
			}
			b = i;
		}
		// An image with no content at all ends with l past r, so it returns null.
		if (r - l <= 0 || b - t <= 0) {
			return null;
		}
		if (removeTranslatePixel) {
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, l, t, r - l, b - t);
			final Bitmap bitmap3 = Bitmap.createBitmap(bitmap2.getWidth(),
					bitmap2.getHeight(), bitmap2.getConfig());
			// Drawing onto a white fill makes transparent pixels white; the cropped copy is
			// recycled, but the caller's bitmap is not.
			Canvas canvas = new Canvas(bitmap3);
			// 透明像素替换成白色像素
			canvas.drawColor(0xFFFFFFFF);
			canvas.drawBitmap(bitmap2, 0f, 0f, null);
			bitmap2.recycle();
			return bitmap3;
		} else {
			return Bitmap.createBitmap(bitmap, l, t, r - l, b - t);
		}
	}

	/**
	 * 拼合日期与手绘签名图
	 * 
	 * @param signatureBitmap
	 *            手绘签名
	 * @param dateStampBitmap
	 *            时间图片
	 */
	public Bitmap getStampBitmap(Bitmap signatureBitmap, Bitmap dateStampBitmap,
			String stampText) {
		// dateStampBitmap must not be null, because makeStampBitmap reads its size; the strip is
		// at least as wide as the signature.
		if (signatureBitmap != null) {
			Bitmap stampBitmap = makeStampBitmap(signatureBitmap.getWidth(), 0,
					stampText, dateStampBitmap);
			Bitmap overlayBitmap = this.spliceBitmap(signatureBitmap,
					stampBitmap, false);
			return overlayBitmap;
		}
		return null;
	}

	public Bitmap getViewCacheBitmap(View view) {
		view.setDrawingCacheEnabled(true);
		// The result is the view's own drawing cache.
		return view.getDrawingCache();
	}

	/**
	 * 创建时间图片
	 * 
	 * @param contentWidth
	 *            匹配宽度
	 * @param minHeight
	 *            绘制时间的最小高度
	 * @param stampText
	 *            文字内容
	 * @param dateStampBitmap
	 *            图片
	 */
	private Bitmap makeStampBitmap(int contentWidth, int minHeight,
			String stampText, Bitmap dateStampBitmap) {
		// For 5 characters at size 32 and an image 40 wide, the estimate is 5 * 32 + 40 = 200;
		// against a contentWidth of 300, the width is 300.
		textWidth = stampText.length() * this.textSize
				+ dateStampBitmap.getWidth();
		int width = textWidth > contentWidth ? textWidth : contentWidth;

		int height = 0;
		// The parameter minHeight is only added as extra space, while the field sets the row
		// floor: an image 20 high gives 0 + 18 + 20 + 5 = 43.
		if (dateStampBitmap.getHeight() > this.minHeight) {
			height = dateStampBitmap.getHeight();
		} else {
			height = this.minHeight;
		}
		height = minHeight + this.topSpace + height + this.bottomSpace;
		return drawStampBitmap(width, height, stampText, dateStampBitmap);
	}

	/**
	 * 绘制图片
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @param stampText
	 *            绘制文字
	 */
	private Bitmap drawStampBitmap(int width, int height, String stampText,
			Bitmap dateStampBitmap) {
		if (width <= 0 || height <= 0) {
			return null;
		}
		final Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A fresh ARGB_8888 bitmap is already transparent, so the strip keeps a see-through
		// background.
		canvas.drawColor(Color.TRANSPARENT);
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);// 是否抗锯齿
		textPaint.setColor(this.textColor);// 画笔颜色
		textPaint.setTextSize(this.textSize);// 文字大小
		textPaint.setTextAlign(this.textAlign);// 画笔对齐方式
		// Every branch puts the text baseline or the image bottom at height - bottomSpace. For
		// CENTER, the image ends at the middle and the text is centered at least one image width,
		// and at least half its own width, to its right; both move left as far as the text needs.
		if (this.textAlign == Align.LEFT) {
			if (dateStampBitmap != null) {
				canvas.drawBitmap(dateStampBitmap, 0,
						height - this.bottomSpace - dateStampBitmap.getHeight(),
						textPaint);
				// The text starts right after the image, with its baseline at the image's vertical
				// middle.
				canvas.drawText(stampText, dateStampBitmap.getWidth(), height
						- this.bottomSpace - (dateStampBitmap.getHeight() / 2),
						textPaint);
			} else {
				canvas.drawText(stampText, 0, height - this.bottomSpace,
						textPaint);
			}
		} else if (this.textAlign == Align.CENTER) {
			if (dateStampBitmap != null) {
				// With width 300, image 40 and text 100, textX = 150 + max(40, 50) = 200; the text
				// spans 150 to 250 and the image 110 to 150.
				float textX = (width / 2) + Math.max(dateStampBitmap.getWidth(),
						textPaint.measureText(stampText) / 2);
				// Text that would run past the right edge moves left, the image with it.
				float shift = Math.max(0, Math.min(textX + textPaint.measureText(stampText) / 2
						- width, width / 2 - dateStampBitmap.getWidth()));
				canvas.drawBitmap(dateStampBitmap, width / 2
						- dateStampBitmap.getWidth() - shift,
						height - this.bottomSpace - dateStampBitmap.getHeight(),
						textPaint);
				canvas.drawText(stampText, textX - shift, height
								- this.bottomSpace, textPaint);
			} else {
				canvas.drawText(stampText, width / 2, height - this.bottomSpace,
						textPaint);
			}
		} else if (this.textAlign == Align.RIGHT) {
			if (dateStampBitmap != null) {
				// The text is right-aligned at x = width, and the image is placed half of
				// textWidth plus its own width left of the right edge.
				canvas.drawBitmap(dateStampBitmap,
						width - dateStampBitmap.getWidth() - (textWidth / 2),
						height - this.bottomSpace - dateStampBitmap.getHeight(),
						textPaint);
				canvas.drawText(stampText, width,
						height - this.bottomSpace
								- (dateStampBitmap.getHeight() / 2), textPaint);
			} else {
				canvas.drawText(stampText, width, height - this.bottomSpace,
						textPaint);
			}
		}
		return bitmap;
	}

	/**
	 * 设置外部字符串
	 */
	public void setStampText(String str) {
		this.stampText = str;
	}

	/**
	 * 设置时间离矩形框底部距离
	 */
	public void setStampTextBottomSpace(int bottomSpace) {
		// Moves the text baseline and the image bottom up from the strip's lower edge.
		this.bottomSpace = bottomSpace;
	}

	/**
	 * 设置文字
	 * 
	 * @param textWidth
	 *            匹配宽度
	 * @param minHeight
	 *            最小高度
	 * @param topSpace
	 *            上边距离
	 * @param textSize
	 *            文字大小
	 * @param textColor
	 *            文字颜色
	 * @param align
	 *            画笔位置
	 */
	public void setTimeTextInfo(int textWidth, int minHeight, int topSpace,
			int textSize, int textColor, Align align) {
		// These values stay on the shared instance for all later stamps; textWidth is replaced
		// again by the next makeStampBitmap.
		this.textWidth = textWidth;
		this.minHeight = minHeight;
		this.topSpace = topSpace;
		this.textSize = textSize;
		this.textColor = textColor;
		this.textAlign = align;
	}

	/**
	 * 将两张图片上下拼接生成一张图片
	 * 
	 * @param topBitmap
	 *            上图
	 * @param bottomBitmap
	 *            下图
	 * @return 合并后的图片
	 */
	public Bitmap spliceBitmap(Bitmap topBitmap, Bitmap bottomBitmap,
			boolean backgoundSolied) {
		// Width is the larger of the two, and height is their sum.
		final Bitmap overlayBitmap = Bitmap.createBitmap((topBitmap.getWidth() > bottomBitmap
				.getWidth()) ? topBitmap.getWidth() : bottomBitmap.getWidth(),
				topBitmap.getHeight() + bottomBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlayBitmap);
		if (backgoundSolied) {
			canvas.drawColor(0xFFFFFFFF);
		}
		canvas.drawBitmap(topBitmap, 0f, 0f, null);
		// A narrower bottom image is right-aligned, e.g. 300 over 200 gives an offset of 100; a
		// wider one starts at 0.
		float left = topBitmap.getWidth() - bottomBitmap.getWidth();
		canvas.drawBitmap(bottomBitmap, left > 0 ? left : 0, topBitmap
				.getHeight(), null);
		canvas.save();
		canvas.restore();
		// Both inputs are unusable after this, so only the returned bitmap may be used.
		topBitmap.recycle();
		bottomBitmap.recycle();
		return overlayBitmap;
	}

	/**
	 * <pre>
	 *  横向合并两个Bitmap
	 *  高度取两者最大值，topBitmap 在左，bottomBitmap 在右
	 * </pre>
	 * 
	 * @param topBitmap
	 * @param bottomBitmap
	 */
	public Bitmap spliceLandBitmap(Bitmap topBitmap, Bitmap bottomBitmap,
			boolean backgoundSolied) {
		// 生成合并后的bitmap
		final int width = topBitmap.getWidth() + bottomBitmap.getWidth();
		// The height is the taller of the two; both images are top-aligned and the right one
		// starts at the left one's width.
		final int height = topBitmap.getHeight() > bottomBitmap.getHeight() ? topBitmap
				.getHeight() : bottomBitmap.getHeight();

		// 创建合并后大小的位图
		final Bitmap overlayBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(overlayBitmap);
		// 设置背景色
		if (backgoundSolied) {
			canvas.drawColor(0xFFFFFFFF);
		}
		// 把topBitmap画到画布上
		canvas.drawBitmap(topBitmap, 0f, 0f, null);
		// 将bottomBitmap画到画布上
		canvas.drawBitmap(bottomBitmap, topBitmap.getWidth(), 0f, null);
		canvas.save();
		canvas.restore();
		// 把各个bitmap资源释放
		topBitmap.recycle();
		bottomBitmap.recycle();
		return overlayBitmap;
	}
}
