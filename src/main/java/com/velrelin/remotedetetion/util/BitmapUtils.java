/*
 * Turns an image file into compressed JPEG bytes of a fixed size, keeping the original EXIF data
 * for photos. resPicResize first reads the EXIF block. revitionImageSize then decodes the file
 * with a sample size chosen from its bounds. Next, setNewBitmapSize scales and center-crops the
 * result to exactly 1600x1200 for images, or 200x150 for other types, with the sides swapped for
 * portrait images. Finally the saved EXIF is written back into the JPEG bytes. floatToInt supplies
 * the rounded sample size, and any failure in the main path makes resPicResize return null.
 */
package com.velrelin.remotedetetion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

public class BitmapUtils {
	
	private static final String TAG = "BitmapUtils";

	/**
	 * 图片压缩（保留exif信息）
	 * @param picFile
	 * @return
	 */
	public static byte[] resPicResize(String picFile,String fileType){
		File f = new File(picFile);
		TiffOutputSet outputSet = null;
		try {
			// EXIF is read only for the "image" type. Any error, or a file without JPEG EXIF data,
			// leaves outputSet null, so the bytes are returned without it.
			if("image".equals(fileType)){
				//如果是图片，需要获取exif EXIF中的各种信息
				IImageMetadata metadata = Sanselan.getMetadata(f);
				JpegImageMetadata jpegMetadata =(JpegImageMetadata)metadata;
				LogUtil.i(TAG,"jpegMetadata = "+jpegMetadata);
				if(jpegMetadata!=null){
					TiffImageMetadata tiffImageMetadata = jpegMetadata.getExif();
					if(tiffImageMetadata!=null){
						outputSet = tiffImageMetadata.getOutputSet();
					}
				}
			}
		} catch (Exception e) {
		}
		// 图片不需要转换成旋转后的图片
		try {
			FileInputStream fis = new FileInputStream(f);
			// This stream is opened only to log the size; decoding opens the file again.
			int fileSize = fis.available();
			fis.close();
			Log.v(TAG, "file size: "+fileSize);
			// 读取图片
			Bitmap bmp = BitmapUtils
					.revitionImageSize(picFile);

			// 读取图片宽高
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			Log.v(TAG, "bitmap old size: "+w +","+h);
			if("image".equals(fileType)){
				// scale 图片大小
				bmp = BitmapUtils.setNewBitmapSize(w,h,bmp, 1600f, 1200f);
			}else{
				bmp = BitmapUtils.setNewBitmapSize(w,h,bmp, 200f, 150f);
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Encodes as JPEG at quality 80. If compress reports failure, the bytes come from
			// ImageUtil.bitmap2Byte instead.
			boolean flag = bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			byte[] byteMsg;
			if(flag){
				byteMsg = baos.toByteArray();
			}else{
				byteMsg = ImageUtil.bitmap2Byte(bmp);
			}
			// Recycled here because byteMsg already holds the encoded data and the bitmap is not
			// used again.
			bmp.recycle();
			byte[] resultArr = null;
			// 写回原图的exif信息
			if(outputSet!=null){
				try {
					baos.flush();
					baos.close();
					ByteArrayOutputStream addExifInfoBaos = new ByteArrayOutputStream();
					final ExifRewriter ef = new ExifRewriter();
					// Inserts the original EXIF into the new JPEG without re-encoding the pixels.
					// On any error the plain JPEG bytes are returned.
					ef.updateExifMetadataLossless(byteMsg, addExifInfoBaos,outputSet);
					resultArr = addExifInfoBaos.toByteArray();
				} catch (Exception e) {
					resultArr = byteMsg;
				}
			}else{
				resultArr = byteMsg;
			}
			Log.v(TAG, "image bytes [] result size: "+resultArr.length/1024);
			return resultArr;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	private static    void add() throws Exception{
			return;
	}

	/**
	 * minHight 最小边长  maxSide 最大边长
	 * */
	private static Bitmap setNewBitmapSize(int w,int h ,Bitmap bitmap,float maxSide,float minHight) {
		// Scales by the larger of the two ratios so the image covers the target, then center-crops
		// the other side; the crop region is cut from the source before the matrix scales it.
		// Landscape images (w > h) target maxSide by minHight, while square and portrait images
		// target minHight by maxSide. Images smaller than the target are enlarged.
		Bitmap bmp = null;

		// 设置图片新的宽高
		float new_W = maxSide;
		float new_h = minHight;
		// 创建操作图片用的 Matrix 对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = 0;
		float scaleHeight = 0;
		if(w>h){
			// 横着的图片
			scaleWidth = new_W / w;
			scaleHeight = new_h / h;
			// 按较大的缩放率缩放
			if(scaleWidth>=scaleHeight){
				matrix.postScale(scaleWidth, scaleWidth);
				// 截取后的高度
				float calH = (h - new_h / scaleWidth) / 2;
				Log.d(TAG,"横向 w"+scaleWidth+","+0+","+w+","+calH+","+(int) (new_h / scaleWidth));
				bmp = Bitmap.createBitmap(bitmap, 0, (int) (h - new_h / scaleWidth) / 2,
						w, (int) (new_h / scaleWidth), matrix, true);
			}else{
				matrix.postScale(scaleHeight, scaleHeight);
				// 截取后的宽度
				int calW = (int) (w - new_W / scaleHeight) / 2;
				Log.d(TAG,"横向h"+scaleHeight+","+calW+","+(int) (new_W / scaleHeight)+","+0+","+h);
				bmp = Bitmap.createBitmap(bitmap, (int) (w - new_W / scaleHeight) / 2,
						0,(int) (new_W / scaleHeight), h, matrix, true);
			}
		}else{
			// 竖着的图片
			scaleWidth = new_h / w;
			scaleHeight = new_W / h;
			// 按较大的缩放率缩放
			if(scaleWidth>=scaleHeight){
				matrix.postScale(scaleWidth, scaleWidth);
				// 截取后的高度
				float calH = (h - new_W / scaleWidth) / 2;
				Log.d(TAG,"竖向w"+scaleWidth+","+0+","+w+","+calH+","+(int) (new_W / scaleWidth));
				bmp = Bitmap.createBitmap(bitmap, 0, (int) (h - new_W / scaleWidth) / 2,
						w, (int) (new_W / scaleWidth), matrix, true);			
			}else{
				matrix.postScale(scaleHeight, scaleHeight);
				// 截取后的宽度
				int calW = (int) (w - new_h / scaleHeight) / 2;
				Log.d("TAG","竖向h"+scaleHeight+","+calW+","+(int) (new_h / scaleHeight)+","+0+","+h);
				bmp = Bitmap.createBitmap(bitmap, (int) (w - new_h / scaleHeight) / 2,
						0,(int) (new_h / scaleHeight), h, matrix, true);
			}
		}
		Log.v(TAG,"bitmap new size，w："+bmp.getWidth()+", h: "+bmp.getHeight());
		return bmp;
	}

	/**
	 * Reads the bounds first, then decodes with a sample size only when both sides exceed
	 * 1600x1200 in the image's own orientation. Smaller images, and those larger on one side only,
	 * are decoded at full size.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 只读取图片边界，不加载像素
		options.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		// 真实的宽高
		int realWidth = options.outWidth;
		int realHeight = options.outHeight;
		float smaller = 0;
		bitmap = null;
		// 横向图片
		if (realWidth > 1600 && realHeight > 1200 && realWidth >= realHeight) {
			float widthSamplesize = realWidth / 1600f;
			float heightSamplesize = realHeight / 1200f;
			// Uses the smaller ratio so the less oversized side is not shrunk below its target
			// before rounding. For example, 4000x3000 gives 2.5 and 2.5, which rounds to a sample
			// size of 3.
			smaller = widthSamplesize >= heightSamplesize ? heightSamplesize : widthSamplesize;
			int samepleSize = floatToInt(smaller);
			Log.d(TAG, "samepleSize1 = " + samepleSize);
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			options.inSampleSize = samepleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Log.d(TAG, "w1="+w+"------h1="+h);
		} else if (realWidth > 1200 && realHeight > 1600	&& realHeight >= realWidth) {
			// 纵向图片
			float widthSamplesize = realWidth / 1200f;
			float heightSamplesize = realHeight / 1600f;
			smaller = widthSamplesize >= heightSamplesize ? heightSamplesize: widthSamplesize;
			int samepleSize = floatToInt(smaller);
			Log.d(TAG, "samepleSize2 = " + samepleSize);
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			options.inSampleSize = samepleSize;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Log.d(TAG, "w2="+w+"------h2="+h);
		} else {
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			bitmap = BitmapFactory.decodeStream(in);
		}
		in.close();
		return bitmap;
	}
	
	/**
	 * 将float四舍五入转换为int
	 * @param smaller
	 * @return
	 */
	private static int floatToInt(float smaller) {
		
		// Rounds half away from zero by shifting one decimal place and truncating: 2.5 gives
		// (25+5)/10 = 3, 2.4 gives 29/10 = 2, -2.5 gives -3, and zero stays 0.
		int res = 0;
		  if(smaller>0){
		   res = (int)((smaller*10+5)/10);//利用int类型直接截尾
		  }else if(smaller<0){
		   res = (int)((smaller*10-5)/10);
		  }
		  return res; 
	}
}
