/*
 * Plain data holder for a named bucket of image items with a count field.
 */
package com.draveto.summer.control.imageselects.util;

import java.util.List;

public class ImageBucket {
  public int count = 0;
  public String bucketName;
  public List<ImageItem> imageList;

}
