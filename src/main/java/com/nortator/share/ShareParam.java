/*
 * Holds the WeChat app id, MIME types and the WeChat webpage message type.
 */
package com.nortator.share;

public class ShareParam {

	public static final String WX_APPKEY = "YOUR_WX_APP_ID";

	public static final String TYPE_TEXT = "text/plain";
	public static final String TYPE_IMAGE = "image/jpg";

	public static final String WX_WEB = "webpage";

}
