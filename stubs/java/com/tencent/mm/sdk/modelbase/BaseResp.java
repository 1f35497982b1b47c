// Stand-in for the WeChat SDK's response base: what WeChat hands back (never arrives here, WeChat is not installed).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    public abstract int getType();
}
