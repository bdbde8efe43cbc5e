// Stand-in for the CC component bus (com.billy.cc.core.component), which no registry serves here.
package com.billy.cc.core.component;

/** A component registered on the bus by name. onCall returns true when it sends its result later with CC.sendCCResult. */
public interface IComponent {
    String getName();

    boolean onCall(CC cc);
}
