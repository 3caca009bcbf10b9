/*
 * Reduces photos for storage and upload. revitionImageSize(String) decodes a file at a reduced
 * sample size when it exceeds 1600x1200. revitionBigImageSize and revitionthumImageSize scale a
 * Bitmap to a target height through revitionImageSize(Bitmap, ...), which compresses to JPEG and,
 * for the large version, writes GPS coordinates from LoctionHelper into EXIF with Sanselan.
 * revitionImageSizeByte decodes JPEG bytes with a sample size from calculateInSampleSize and
 * recompresses them. The remaining helpers convert between Bitmap and byte arrays and copy or
 * delete files.
 */
package com.velrelin.remotedetetion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * 图片 工具类
 */
public class ImageUtil {
  private static final String TAG = "ImageUtil";
  
 /**
  * Reads the file twice, first for bounds only and then for pixels. A landscape image larger than
  * 1600x1200 takes the smaller of the two axis ratios, rounded with floatToInt, as inSampleSize:
  * 3200x2400 gives ratios 2.0 and 2.0, so sample size 2 and a 1600x1200 bitmap. Portrait images
  * use 1200x1600 the same way, and anything not larger on both axes, such as 2000x1000, is decoded
  * at full size.
  */
 public static Bitmap revitionImageSize(String path) throws IOException {   
        BufferedInputStream in = new BufferedInputStream(   
                new FileInputStream(new File(path))); 	//初始输入流
        BitmapFactory.Options options = new BitmapFactory.Options();  

	  	  //不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        //Options.outWidth 和 Options.outHeight就是我们想要的宽和高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in,null,options); 
        // The bounds pass has consumed this stream, so each branch below opens a new one.
        in.close();
        
        int wid =  options.outWidth;
        int hei = options.outHeight;
        float wScale;
        float hScale;
        float scale ;
        int samepleSize1 ;
        int samepleSize2 ;
        Bitmap bitmap = null;
        /* 图片按照最大1600/1200在不改变w/h比例的前提下压缩 */
        if(wid>1600 && hei>1200 && wid>=hei){
        	wScale=wid/1600f;
        	hScale = hei/1200f;
        	if(wScale >= hScale){
        		scale = hScale;
        	}else{
        		scale = wScale;
        	}
        	samepleSize1 = floatToInt(scale);
        	Log.d(TAG, "samepleSize1 = " + samepleSize1);
        	in = new BufferedInputStream(new FileInputStream(new File(path)));
        	options.inSampleSize = samepleSize1;
        	// 这个参数一定要设成false，否则会使缩略效果无效。
        	options.inJustDecodeBounds = false;
        	bitmap = BitmapFactory.decodeStream(in, null, options);
        	
        	int w =  bitmap.getWidth();
        	int h = bitmap.getHeight(); 
		  	  Log.d(TAG, "w1=" + w+"------h1="+h); 
        }else if(wid>1200 && hei>1600 && hei>=wid){
        	wScale=wid/1200f;
        	hScale = hei/1600f;
        	if(wScale >= hScale){
        		scale = hScale;
        	}else{
        		scale = wScale;
        	}
        	samepleSize2 = floatToInt(scale);
        	Log.d(TAG, "samepleSize2 = " + samepleSize2);
        	in = new BufferedInputStream(new FileInputStream(new File(path)));
        	options.inSampleSize = samepleSize2;
        	// 这个参数一定要设成false，否则会使缩略效果无效。
        	options.inJustDecodeBounds = false;
        	bitmap = BitmapFactory.decodeStream(in, null, options);
        
        	int w =  bitmap.getWidth();
        	int h = bitmap.getHeight(); 
		  	  Log.d(TAG, "w2=" + w+"------h2="+h); 
        }else{
        	in = new BufferedInputStream(new FileInputStream(new File(path)));   
        	bitmap = BitmapFactory.decodeStream(in);
        }
        // Closes only the stream used for the pixel decode; the bounds stream was closed above.
        in.close();
    return bitmap; 
}
 /**
  * 按高度hh等比缩放并压缩为JPEG
  * isBig 是否写入GPS信息
   */
    public static byte[] revitionImageSize(Bitmap bitmap,float ww,float hh,boolean isBig) throws IOException {

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
        LogUtil.logger("my_camera","原始 宽："+w+" 高："+h);
        double newWidth;
        double newHight;
        // The output height is fixed to hh and the width follows the source aspect ratio, so a
        // 4000x3000 bitmap with hh 1200 has ratio 0.4 and becomes 1600x1200.
        newHight = hh;
            LogUtil.logger("my_camera", "options 比率：" + (hh / (double) h));
            newWidth = w * (hh / (double) h);

            LogUtil.logger("my_camera", "新的宽度：" + newWidth + " 新的高度" + hh);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)newWidth, (int)newHight, true);
        LogUtil.i("my_camera", "bitmap 宽：" + scaledBitmap.getWidth() + " 高：" + scaledBitmap.getHeight());
		int quality = 80;
		ByteArrayOutputStream comp = new ByteArrayOutputStream();
		boolean  done =  scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, comp);
		LogUtil.i("my_camera", "bitmap 宽：" + scaledBitmap.getWidth() + " 高：" + scaledBitmap.getHeight());

		byte[] bytes = null;
		// If JPEG compression reports failure, the scaled bitmap is encoded as PNG through
		// bitmap2Byte instead.
		if (done) {
             bytes = comp.toByteArray();
		} else {
			bytes = bitmap2Byte(scaledBitmap);
		}
		TiffOutputSet outputSet = null;
		// Only the large version gets GPS data, passed to setGPSInDegrees as longitude then
		// latitude from the LoctionHelper fields; if creating the set throws, outputSet stays null
		// and no EXIF is written.
		if(isBig){
			try {
				outputSet = new TiffOutputSet();
				outputSet.setGPSInDegrees(LoctionHelper.longitude,
						LoctionHelper.latitude);
			} catch (Exception r) {
			}
		}
		byte[] returnBytes = null;
		// The rewrite goes into a fresh stream because comp still holds the JPEG bytes; any
		// failure falls back to returning those bytes without GPS data.
		if (outputSet != null) {
			// 将GPS信息写入exif
			try {
				comp.flush();
				comp.close();
				comp = new ByteArrayOutputStream();
				ExifRewriter ER = new ExifRewriter();
				ER.updateExifMetadataLossless(bytes, comp, outputSet);
				returnBytes = comp.toByteArray();
			} catch (Exception e) {
				returnBytes = bytes;
			}
		} else {
			returnBytes = bytes;
		}
		scaledBitmap.recycle();
		LogUtil.logger("my_camera","image bytes [] result size: "+(returnBytes.length/1000));
    return returnBytes; 
}

/**
 * 根据字节数组按采样率解码图片，然后再次压缩
 */
    public static Bitmap revitionImageSizeByte(byte[] bytes,int originWidth,int originHight,int ww,int hh) throws IOException {
        int w = originWidth;
        int h = originHight;
        LogUtil.logger("my_camera","原始 宽："+w+" 高："+h);
        double newWidth;
        double newHight;
        newHight = hh;
        LogUtil.logger("my_camera","options 比率："+(hh/(double)h));
        newWidth = w*(hh/(double)h);
        LogUtil.logger("my_camera","新的宽度："+newWidth+" 新的高度"+hh);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, which is
        // all calculateInSampleSize reads.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int simSize = calculateInSampleSize(options,ww,hh);
        final BitmapFactory.Options resOption = new BitmapFactory.Options();
        resOption.inJustDecodeBounds = false;
        resOption.inSampleSize = simSize;
        Bitmap tempBmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,resOption);
        LogUtil.i("my_camera", "结果bitmap 宽：" + tempBmp.getWidth() + " 高：" + tempBmp.getHeight());
        ByteArrayOutputStream comp = new ByteArrayOutputStream();
        // Compressing to JPEG at quality 50 and decoding the result again returns a bitmap of the
        // same size as tempBmp but carrying the lossy compression.
        tempBmp.compress(Bitmap.CompressFormat.JPEG, 50, comp);
        BitmapFactory.Options compOps = new BitmapFactory.Options();
        ByteArrayInputStream compInStr = new ByteArrayInputStream(comp.toByteArray());
        tempBmp = BitmapFactory.decodeStream(compInStr, null, compOps);
        LogUtil.i("my_camera", "结果bitmap 宽：" + tempBmp.getWidth() + " 高：" + tempBmp.getHeight());
        return tempBmp;

    }

    /**
     * Divides each source dimension by the requested one, rounds each ratio and keeps the smaller,
     * giving 1 when the image already fits. For example, 4000x3000 against 800x600 gives 5 and 5,
     * so 5; 1000x3000 against 800x600 gives height 5 and width round(1.25) = 1, so 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height/ (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
 /**
  * Rounds half away from zero by adding or subtracting 0.5 before truncating: 2.5 becomes 3, 2.4
  * becomes 2, and 0 stays 0.
  */
 private  static  int  floatToInt(float f){  
     int result=0;  
     if(f>0){  
         result=(int)((f*10+5)/10);  
     }  
     else if(f<0){  
         result=(int)((f*10-5)/10);  
     }  
        return result;  
    }
 public static byte[] revitionBigImageSize(Bitmap bitmap) throws IOException {   
   // Large version: target height 1200 with GPS written to EXIF.
   return  revitionImageSize(bitmap,1600.0f,1200.0f,true);
}
    public static byte[] revitionthumImageSize(Bitmap bitmap,int witdth) throws IOException {
        // The thumbnail is 80% of the given width with a 4:3 ratio, falling back to 300 when that
        // falls below 1. A width of 500 gives 400x300, and the bitmap is then scaled to height 300
        // without GPS.
        int w = (int) (witdth*0.8);
        if (w < 1) {
            w = 300;
        }
        int h = w*3/4;
        LogUtil.i("缩略图", w+" "+h+"");

 return  revitionImageSize(bitmap,w,h,false);
    }

/**
     * 将bitmap转换为数组，将bitmap转换为PNG格式
     * @param bitmap bitmap
     * @return 返回数组
     */
    public static byte[] bitmap2Byte(Bitmap bitmap) {

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // PNG is lossless, so the quality argument has no effect on the output.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      return stream.toByteArray();
    }
    
    
    /**
     * 将数组转换为bitmap
     * @param byteArray
     * @return 返回bitmap
     */
    public static Bitmap bytes2Bitmap(byte[] byteArray) {
    	if (byteArray == null)
    		return null;
    	// decodeByteArray returns null when the bytes are not a decodable image.
    	return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }
    
    
	// 复制文件
	public static void copeFile(File source, File target) throws Exception {
		InputStream fis = new FileInputStream(source);
		OutputStream fos = new FileOutputStream(target);
		// Copies in 4096-byte chunks until read returns -1; the target is created or overwritten,
		// and both streams are closed after the loop.
		byte[] buf = new byte[4096];
		int i;
		while ((i = fis.read(buf)) != -1) {
			fos.write(buf, 0, i);
		}

		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	// 删除文件
	public static void deleteFile(String str) {
		// A missing file, the result of delete and any exception are all ignored, so callers
		// cannot tell whether the file was removed.
		try {
			File myFilePath = new File(str);
			if (myFilePath != null && myFilePath.exists()) {
				myFilePath.delete();
			}
		} catch (Exception e) {
		}
	}
}
