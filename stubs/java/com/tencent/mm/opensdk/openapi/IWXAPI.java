// Stand-in for the WeChat Open SDK (served only as an AAR, which Maven puts on no class path): its entry type, whose
// presence tells the sign-in's providers that WeChat can be used; the sign-in itself is the WeChat provider's stand-in.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {
}
