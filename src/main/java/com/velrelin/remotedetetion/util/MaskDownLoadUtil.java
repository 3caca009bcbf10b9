/*
 * Keeps mask and sample images in one local folder, named by key. loadMask shows a cached file if
 * it exists and is non-empty. Otherwise it has ImageLoader fetch the URL and, once loading
 * completes, copies ImageLoader's own disk-cache file into the folder through saveToDisk.
 * loadAllMask empties both ImageLoader caches and the folder, then prefetches every entry on a
 * background thread.
 */
package com.velrelin.remotedetetion.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrelin.remotedetetion.bean.PictureMetadata;

import java.io.File;
import java.util.List;

public enum MaskDownLoadUtil{
	INSTANCE;

	/**
	 * Keys are appended by plain concatenation, so files land inside this folder only if the path
	 * ends with a separator.
	 */
	String dirPath = Global.IMAGEPATH_MASK;

	/**
	 * 
	 * @param key 图片的key
	 * @param url 图片地址
	 * @param imageView 展示图片的控件
	 */
	public void loadMask(final String key, final String url, final ImageView imageView){

		// An empty file counts as missing, so it triggers a fresh download instead of showing a
		// blank bitmap.
		if(isExistImageFromDisk(key) ){

			if( imageView != null){

				Bitmap bm = BitmapFactory.decodeFile(dirPath+key);
				imageView.setImageBitmap(bm);
			}

		}else{

			// No target view is given, so the bitmap reaches imageView only through
			// onLoadingComplete; failure or cancellation changes nothing and saves nothing.
			ImageLoader.getInstance().loadImage(url, ImageLoaderUtil.getImageOptions(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if( imageView != null){
						imageView.setImageBitmap(loadedImage);
					}
					saveToDisk(key, imageUri, url);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

			});
		}
	}

	/**
	 * 将imageloader缓存的图片复制到指定位置
	 * @param key
	 * @param imageUri
	 * @param url
	 */
	public void saveToDisk(String key,String imageUri, String url ){

		File file = null;
		try {
			// Any exception here leaves file null, which skips the copy.
			file = ImageLoader.getInstance().getDiskCache().get(imageUri);
		} catch (Exception e) {
		}

		if( file != null ){
			//此时file 应该是imageload下载的图片缓存到本地的，所以直接copy即可。
			String local_url = dirPath+key ;
			File dir = new File(dirPath);
			if( ! dir.exists() ){
				dir.mkdirs();
			}
			File local_file = new File(local_url);
			try {
				local_file.createNewFile(); //createNewFile如果文件已经存在的时候return false
				ImageUtil.copeFile(file,local_file);
			} catch (Exception e) {
				// Removes the file made by createNewFile, so no partial copy remains to pass
				// isExistImageFromDisk.
				ImageUtil.deleteFile(local_url);
			}
		}
	}

	/**
	 * 判断硬盘中是否存在该图片，key 图片对应的key
	 * @return
	 */
	public boolean isExistImageFromDisk(String key){
		String local_url = dirPath+key ;
		File local_file = new File(local_url);
		return local_file.exists() && local_file.length()>0;
	}


	/**
	 * 下载所有的mask和sample
	 * @param dataList
	 */
	public void loadAllMask(final List<PictureMetadata> dataList){

		// These caches are cleared even for a null list, but the folder is wiped only inside the
		// thread.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();

		if( dataList != null){

			new Thread(new Runnable() {
				@Override
				public void run() {
					deleteAll();
					for(PictureMetadata p : dataList){

						// Key "12" gives files "mask12" and "sample12"; a null view makes these
						// calls download-and-save only.
						loadMask("mask"+p.getKey(), p.getMask(), null);
						loadMask("sample"+p.getKey(), p.getSample(), null);

					}
				}
			}).start();
		}
	}

	public void deleteAll(){

		try {
			File local_file = new File(dirPath);
			deleteDir(local_file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes children before their parent and stops at the first failure, returning false; the
	 * folder itself goes too, and saveToDisk recreates it.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
}
