/*
 * Offers getters only, so a user built with the three-argument constructor keeps the values it was
 * given. The empty constructor leaves id, name and avatar null.
 */
package com.easefun.polyv.livecommon.module.model.bean;

/**
 * A user in the live room who can receive a reward.
 */
public class OpenVHallUser {
    private String userId;
    private String name;
    private String avatar;

    public OpenVHallUser() {
    }

    public OpenVHallUser(String userId, String name, String avatar) {
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
