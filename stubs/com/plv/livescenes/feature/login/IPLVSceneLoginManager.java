// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
package com.plv.livescenes.feature.login;

public interface IPLVSceneLoginManager {
    interface OnLoginListener<T> {
        void onLoginSuccess(T result);

        void onLoginFailed(String errorMsg, Throwable throwable);
    }
}
