/*
 * Bottom-sheet dialog for sending a custom coin reward: the user picks a recipient from a
 * horizontal strip of users and sets an amount between 0 and the balance passed in, then submit
 * opens LiveRewardConfirmDialog and closes this dialog. The amount lives in input_coin_num, which
 * the minus and plus buttons, the text watcher and the submit handler all read and write. The text
 * watcher clamps each edit to the balance and writes the result back, using count to ignore the
 * change that its own setText triggers. isEcommerce picks the layout and window background, and it
 * turns off the swapping between gray and normal plus and minus icons.
 */
package com.easefun.polyv.livecommon.ui.widget.rewardView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.easefun.polyv.livecommon.R;
import com.easefun.polyv.livecommon.module.model.bean.OpenVHallUser;
import com.easefun.polyv.livecommon.module.utils.CommonUtils;
import com.easefun.polyv.livecommon.ui.widget.RoundImageView;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.utils.ResUtils;

import java.util.List;

public class LiveRewardAnotherDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText live_another_coin_input;
    private ImageView live_another_coin_minus_img, live_another_coin_plus_img;
    private LinearLayout live_reward_submit, live_another_coin_ll;
    private TextView live_reward_surplus_coin;
    /**
     * Amount chosen, starting at 1 and kept in step with the input field; the minus button stops
     * it at 0, and the text watcher pulls it back to totalCoin whenever it goes higher.
     */
    private int input_coin_num = 1;
    /**
     * Upper bound for the amount, taken from the constructor's totalCount and shown as the
     * remaining balance.
     */
    private int totalCoin;
    private LinearLayout live_reward_select_another_ll;
    private TbcHorizontalScrollView live_reward_select_scrollView;
    private HorizontalScrollViewAdapter mAdapter;
    private List<OpenVHallUser> openVHallUsers;
    private TextView tvLiveRewardAnotherDialogTbcCoinName;
    /**
     * Reentrancy flag for the text watcher: 0 means the next afterTextChanged comes from the user
     * or a click handler, while nonzero means it comes from the watcher's own setText and must
     * only reset the flag.
     */
    private int count = 0;

    /**
     * Recipient handed to the confirm dialog; it is set to the first user in initView and replaced
     * on each item click.
     */
    private OpenVHallUser openVHallUser;
    private boolean isEcommerce;
    private String activityId;
    private ILiveRewardListener liveRewardListener;

    public LiveRewardAnotherDialog(Context context, boolean isEcommerce, List<OpenVHallUser> openVHallUsers, String activityId, int totalCount, ILiveRewardListener liveRewardListener) {
        super(context, R.style.comment_dialog);
        mContext = context;

        this.openVHallUsers = openVHallUsers;
        this.activityId = activityId;
        this.totalCoin = totalCount;
        this.isEcommerce = isEcommerce;
        this.liveRewardListener = liveRewardListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isEcommerce) {
            setContentView(R.layout.biz_live_reward_another_dialog_vertical);
        } else {
            setContentView(R.layout.biz_live_reward_another_dialog);
        }
        initWindowParams();
        initView();
    }

    private void initWindowParams() {
        Window window = getWindow();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display def = wm.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Stretches the dialog to the full display width; together with bottom gravity, it sits
        // along the bottom edge like a sheet.
        params.width = def.getWidth();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        window.setWindowAnimations(R.style.app_menu_bottom_enter_anim);
        if (isEcommerce) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void initView() {
        tvLiveRewardAnotherDialogTbcCoinName = findViewById(R.id.tvLiveRewardAnotherDialogTbcCoinName);
        tvLiveRewardAnotherDialogTbcCoinName.setText(ResUtils.INSTANCE.getString(R.string.live_can_use_coin, GlobalData.getInstance().getCoinName()));
        mAdapter = new HorizontalScrollViewAdapter(mContext, openVHallUsers);

        live_another_coin_input = findViewById(R.id.live_another_coin_input);
        live_another_coin_minus_img = findViewById(R.id.live_another_coin_minus_img);
        live_another_coin_plus_img = findViewById(R.id.live_another_coin_plus_img);
        live_reward_submit = findViewById(R.id.live_reward_submit);
        live_another_coin_ll = findViewById(R.id.live_another_coin_ll);

        live_reward_surplus_coin = findViewById(R.id.live_reward_surplus_coin);

        live_reward_select_another_ll = findViewById(R.id.live_reward_select_another_ll);

        live_reward_select_scrollView = findViewById(R.id.biz_live_reward_select_scrollView);
        // Clicking an item colors that item's name and avatar border and makes its user the
        // recipient; position indexes openVHallUsers, the same list given to the adapter.
        live_reward_select_scrollView.setOnItemClickListener(new TbcHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                RoundImageView live_anchor_face = view.findViewById(R.id.live_anchor_face);
                TextView live_anchor_name = view.findViewById(R.id.live_anchor_name);
                live_anchor_name.setTextColor(mContext.getResources().getColor(R.color.color_FD3259));
                live_anchor_face.setBorderColor(mContext.getResources().getColor(R.color.color_FD3259));

                openVHallUser = openVHallUsers.get(position);

            }
        });

        // Defaults the recipient to the first user, so the list must hold at least one entry or
        // get(0) throws IndexOutOfBoundsException.
        openVHallUser = openVHallUsers.get(0);


        live_reward_select_scrollView.initDatas(mAdapter);

        live_reward_submit.setOnClickListener(this);
        live_another_coin_input.setOnClickListener(this);
        live_another_coin_minus_img.setOnClickListener(this);
        live_another_coin_plus_img.setOnClickListener(this);
        live_another_coin_ll.setOnClickListener(this);

        // Caps the starting amount of 1 at the balance, so with totalCoin 0 the amount starts at
        // 0; otherwise the non-ecommerce layout gets the normal minus drawable.
        if (input_coin_num > totalCoin) {
            input_coin_num = totalCoin;
        } else {
            if (!isEcommerce) {
                live_another_coin_minus_img.setImageResource(R.drawable.dis_reward_another_coin_minus);
            }
        }
        live_reward_surplus_coin.setText("" + totalCoin);

        live_another_coin_input.setText(String.valueOf(input_coin_num));
        live_another_coin_input.setCursorVisible(false);

        // Registered after the initial setText above, so that first value does not pass through
        // the watcher; every later setText on the field does, including those from the click
        // handlers.
        live_another_coin_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtils.isTrimEmpty(s.toString())) {
                    String msgStr = s.toString();
                    // Drops one leading zero so typing after a 0 works: "0" followed by "5" gives
                    // "05", which becomes "5".
                    if (msgStr.startsWith("0") && msgStr.length() > 1) {
                        msgStr = msgStr.substring(1, msgStr.length());
                    }

                    // count skips the callback fired by our own setText below
                    if (count == 0) {
                        // Trace with totalCoin 10: typing "25" sets count to 1, clamps the amount
                        // to 10 and writes "10"; that write re-enters this method, takes the else
                        // branch and sets count back to 0 before the outer call finishes.
                        if (Integer.parseInt(msgStr) > totalCoin) {
                            count++;
                            input_coin_num = totalCoin;
                            live_another_coin_input.setText(String.valueOf(input_coin_num));
                            live_another_coin_input.setSelection(String.valueOf(input_coin_num).length());
                        } else {
                            count++;
                            input_coin_num = Integer.parseInt(msgStr);
                            live_another_coin_input.setText(msgStr);
                            live_another_coin_input.setSelection(String.valueOf(input_coin_num).length());
                        }
                    } else {
                        count = 0;
                    }

                    // Icon swap runs in both the outer and the nested call: the minus icon turns
                    // gray at 0, the plus icon turns gray at the balance, and both are normal
                    // otherwise.
                    if (!isEcommerce) {
                        if (input_coin_num == 0) {
                            live_another_coin_minus_img.setImageResource(R.drawable.dis_reward_another_coin_minus_gray);
                        } else {
                            live_another_coin_minus_img.setImageResource(R.drawable.dis_reward_another_coin_minus);
                        }

                        if (input_coin_num == totalCoin) {
                            live_another_coin_plus_img.setImageResource(R.drawable.dis_reward_another_coin_plus_gray);
                        } else {
                            live_another_coin_plus_img.setImageResource(R.drawable.dis_reward_another_coin_plus);
                        }
                    }
                } else {
                    // Clearing the field turns into an explicit 0, with count raised so that the
                    // nested callback from this setText only resets it.
                    input_coin_num = 0;
                    count++;
                    live_another_coin_input.setText(String.valueOf(input_coin_num));
                    live_another_coin_input.setSelection(String.valueOf(input_coin_num).length());
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the amount row shows the cursor with the caret at the end and opens the keyboard
        // for typing.
        if (id == R.id.live_another_coin_ll) {
            live_another_coin_input.setCursorVisible(true);
            live_another_coin_input.setSelection(String.valueOf(input_coin_num).length());
            CommonUtils.showSoftInput(live_another_coin_input.getContext(), live_another_coin_input);
        } else if (id == R.id.live_another_coin_minus_img) {
            CommonUtils.hideSoftInput(live_another_coin_input.getContext(), live_another_coin_input);
            live_another_coin_input.setCursorVisible(false);
            // Minus stops at 0 here; the setText below then goes through the watcher, which also
            // refreshes both icons.
            --input_coin_num;
            if (input_coin_num < 0) {
                input_coin_num = 0;
            }
            live_another_coin_input.setText(String.valueOf(input_coin_num));
            if (input_coin_num == 0 && !isEcommerce) {
                live_another_coin_minus_img.setImageResource(R.drawable.dis_reward_another_coin_minus_gray);
            }
        } else if (id == R.id.live_another_coin_plus_img) {
            CommonUtils.hideSoftInput(live_another_coin_input.getContext(), live_another_coin_input);
            live_another_coin_input.setCursorVisible(false);
            // Plus has no upper check of its own: with totalCoin 5 and amount 5 it writes "6", and
            // the watcher clamps both the amount and the field back to 5.
            ++input_coin_num;
            live_another_coin_input.setText(String.valueOf(input_coin_num));
            if (input_coin_num >= totalCoin && !isEcommerce) {
                live_another_coin_plus_img.setImageResource(R.drawable.dis_reward_another_coin_plus_gray);
            }
        } else if (id == R.id.live_reward_submit) {
            // Rejects an empty field or a zero amount with a toast and keeps the dialog open.
            if (StringUtils.isTrimEmpty(live_another_coin_input.getText().toString()) || input_coin_num == 0) {
                ToastUtils.showShort(R.string.dis_reward_input_coin_null);
            } else {
                // Reads the amount again from the field text, which the watcher has already
                // limited to the balance.
                input_coin_num = Integer.parseInt(live_another_coin_input.getText().toString());

                // Sender id, corp code and sender name come from the current user info held by
                // GlobalData, and the recipient comes from openVHallUser; the confirm dialog is
                // shown before this one is dismissed.
                new LiveRewardConfirmDialog(mContext, GlobalData.getInstance().getUserInfo().getUserId(), openVHallUser.getUserId(), activityId,
                        input_coin_num, GlobalData.getInstance().getUserInfo().getCorpCode(), GlobalData.getInstance().getUserInfo().getUserName(), openVHallUser.getName(), liveRewardListener).show();
                dismiss();
            }
        }
    }
}
