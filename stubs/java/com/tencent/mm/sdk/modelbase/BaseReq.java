// Stand-in for the WeChat SDK's request base: what the app builds to send to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
