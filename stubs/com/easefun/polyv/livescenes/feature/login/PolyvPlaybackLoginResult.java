// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
package com.easefun.polyv.livescenes.feature.login;

import com.plv.livescenes.config.PLVLiveChannelType;

public class PolyvPlaybackLoginResult {
    private final PLVLiveChannelType channelType;

    PolyvPlaybackLoginResult(PLVLiveChannelType channelType) {
        this.channelType = channelType;
    }

    public PLVLiveChannelType getChannelTypeNew() {
        return channelType;
    }
}
