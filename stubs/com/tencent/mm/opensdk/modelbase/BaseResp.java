// Stand-in for the WeChat Open SDK's BaseResp: base of responses WeChat sends back.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;
    public String errStr;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
