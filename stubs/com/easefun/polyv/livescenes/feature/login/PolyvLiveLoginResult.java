// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
package com.easefun.polyv.livescenes.feature.login;

import com.plv.livescenes.config.PLVLiveChannelType;

public class PolyvLiveLoginResult {
    private final PLVLiveChannelType channelType;

    PolyvLiveLoginResult(PLVLiveChannelType channelType) {
        this.channelType = channelType;
    }

    public PLVLiveChannelType getChannelTypeNew() {
        return channelType;
    }
}
