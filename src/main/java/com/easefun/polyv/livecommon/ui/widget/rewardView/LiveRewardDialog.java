/*
 * Shows a screen-wide sheet at the bottom of the screen for rewarding coins to a host. It has an
 * ecommerce variant that uses a vertical layout, a transparent window and no recipient strip.
 * onCreate picks the layout, sizes the window and binds the views. Taps on the six fixed-amount
 * tiles go through onClick to setUpBgColor, which updates the shared coin field and restyles the
 * tiles and the submit button against the balance passed to the constructor. Submitting hands the
 * chosen recipient and amount to a confirmation dialog, the custom-amount tile hands the balance
 * and listener to a separate dialog, and either path then dismisses this dialog.
 */
package com.easefun.polyv.livecommon.ui.widget.rewardView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.easefun.polyv.livecommon.R;
import com.easefun.polyv.livecommon.module.model.bean.OpenVHallUser;
import com.easefun.polyv.livecommon.ui.widget.RoundImageView;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.utils.ResUtils;

import java.util.List;

/**
 * Acts as the click listener for all seven amount tiles and the submit button, and onClick tells
 * them apart by view id.
 */
public class LiveRewardDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TbcHorizontalScrollView live_reward_select_scrollView;
    private HorizontalScrollViewAdapter mAdapter;
    /**
     * Recipient of the reward. It starts as the first list entry and, outside ecommerce mode,
     * changes when a face in the scroll strip is tapped.
     */
    private OpenVHallUser openVHallUser;
    private List<OpenVHallUser> openVHallUsers;
    private TextView tvLiveRewardDialogTbcCoinName;
    private TextView live_reward_surplus_coin;
    private LinearLayout live_reward_submit;
    private LinearLayout live_reward_select_one;
    private LinearLayout live_reward_select_two;
    private LinearLayout live_reward_select_five;
    private LinearLayout live_reward_select_eight;
    private LinearLayout live_reward_select_ten;
    private LinearLayout live_reward_select_twelve;
    private LinearLayout live_reward_select_another;
    private TextView live_reward_select_one_tv;
    private TextView live_reward_select_two_tv;
    private TextView live_reward_select_five_tv;
    private TextView live_reward_select_eight_tv;
    private TextView live_reward_select_ten_tv;
    private TextView live_reward_select_twelve_tv;
    private TextView live_reward_select_one_text;
    private TextView live_reward_select_two_text;
    private TextView live_reward_select_five_text;
    private TextView live_reward_select_eight_text;
    private TextView live_reward_select_ten_text;
    private TextView live_reward_select_twelve_text;
    /**
     * Currently selected amount. It starts at 1, matching the one-coin tile before any tap, and it
     * is the amount forwarded on submit.
     */
    private int coin = 1;
    /**
     * Balance shown in the dialog and checked against coin. Only the constructor assigns it, so it
     * stays fixed for the life of this instance.
     */
    private int totalCoin = 0;
    private boolean isEcommerce;

    private ILiveRewardListener liveRewardListener;
    private Thread thread;

    /**
     * Keeps the custom-amount dialog after it is opened, so the getter and
     * dismissLiveRewardAnotherDialog can still reach it once this dialog has been dismissed.
     */
    private LiveRewardAnotherDialog liveRewardAnotherDialog;
    private String activityId;

    public LiveRewardAnotherDialog getLiveRewardAnotherDialog() {
        return liveRewardAnotherDialog;
    }

    /**
     * The listener is read only when a follow-up dialog is created, so setting it after one has
     * been opened does not reach that dialog.
     */
    public void setILiveRewardListener(ILiveRewardListener liveRewardListener) {
        this.liveRewardListener = liveRewardListener;
    }

    /**
     * The activity id is stored unchanged and forwarded to whichever follow-up dialog is opened.
     */
    public LiveRewardDialog(Context context, boolean isEcommerce, List<OpenVHallUser> openVHallUsers, String activityId, int totalCoin) {
        super(context, R.style.comment_dialog);
        this.mContext = context;
        this.openVHallUsers = openVHallUsers;
        this.activityId = activityId;
        this.totalCoin = totalCoin;
        this.isEcommerce = isEcommerce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every id bound in initView, except the scroll view, which is
        // looked up only outside ecommerce mode; a missing view would make a later setText or
        // setOnClickListener throw.
        if (isEcommerce) {
            setContentView(R.layout.biz_live_reward_dialog_vertical);
        } else {
            setContentView(R.layout.biz_live_reward_dialog);
        }
        // Window setup and view binding run after setContentView, because initView looks up views
        // in the layout just set.
        initWindowParams();
        initView();
    }

    private void initWindowParams() {
        Window window = getWindow();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        lp.width = d.getWidth(); // 宽度设置为屏幕宽度
        // Together with the screen-wide width, bottom gravity places the dialog along the lower
        // edge; the edits to lp take effect through the setAttributes call that follows.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.app_menu_bottom_enter_anim); // 添加动画
        if (isEcommerce) {
            // The transparent window background lets the vertical layout's own shapes show
            // through.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void initView() {
        // Defaults the recipient to the first user, so the list must hold at least one entry or
        // get(0) throws; in ecommerce mode this stays the only recipient.
        openVHallUser = openVHallUsers.get(0);
        if (!isEcommerce) {
            mAdapter = new HorizontalScrollViewAdapter(mContext, openVHallUsers);
            live_reward_select_scrollView = findViewById(R.id.biz_live_reward_select_scrollView);
            // position indexes openVHallUsers, the same list the adapter was built from, so the
            // tapped face and the stored recipient match.
            live_reward_select_scrollView.setOnItemClickListener(new TbcHorizontalScrollView.OnItemClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // Both views are looked up inside the tapped item, so only that item's name
                    // and border are tinted.
                    RoundImageView live_anchor_face = view.findViewById(R.id.live_anchor_face);
                    TextView live_anchor_name = view.findViewById(R.id.live_anchor_name);
                    live_anchor_name.setTextColor(mContext.getResources().getColor(R.color.color_FD3259));
                    live_anchor_face.setBorderColor(mContext.getResources().getColor(R.color.color_FD3259));
                    openVHallUser = openVHallUsers.get(position);
                }
            });
            //设置适配器
            live_reward_select_scrollView.initDatas(mAdapter);
        }

        live_reward_surplus_coin = findViewById(R.id.live_reward_surplus_coin);
        live_reward_submit = findViewById(R.id.live_reward_submit);
        tvLiveRewardDialogTbcCoinName = findViewById(R.id.tvLiveRewardDialogTbcCoinName);
        // The coin name comes from global data and is formatted into the balance label.
        tvLiveRewardDialogTbcCoinName.setText(ResUtils.INSTANCE.getString(R.string.live_can_use_coin, GlobalData.getInstance().getCoinName()));
        live_reward_select_one = findViewById(R.id.live_reward_select_one);
        live_reward_select_two = findViewById(R.id.live_reward_select_two);
        live_reward_select_five = findViewById(R.id.live_reward_select_five);
        live_reward_select_eight = findViewById(R.id.live_reward_select_eight);
        live_reward_select_ten = findViewById(R.id.live_reward_select_ten);
        live_reward_select_twelve = findViewById(R.id.live_reward_select_twelve);
        live_reward_select_another = findViewById(R.id.live_reward_select_another);

        live_reward_select_one_tv = findViewById(R.id.live_reward_select_one_tv);
        live_reward_select_two_tv = findViewById(R.id.live_reward_select_two_tv);
        live_reward_select_five_tv = findViewById(R.id.live_reward_select_five_tv);
        live_reward_select_eight_tv = findViewById(R.id.live_reward_select_eight_tv);
        live_reward_select_ten_tv = findViewById(R.id.live_reward_select_ten_tv);
        live_reward_select_twelve_tv = findViewById(R.id.live_reward_select_twelve_tv);

        live_reward_select_one_text = findViewById(R.id.live_reward_select_one_text);
        live_reward_select_two_text = findViewById(R.id.live_reward_select_two_text);
        live_reward_select_five_text = findViewById(R.id.live_reward_select_five_text);
        live_reward_select_eight_text = findViewById(R.id.live_reward_select_eight_text);
        live_reward_select_ten_text = findViewById(R.id.live_reward_select_ten_text);
        live_reward_select_twelve_text = findViewById(R.id.live_reward_select_twelve_text);

        // Each fixed tile's unit label shows the same formatted coin name.
        live_reward_select_one_text.setText(ResUtils.INSTANCE.getString(R.string.dis_reward_dialog_coin, GlobalData.getInstance().getCoinName()));
        live_reward_select_two_text.setText(ResUtils.INSTANCE.getString(R.string.dis_reward_dialog_coin, GlobalData.getInstance().getCoinName()));
        live_reward_select_five_text.setText(ResUtils.INSTANCE.getString(R.string.dis_reward_dialog_coin, GlobalData.getInstance().getCoinName()));
        live_reward_select_eight_text.setText(ResUtils.INSTANCE.getString(R.string.dis_reward_dialog_coin, GlobalData.getInstance().getCoinName()));
        live_reward_select_ten_text.setText(ResUtils.INSTANCE.getString(R.string.dis_reward_dialog_coin, GlobalData.getInstance().getCoinName()));
        live_reward_select_twelve_text.setText(ResUtils.INSTANCE.getString(R.string.dis_reward_dialog_coin, GlobalData.getInstance().getCoinName()));

        live_reward_select_one.setOnClickListener(this);
        live_reward_select_two.setOnClickListener(this);
        live_reward_select_five.setOnClickListener(this);
        live_reward_select_eight.setOnClickListener(this);
        live_reward_select_ten.setOnClickListener(this);
        live_reward_select_twelve.setOnClickListener(this);
        live_reward_select_another.setOnClickListener(this);
        live_reward_submit.setOnClickListener(this);

        // String concatenation turns the int balance into display text; setText(int) would instead
        // treat the number as a resource id.
        live_reward_surplus_coin.setText("" + totalCoin);
        // Styles submit for the default one-coin amount. With a balance of 0, compareCoin(1) is
        // false, so the dialog opens with a gray button and an insufficient-coins toast.
        setRewardBtnBg(coin);
    }

    /**
     * Styles the submit button by whether the balance covers coin_count. Example: totalCoin 7 with
     * coin_count 8 gives a toast and the gray background, while 7 with 5 gives the mode's normal
     * background.
     */
    private void setRewardBtnBg(int coin_count) {
        if (!compareCoin(coin_count)) {
            ToastUtils.showShort(mContext.getString(R.string.live_coin_insufficient, GlobalData.getInstance().getCoinName(), GlobalData.getInstance().getCoinName()));
            live_reward_submit.setBackground(mContext.getResources().getDrawable(R.drawable.dis_work_red_packet_reward_btn_gray_item_bg));
            return;
        } else if (isEcommerce) {
            live_reward_submit.setBackground(mContext.getResources().getDrawable(R.drawable.dis_shape_reward_btn_vertical));
        } else {
            live_reward_submit.setBackground(mContext.getResources().getDrawable(R.drawable.dis_shape_reward_btn));
        }

    }

    /**
     * An equal amount passes, so a balance of 5 covers a 5-coin reward.
     */
    private boolean compareCoin(int coin_count) {
        return totalCoin >= coin_count;
    }

    /**
     * Resets the six fixed tiles to the unselected look with gray text; it is used outside
     * ecommerce mode.
     */
    private void initBgColor() {
        live_reward_select_one.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward));
        live_reward_select_two.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward));
        live_reward_select_five.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward));
        live_reward_select_eight.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward));
        live_reward_select_ten.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward));
        live_reward_select_twelve.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward));

        live_reward_select_one_tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_two_tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_five_tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_eight_tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_ten_tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_twelve_tv.setTextColor(mContext.getResources().getColor(R.color.color_666666));

        live_reward_select_one_text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_two_text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_five_text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_eight_text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_ten_text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        live_reward_select_twelve_text.setTextColor(mContext.getResources().getColor(R.color.color_666666));
    }

    /**
     * Ecommerce counterpart of initBgColor: unselected tiles get the vertical shape and white
     * text.
     */
    private void initVerticalBgColor() {
        live_reward_select_one.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_vertical));
        live_reward_select_two.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_vertical));
        live_reward_select_five.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_vertical));
        live_reward_select_eight.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_vertical));
        live_reward_select_ten.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_vertical));
        live_reward_select_twelve.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_vertical));

        live_reward_select_one_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_two_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_five_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_eight_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_ten_tv.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_twelve_tv.setTextColor(mContext.getResources().getColor(R.color.white));

        live_reward_select_one_text.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_two_text.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_five_text.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_eight_text.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_ten_text.setTextColor(mContext.getResources().getColor(R.color.white));
        live_reward_select_twelve_text.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Resets every tile first and then highlights only the tapped one, since reversing the order
     * would wipe the highlight. coin is updated before the button is restyled, so a later submit
     * uses this amount even if the button turns gray.
     */
    private void setUpBgColor(LinearLayout layout, TextView tvMoney, TextView tvUnit, int selectCoin) {
        if (isEcommerce) {
            initVerticalBgColor();
        } else {
            initBgColor();
        }
        coin = selectCoin;
        setRewardBtnBg(selectCoin);
        if (isEcommerce) {
            layout.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_yes_vertical));
            tvMoney.setTextColor(mContext.getResources().getColor(R.color.reward_yes_vertical));
            tvUnit.setTextColor(mContext.getResources().getColor(R.color.reward_yes_vertical));
        } else {
            layout.setBackground(mContext.getResources().getDrawable(R.drawable.live_shape_reward_yes));
            tvMoney.setTextColor(mContext.getResources().getColor(R.color.white));
            tvUnit.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Only calls Dialog.dismiss; dialogs opened from onClick are not closed here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Tile ids map to the amounts 1, 2, 5, 8, 10 and 12. Any other id matches no branch and
        // the tap is ignored.
        int id = v.getId();
        if (id == R.id.live_reward_select_one) {
            setUpBgColor(live_reward_select_one, live_reward_select_one_tv, live_reward_select_one_text, 1);
        } else if (id == R.id.live_reward_select_two) {
            setUpBgColor(live_reward_select_two, live_reward_select_two_tv, live_reward_select_two_text, 2);
        } else if (id == R.id.live_reward_select_five) {
            setUpBgColor(live_reward_select_five, live_reward_select_five_tv, live_reward_select_five_text, 5);
        } else if (id == R.id.live_reward_select_eight) {
            setUpBgColor(live_reward_select_eight, live_reward_select_eight_tv, live_reward_select_eight_text, 8);
        } else if (id == R.id.live_reward_select_ten) {
            setUpBgColor(live_reward_select_ten, live_reward_select_ten_tv, live_reward_select_ten_text, 10);
        } else if (id == R.id.live_reward_select_twelve) {
            setUpBgColor(live_reward_select_twelve, live_reward_select_twelve_tv, live_reward_select_twelve_text, 12);
        } else if (id == R.id.live_reward_select_another) {

            // A zero balance blocks the custom-amount dialog with a toast. Any other balance opens
            // that dialog with the same users, activity id, balance and listener, and then closes
            // this one.
            if (totalCoin == 0) {
                ToastUtils.showShort(mContext.getString(R.string.live_coin_insufficient, GlobalData.getInstance().getCoinName(), GlobalData.getInstance().getCoinName()));
            } else {
                liveRewardAnotherDialog = new LiveRewardAnotherDialog(mContext, isEcommerce, openVHallUsers
                        , activityId, totalCoin, liveRewardListener);
                liveRewardAnotherDialog.show();
                dismiss();
            }

        } else if (id == R.id.live_reward_submit) {
            // The gray button only changes the look; this check is what stops a submit, silently,
            // when the amount exceeds the balance. Example: totalCoin 10 with coin 12 opens
            // nothing and leaves this dialog on screen.
            if (totalCoin >= coin) {
                // Sender id, name and corp code come from the global user info, and the
                // recipient's id and name come from openVHallUser.
                final LiveRewardConfirmDialog liveRewardConfirmDialog = new LiveRewardConfirmDialog(mContext,
                        GlobalData.getInstance().getUserInfo().getUserId(), openVHallUser.getUserId()
                        , activityId, coin, GlobalData.getInstance().getUserInfo().getCorpCode()
                        , GlobalData.getInstance().getUserInfo().getUserName(), openVHallUser.getName(), liveRewardListener);
                liveRewardConfirmDialog.show();
                // Dismissing after show leaves only the confirmation dialog on screen, and the
                // listener travels with it.
                dismiss();
            }
        }
    }

    /**
     * This replaces the custom-amount dialog with a fresh instance built from this dialog's stored
     * balance, activity id and listener. Nothing typed into the old instance carries over. If that dialog
     * was never opened, this does nothing.
     */
    public void dismissLiveRewardAnotherDialog() {

        if (liveRewardAnotherDialog != null) {
            liveRewardAnotherDialog.dismiss();
            liveRewardAnotherDialog = new LiveRewardAnotherDialog(mContext, isEcommerce, openVHallUsers
                    , activityId, totalCoin, liveRewardListener);
            liveRewardAnotherDialog.show();
        }
    }
}
