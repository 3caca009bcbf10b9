package com.velrelin.remotedetetion.util;

/**
 * @描述：Exif 工具类
 */
public class ExifUtils {
}
