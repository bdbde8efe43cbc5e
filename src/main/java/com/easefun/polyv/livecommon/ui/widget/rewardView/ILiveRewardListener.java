/*
 * One call carries the whole reward: the ids and names of both users, the activity, the amount and
 * the corpCode.
 */
package com.easefun.polyv.livecommon.ui.widget.rewardView;

/**
 * Receives a confirmed reward; the live room that opens the dialogs sends it.
 */
public interface ILiveRewardListener {
    void onRewardConfirm(String fromUserId, String toUserId, String activityId, int amount, String corpCode,
                         String fromUserName, String toUserName);
}
