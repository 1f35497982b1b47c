package com.belnefen;

import java.io.Serializable;

/**
 * 一张图片的信息：图片id，缩略图路径，原图路径，是否选中。
 * Serializable so that lists of it travel as intent extras ("imagelist").
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
