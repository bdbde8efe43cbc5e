// Stand-in for the CC component bus (com.billy.cc.core.component), which no registry serves here.
package com.billy.cc.core.component;

/** Receives the result of an asynchronous call. */
public interface IComponentCallback {
    void onResult(CC cc, CCResult result);
}
