// Stands in for the WeChat open SDK's IWXAPI (com.tencent.mm.opensdk.openapi).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** Hands the request to WeChat; true when WeChat took it. */
    boolean sendReq(PayReq req);
}
