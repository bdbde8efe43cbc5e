// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
package com.easefun.polyvsdk.rtmp.core.login;

public interface IPolyvRTMPLoginListener {
    void onLogin();

    void onFail(String error, Exception e);
}
