// Stand-in for the WeChat Open SDK's BaseReq: base of requests sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
