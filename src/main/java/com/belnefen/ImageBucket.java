/*
 * Plain holder for one folder of pictures: its name, count and items.
 */
package com.belnefen;

import java.util.List;

/**
 * 保存图片的文件夹信息类，包括文件夹名字，图片数量
 * 
 */

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
