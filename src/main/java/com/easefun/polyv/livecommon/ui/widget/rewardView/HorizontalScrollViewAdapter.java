/*
 * Binds one user per item, taking the avatar and name by position. It keeps the list it is given
 * rather than a copy, and getCount reads the list's size on each call, so the next
 * TbcHorizontalScrollView.initDatas shows any change to the list.
 */
package com.easefun.polyv.livecommon.ui.widget.rewardView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easefun.polyv.livecommon.R;
import com.easefun.polyv.livecommon.module.model.bean.OpenVHallUser;
import com.easefun.polyv.livecommon.ui.widget.RoundImageView;

import java.util.List;

/**
 * Item views of the recipient picker: the user's avatar and name.
 */
public class HorizontalScrollViewAdapter {
    private final Context context;
    private final List<OpenVHallUser> users;

    public HorizontalScrollViewAdapter(Context context, List<OpenVHallUser> users) {
        this.context = context;
        this.users = users;
    }

    public int getCount() {
        return users.size();
    }

    public View getView(int position, ViewGroup parent) {
        // No view is reused: every call inflates a new one and leaves attaching it to the caller.
        // This is what lets TbcHorizontalScrollView rebuild its whole row on each tap.
        View view = LayoutInflater.from(context).inflate(R.layout.live_reward_anchor_item, parent, false);
        OpenVHallUser user = users.get(position);
        RoundImageView face = view.findViewById(R.id.live_anchor_face);
        Glide.with(context).load(user.getAvatar()).placeholder(R.drawable.live_anchor_face_default).into(face);
        ((TextView) view.findViewById(R.id.live_anchor_name)).setText(user.getName());
        return view;
    }
}
