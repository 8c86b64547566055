// Stand-in for the WeChat SDK's request base class (no WeChat app or service here).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
