// Stand-in for the CC component bus (com.billy.cc.core.component), which no registry serves here.
package com.billy.cc.core.component;

/** A component that says, per action, whether onCall must run on the main thread. */
public interface IMainThread {
    Boolean shouldActionRunOnMainThread(String actionName, CC cc);
}
