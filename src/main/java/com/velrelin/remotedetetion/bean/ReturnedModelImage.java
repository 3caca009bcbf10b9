/*
 * Empty class with no fields or methods.
 */
package com.velrelin.remotedetetion.bean;

public class ReturnedModelImage {
}
