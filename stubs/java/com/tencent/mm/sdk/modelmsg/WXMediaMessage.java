// Stand-in for the WeChat SDK's shared message (no WeChat app or service here): its texts, thumbnail
// and the object it carries.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public Object mediaObject;

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
