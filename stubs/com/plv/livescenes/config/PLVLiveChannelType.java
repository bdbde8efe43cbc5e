// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
package com.plv.livescenes.config;

/** Channel types of the live service. */
public enum PLVLiveChannelType {
    PPT,
    ALONE,
    SEMINAR
}
