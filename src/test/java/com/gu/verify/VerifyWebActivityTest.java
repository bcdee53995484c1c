/*
 * Drives the verify activity through its pages with Robolectric: the first page, the exit page,
 * the form, the minor's notice and tips, and the links to WebActivity. The expectations are that
 * an adult identity number shows a success toast, stores haveVerify as 1 and finishes the
 * activity, while broken input keeps the form open. The identity numbers carry the birth date as
 * year, month and day in their 7th to 14th digits, as the format in adultBornOn builds them.
 */
package com.gu.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VerifyWebActivityTest {
    private static final String NOTICE = "https://static.g.mi.com/game/newAct/anti-addiction/notice.html?darkMode=0";
    private static final String ADULT_ID = "110101199001011234";
    private static final String MINOR_ID = "110101201501011234";
    private Activity activity;

    @Before
    public void open() {
        // Also called from adultBornOn, which replaces activity with a fresh one for each birthday
        // it tries.
        activity = Robolectric.buildActivity(VerifyWebActivity.class).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void submit(String name, String number) {
        ((TextView) view(R.id.ed_verfy_name)).setText(name);
        ((TextView) view(R.id.ed_verfy_number)).setText(number);
        click(R.id.submit_btn);
    }

    private void assertWebStarted(String url, String title) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        assertEquals(title, intent.getStringExtra("title"));
    }

    /**
     * Builds an identity number around birthday, accepts the first page and submits; a finishing
     * activity means the number counted as an adult's.
     */
    private boolean adultBornOn(Calendar birthday) {
        open();
        click(R.id.accept_btn);
        submit("张三", String.format(Locale.US, "110101%1$tY%1$tm%1$td1234", birthday));
        return activity.isFinishing();
    }

    @Test
    public void opensTheFirstPageFullScreenAndConsumesBack() {
        assertTrue(view(R.id.firtst_page_text).isShown());
        // The window is expected to carry FLAG_FULLSCREEN.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back must be consumed, returning true, without finishing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // After re-creation there must still be exactly one fragment, not a second one added on
        // top.
        Activity rotated = Robolectric.buildActivity(VerifyWebActivity.class).setup().recreate().get();
        assertEquals(1, rotated.getFragmentManager().getFragments().size());
    }

    @Test
    public void firstPageLeadsToTheExitPageAndTheForm() {
        click(R.id.reject_btn);
        assertNull(view(R.id.firtst_page_text));
        // Turns System.exit into a SecurityException so the exit button can be tested without
        // ending the test JVM; the empty checkPermission lets every other check pass, including
        // resetting the manager in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            click(R.id.exit_game);
            fail("exit_game did not end the process");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        click(R.id.goRegistBtn);
        // Back on the first page, its text's grandparent is expected to be sized 320 by 300.
        ViewGroup.LayoutParams size = ((View) view(R.id.firtst_page_text).getParent().getParent()).getLayoutParams();
        assertEquals(320, size.width);
        assertEquals(300, size.height);
        click(R.id.accept_btn);
        assertNotNull(view(R.id.submit_btn));
    }

    @Test
    public void submitTurnsYellowOnlyWhileBothFieldsAreFilled() {
        click(R.id.accept_btn);
        submit("张三", ADULT_ID);
        // Yellow with a name and an 18-digit number; dropping one digit turns it grey although
        // both fields are still filled, so the colour follows a complete number rather than merely
        // non-empty fields.
        assertEquals(0xFFFFDB57, ((ColorDrawable) view(R.id.submit_btn).getBackground()).getColor());
        ((TextView) view(R.id.ed_verfy_number)).setText(ADULT_ID.substring(1));
        assertEquals(0xFFCCCCCC, ((ColorDrawable) view(R.id.submit_btn).getBackground()).getColor());
    }

    @Test
    public void adultIsVerifiedAndRemembered() {
        click(R.id.accept_btn);
        submit("张三", ADULT_ID);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getSharedPreferences("gu_mi_database", Context.MODE_PRIVATE).getInt("haveVerify", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inputThatBreaksARuleLeavesTheForm() {
        click(R.id.accept_btn);
        // In turn: a one-character name, a 17-digit number, a Latin name, a six-character name,
        // and letters inside the number; none may finish the activity or show a toast.
        String[][] inputs = {{"张", ADULT_ID}, {"张三", ADULT_ID.substring(1)}, {"ab", ADULT_ID},
                {"张三李四王五", ADULT_ID}, {"张三", "1101011990AB011234"}};
        for (String[] input : inputs) {
            submit(input[0], input[1]);
            assertFalse(input[0] + " " + input[1], activity.isFinishing());
            assertNotNull(view(R.id.submit_btn));
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adulthoodStartsOnTheEighteenthBirthday() {
        // Trace: today's date 18 years back counts as adult; one day later is still a minor; a
        // month earlier than that is adult; a month after the first date is a minor.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -18);
        assertTrue(adultBornOn(birthday));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertFalse(adultBornOn(birthday));
        birthday.add(Calendar.MONTH, -1);
        assertTrue(adultBornOn(birthday));
        birthday.add(Calendar.MONTH, 2);
        assertFalse(adultBornOn(birthday));
    }

    @Test
    public void minorSeesTheNoticeThenItsTips() {
        click(R.id.accept_btn);
        submit("张三", MINOR_ID);
        assertTrue(text(R.id.young_tv).startsWith("未成年玩家"));
        // Reject on the minor's page is expected to return to an emptied form.
        click(R.id.reject_btn);
        assertEquals("", text(R.id.ed_verfy_name));
        submit("张三", MINOR_ID);
        // Resubmitting leads through the tips page to the notice in WebActivity, and the verify
        // activity stays open.
        click(R.id.accept_btn);
        assertTrue(text(R.id.tips_tv).startsWith("根据国家规定"));
        click(R.id.accept_btn);
        assertWebStarted(NOTICE, "防沉迷通知");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formLinksOpenTheirPages() {
        click(R.id.accept_btn);
        // Each link opens WebActivity with its own page and title.
        click(R.id.tv_unkonw_do);
        assertWebStarted("https://static.g.mi.com/game/newAct/anti-addiction/Q&A.html?darkMode=0", "常见问题解答");
        assertTrue(text(R.id.tv_notification).contains("《关于防止未成年人沉迷网络游戏的通知》"));
        click(R.id.tv_notification);
        assertWebStarted(NOTICE, "防沉迷通知");
    }

    @Test
    public void webActivityShowsTheTitleAndLoadsTheUrl() {
        // WebActivity takes its title from the "title" extra and loads the "url" extra into the
        // WebView that is its content.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", NOTICE).putExtra("title", "防沉迷通知");
        Activity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("防沉迷通知", web.getTitle().toString());
        WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(NOTICE, shadowOf(webView).getLastLoadedUrl());
    }
}
