/*
 * Second step of a coin reward: it shows the amount and a coin-name label, and on confirm it
 * passes the stored sender, recipient, activity, amount, corp code and names to
 * ILiveRewardListener.onRewardConfirm before closing. All values arrive through the constructor
 * and are never changed afterwards; the dialog only displays them and forwards them.
 */
package com.easefun.polyv.livecommon.ui.widget.rewardView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easefun.polyv.livecommon.R;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.utils.ResUtils;

public class LiveRewardConfirmDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Button live_reward_confirm;
    private ImageView live_reward_confirm_cancel;
    private String fromUserId;
    private String toUserId;
    private String activityId;
    /**
     * Coin count to send, shown as text in initView and passed unchanged to the listener.
     */
    private int amount;
    private String corpCode;
    private String fromUserName;
    private String toUserName;
    private TextView live_red_packet_confirm_coin_num, tvLiveRewardComfirmTbcCoinName;
    private ILiveRewardListener liveRewardListener;

    public LiveRewardConfirmDialog(Context context, String fromUserId, String toUserId, String activityId
            , int amount, String corpCode, String fromUserName, String toUserName, ILiveRewardListener liveRewardListener) {
        super(context, R.style.comment_dialog);
        mContext = context;
        this.fromUserId = fromUserId;
        this.toUserId = toUserId;
        this.activityId = activityId;
        this.amount = amount;
        this.corpCode = corpCode;
        this.fromUserName = fromUserName;
        this.toUserName = toUserName;
        this.liveRewardListener = liveRewardListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_reward_comfirm);

        initView();
    }

    private void initView() {
        tvLiveRewardComfirmTbcCoinName = findViewById(R.id.tvLiveRewardComfirmTbcCoinName);
        tvLiveRewardComfirmTbcCoinName.setText(ResUtils.INSTANCE.getString(R.string.dis_reward_dialog_coin_new, GlobalData.getInstance().getCoinName()));
        live_reward_confirm_cancel = findViewById(R.id.live_reward_confirm_cancel);
        live_red_packet_confirm_coin_num = findViewById(R.id.live_red_packet_confirm_coin_num);
        live_reward_confirm = findViewById(R.id.live_reward_confirm);

        live_reward_confirm.setOnClickListener(this);
        live_reward_confirm_cancel.setOnClickListener(this);

        live_red_packet_confirm_coin_num.setText("" + amount);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm calls the listener only when one was supplied, then dismisses either way, so
        // with a null listener the button just closes the dialog.
        if (id == R.id.live_reward_confirm) {
            if (liveRewardListener != null) {
                liveRewardListener.onRewardConfirm(fromUserId, toUserId, activityId, amount, corpCode, fromUserName, toUserName);
            }
            dismiss();
        } else if (id == R.id.live_reward_confirm_cancel) {
            // Cancel closes without calling the listener, so nothing is confirmed.
            dismiss();
        }
    }
}
