// Stand-in for the WeChat SDK's web-page share object (no WeChat app or service here).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
