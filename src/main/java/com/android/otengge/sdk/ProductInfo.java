/*
 * Serializable record of one scraped product, every field kept as a raw string.
 */
package com.android.otengge.sdk;

import java.io.Serializable;

public class ProductInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String href;
	public String price;
	public String imgUrl;
	public String likeNum;
	public String id;
	public String date;
}
