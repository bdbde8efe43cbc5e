/*
 * Robolectric tests for LiveRewardDialog: choosing a lecturer and an amount, confirming, and the
 * balance rules. The listener writes each reward as one comma-joined line, so a test compares the
 * whole reward with one string. open builds the dialog for the three lecturers with activity id
 * act1 and a given balance, then shows it. After each click the main looper is idled, and the
 * newest dialog, such as the confirm or the custom-amount dialog, is read from ShadowDialog.
 */
package com.easefun.polyv.livecommon.ui.widget.rewardView;

import static com.galmetra.testing.TestSupport.idle;
import static com.galmetra.testing.TestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easefun.polyv.livecommon.R;
import com.easefun.polyv.livecommon.module.model.bean.OpenVHallUser;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.galmetra.lib.base.bean.UserInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveRewardDialogTest {
    private Activity activity;
    private final List<String> rewards = new ArrayList<>();
    /**
     * The field order is from, to, activity id, amount, corp, sender name, receiver name.
     */
    private final ILiveRewardListener listener = (from, to, activityId, amount, corp, fromName, toName) ->
            rewards.add(String.join(",", from, to, activityId, String.valueOf(amount), corp, fromName, toName));
    private final List<OpenVHallUser> users = Arrays.asList(new OpenVHallUser("t1", "讲师一", null), new OpenVHallUser("t2", "讲师二", null),
            new OpenVHallUser("t3", "讲师三", null));

    @Before
    public void signIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalData.getInstance().setUserInfo(new UserInfoBean("u1", "张三", null, null, "corp", null));
        AppBaseInfoBean settings = new AppBaseInfoBean();
        // The coin name is what the shortage toast uses.
        settings.setCoinName("赞币");
        GlobalData.getInstance().setAppBaseInfo(settings);
    }

    private LiveRewardDialog open(boolean ecommerce, int balance) {
        LiveRewardDialog dialog = new LiveRewardDialog(activity, ecommerce, users, "act1", balance);
        dialog.setILiveRewardListener(listener);
        dialog.show();
        idle();
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void presetToPickedUserIsConfirmedToTheListener() {
        LiveRewardDialog dialog = open(false, 20);
        // The picker's first child holds one view per lecturer in list order.
        ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.biz_live_reward_select_scrollView)).getChildAt(0);
        row.getChildAt(0).performClick();
        row.getChildAt(2).performClick();
        int chosen = activity.getResources().getColor(R.color.color_FD3259);
        for (int i = 0; i < 3; i++) {
            // After picking the first and then the third lecturer, only the third keeps the chosen
            // colour.
            assertEquals(i == 2, ((TextView) row.getChildAt(i).findViewById(R.id.live_anchor_name)).getCurrentTextColor() == chosen);
        }
        click(dialog, R.id.live_reward_select_five);
        click(dialog, R.id.live_reward_submit);
        // Submitting closes the picker dialog and opens a confirm dialog showing the amount.
        assertFalse(dialog.isShowing());
        Dialog confirm = latest();
        assertEquals("5", ((TextView) confirm.findViewById(R.id.live_red_packet_confirm_coin_num)).getText().toString());
        click(confirm, R.id.live_reward_confirm);
        // Confirming sends one reward, from u1 to t3 with amount 5.
        assertEquals(Arrays.asList("u1,t3,act1,5,corp,张三,讲师三"), rewards);
        assertFalse(confirm.isShowing());

        // A fresh dialog submitted and then cancelled in the confirm dialog sends no reward, so
        // the list still holds one entry.
        click(open(false, 20), R.id.live_reward_submit);
        click(latest(), R.id.live_reward_confirm_cancel);
        assertFalse(latest().isShowing());
        assertEquals(1, rewards.size());
    }

    @Test
    public void ecommerceHasNoPickerAndRewardsTheFirstUser() {
        LiveRewardDialog dialog = open(true, 20);
        // E-commerce mode has no picker and rewards the first lecturer, t1.
        assertNull(dialog.findViewById(R.id.biz_live_reward_select_scrollView));
        click(dialog, R.id.live_reward_select_two);
        click(dialog, R.id.live_reward_submit);
        click(latest(), R.id.live_reward_confirm);
        assertEquals(Arrays.asList("u1,t1,act1,2,corp,张三,讲师一"), rewards);
    }

    @Test
    public void presetAboveTheBalanceToastsGreysAndBlocksSubmit() {
        LiveRewardDialog dialog = open(false, 10);
        // With balance 10, the 12 preset toasts the shortage, greys the submit button, and submit
        // then opens nothing new.
        click(dialog, R.id.live_reward_select_twelve);
        assertEquals("赞币不足，请先获取赞币", latestToast());
        assertEquals(R.drawable.dis_work_red_packet_reward_btn_gray_item_bg,
                shadowOf(dialog.findViewById(R.id.live_reward_submit).getBackground()).getCreatedFromResId());
        click(dialog, R.id.live_reward_submit);
        assertSame(dialog, latest());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anotherAmountStaysWithinTheBalance() {
        click(open(false, 20), R.id.live_reward_select_another);
        Dialog another = latest();
        assertTrue(another instanceof LiveRewardAnotherDialog);
        EditText input = another.findViewById(R.id.live_another_coin_input);
        // One press of plus shows 2.
        click(another, R.id.live_another_coin_plus_img);
        assertEquals("2", input.getText().toString());
        click(another, R.id.live_another_coin_minus_img);
        // The amount stops at 0, so three minus presses from 2 give 2, 1, 0, then 0 again.
        click(another, R.id.live_another_coin_minus_img);
        click(another, R.id.live_another_coin_minus_img);
        assertEquals("0", input.getText().toString());
        // Submitting 0 shows the empty-amount toast.
        click(another, R.id.live_reward_submit);
        assertEquals(activity.getString(R.string.dis_reward_input_coin_null), latestToast());
        // Typing 35 with balance 20 is clamped to 20 straight away.
        input.setText("35");
        assertEquals("20", input.getText().toString());
        input.setText("7");
        // A valid amount closes the custom-amount dialog and opens the confirm dialog with 7.
        click(another, R.id.live_reward_submit);
        Dialog confirm = latest();
        assertEquals("7", ((TextView) confirm.findViewById(R.id.live_red_packet_confirm_coin_num)).getText().toString());
        assertFalse(another.isShowing());

        // With balance 0, the custom-amount dialog is refused with the shortage toast.
        click(open(false, 0), R.id.live_reward_select_another);
        assertEquals("赞币不足，请先获取赞币", latestToast());
        assertFalse(latest() instanceof LiveRewardAnotherDialog);
    }

    @Test
    public void dismissingAnotherReopensAFreshOne() {
        LiveRewardDialog dialog = open(false, 20);
        // Dismissing before one exists is harmless and leaves none.
        dialog.dismissLiveRewardAnotherDialog();
        assertNull(dialog.getLiveRewardAnotherDialog());
        click(dialog, R.id.live_reward_select_another);
        LiveRewardAnotherDialog first = dialog.getLiveRewardAnotherDialog();
        // After a dismiss the getter returns a new, showing instance, never the dismissed one.
        dialog.dismissLiveRewardAnotherDialog();
        idle();
        assertFalse(first.isShowing());
        assertNotSame(first, dialog.getLiveRewardAnotherDialog());
        assertTrue(dialog.getLiveRewardAnotherDialog().isShowing());
    }
}
