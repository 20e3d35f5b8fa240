/*
 * Serializable name and link taken from a version page's first anchor.
 */
package com.android.otengge.sdk;

import java.io.Serializable;

public  class VersionInfo  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String appName;
	public String href;
	
	
}
