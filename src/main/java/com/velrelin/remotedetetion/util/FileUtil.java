/*
 * Declares an empty public utility class with no fields or methods.
 */
package com.velrelin.remotedetetion.util;

public class FileUtil {
}
