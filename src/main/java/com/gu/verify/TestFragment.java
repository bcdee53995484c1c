/*
 * Runs a real-name check in a full-screen fragment by swapping one page at a time into a single
 * centred container. A consent page leads either to the ID entry page or to an exit page, which
 * offers a way back or quits the process. The entry page checks the name and the 18-character ID
 * number on the device and reads the birth date from the number. Adults get a saved flag and the
 * host activity closes. Minors get a notice page, then a final tips page. Every page is a layout
 * looked up by name, so each layout must exist in the app package.
 */
package com.gu.verify;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.R;

import java.util.Calendar;

public class TestFragment extends Fragment {
    /**
     * The fixed-size card that holds the current page. Every page method clears or fills it, and
     * the container argument they pass along is this same view, since onCreateView hands it to
     * createFirstPageView.
     */
    private FrameLayout rootContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the flag on the host activity's window, so the whole activity goes full screen, not
        // just this fragment.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);    //设置全屏
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The outer layout takes the parent's default size, so the centred card floats inside it.
        final FrameLayout frameLayout = new FrameLayout(getActivity());
        rootContainer = new FrameLayout(getActivity());
        // At density 2.0 this gives 640 by 600 pixels. createExitView changes the width and
        // height, and the goRegistBtn handler sets these same values back.
        FrameLayout.LayoutParams anchorP = new FrameLayout.LayoutParams(
                dpToPx(getActivity(), 320),
                dpToPx(getActivity(), 300)
        );
        anchorP.gravity = Gravity.CENTER;
        rootContainer.setLayoutParams(anchorP);
        rootContainer.setBackgroundColor(Color.TRANSPARENT);
        frameLayout.addView(rootContainer);
        createFirstPageView(getActivity(), rootContainer);
        return frameLayout;
    }

    private void createFirstPageView(final Context context, final ViewGroup container) {
        // The layout id comes from getLayoutId. A missing layout gives id 0, and inflating 0
        // throws.
        View firstView = LayoutInflater.from(context).inflate(getLayoutId(context, "first_verify_layout"), container, false);
        firstView.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent page is removed before the entry page is added, because
                // createVerifyPageView adds without clearing.
                rootContainer.removeAllViews();
                createVerifyPageView(context, container);
            }
        });
        firstView.findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootContainer.removeAllViews();
                createExitView(context, container);
            }
        });
        TextView first_Tv = firstView.findViewById(R.id.firtst_page_text);
        first_Tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The clear here matters when this is called again from the exit page's return button.
        rootContainer.removeAllViews();
        rootContainer.addView(firstView);
    }

    /**
     * The exit page is the only one that resizes the card, to 326dp wide with its height wrapping
     * the content. The caller has already cleared the card.
     */
    private void createExitView(final Context context, final ViewGroup container) {
        View exitView = LayoutInflater.from(context).inflate(getLayoutId(context, "cancel_verify_layout"), container, false);
        FrameLayout.LayoutParams anchorP = new FrameLayout.LayoutParams(
                dpToPx(getActivity(), 326),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        anchorP.gravity = Gravity.CENTER;
        rootContainer.setLayoutParams(anchorP);
        exitView.findViewById(R.id.goRegistBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootContainer.removeAllViews();
                // The size must be restored before the consent page is rebuilt, or that page would
                // keep the exit page's width and wrap-content height.
                FrameLayout.LayoutParams anchorP = new FrameLayout.LayoutParams(
                        dpToPx(getActivity(), 320),
                        dpToPx(getActivity(), 300)
                );
                anchorP.gravity = Gravity.CENTER;
                rootContainer.setLayoutParams(anchorP);
                createFirstPageView(context, container);
            }
        });
        exitView.findViewById(R.id.exit_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the whole process with status 0, not just this activity.
                System.exit(0);
            }
        });
        rootContainer.addView(exitView);
    }
    /**
     * Rounds to the nearest pixel. At density 1.5, 300dp gives 450.5, which truncates to 450. At
     * density 2.0, 320dp gives 640.5, which becomes 640.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Adds to the card without clearing it, so every caller must remove the previous page first.
     */
    private void createVerifyPageView(final Context context, final ViewGroup container) {
        View verifyView = LayoutInflater.from(context).inflate(getLayoutId(context, "second_verify_layout"), container, false);
        rootContainer.addView(verifyView);
        verifyView.findViewById(R.id.tv_unkonw_do).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://static.g.mi.com/game/newAct/anti-addiction/Q&A.html?darkMode=0");
                intent.putExtra("title", "常见问题解答");
                getActivity().startActivity(intent);
            }
        });
        TextView tv_notification = verifyView.findViewById(R.id.tv_notification);
        tv_notification.setText(Html.fromHtml("<p>根据<u>《关于防止未成年人沉迷网络游戏的通知》</u>，游戏用户应使用有效身份证件实名注册，我们承诺将依法保护您的个人信息安全</p>"));
        tv_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://static.g.mi.com/game/newAct/anti-addiction/notice.html?darkMode=0");
                intent.putExtra("title", "防沉迷通知");
                getActivity().startActivity(intent);
            }
        });
        final EditText verifyNameET = verifyView.findViewById(R.id.ed_verfy_name);
        final EditText verifyNumberET = verifyView.findViewById(R.id.ed_verfy_number);
        final View submitBtn= verifyView.findViewById(R.id.submit_btn);
        // The submit rules are stricter than the yellow highlight the text watchers set. The
        // button always accepts a click, and any failed check simply does nothing.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID number must be exactly 18 characters, and the trimmed name must have at
                // least 2. Failing either returns with no message.
                String idNumber = verifyNumberET.getText().toString();
                // 点击注册时判断是否符合实名认证规范
                if (verifyNameET.getText().toString().trim().length() < 2 || idNumber.length() != 18) {
                    return;
                }
                try {
                    // 校验名字合法性
                    String nameStr = verifyNameET.getText().toString().trim();
                    // Removes every character outside the range U+4E00 to U+9FA5 and the two
                    // parentheses. Latin letters, digits and spaces do not count toward the 2 to 5
                    // length.
                    nameStr = nameStr.replaceAll("[^(\\u4e00-\\u9fa5)]", "");
                    int nameLength = nameStr.length();
                    if (nameLength < 2 || nameLength > 5) {
                        return;
                    }
                    // Birth digits sit at zero-based indexes 6 to 13. In a number whose 7th to
                    // 14th characters are 19900515, this gives year 1990, month 5 and day 15.
                    String year = idNumber.substring(6, 10);
                    String month = idNumber.substring(10, 12);
                    String day = idNumber.substring(12, 14);
                    // A non-digit in these slices makes parseInt throw NumberFormatException. The
                    // catch below only prints it, so the page stays unchanged.
                    int m = Integer.parseInt(month);
                    int d = Integer.parseInt(day);
                    // 判断是否成年人
                    boolean isAdult = checkAdult(Integer.parseInt(year), m, d);
                    if (!isAdult) {
                        // container is the card itself, so this clears the entry page before the
                        // minor notice is added.
                        container.removeAllViews();
                        createYoungDialog(context, container);
                    } else {
                        Toast.makeText(getActivity(), "实名认证成功", Toast.LENGTH_SHORT).show();
                        // The flag is written with apply, so the write is queued and finish does
                        // not wait for it.
                        SharedPreferences mSharedPreferences = getActivity().getSharedPreferences("gu_mi_database", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("haveVerify", 1);
                        editor.apply();
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    // Any failure here, such as a parse error, is only logged, and the user sees
                    // no message.
                    e.printStackTrace();
                }
            }

            /**
             * 根据生年月日 判断是否成年
             * @param yearInt 出生年份
             * @param monthInt 出生月份
             * @param dayInt 出生日期
             * @return true代表已满18岁
             */
            private boolean checkAdult(int yearInt, int monthInt, int dayInt) {
                // Both calendars start at the current instant, and set only changes the date
                // fields. With the default lenient Calendar, month 13 rolls into January of the
                // next year and month 00 becomes December of the year before.
                Calendar today = Calendar.getInstance();
                Calendar birthday = Calendar.getInstance();
                // Calendar 的月份从0开始
                birthday.set(yearInt, monthInt - 1, dayInt);
                // 先算年差
                int yearDiff = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                // Results for year gaps: 19 is adult, 17 is not, and exactly 18 falls through to
                // the month and day checks.
                if (yearDiff > 18) {
                    return true;
                } else if (yearDiff < 18) {
                    return false;
                }
                // 年相等，再算月差
                int monthDiff = today.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);

                if (monthDiff > 0) {
                    return true;
                } else if (monthDiff < 0) {
                    return false;
                }
                // 月份相等算日差
                int dayDiff = today.get(Calendar.DAY_OF_MONTH) - birthday.get(Calendar.DAY_OF_MONTH);
                // Turning 18 today counts as adult, because a zero difference returns true. With
                // the year and month the same, today on day 10 against a birthday on day 12 gives
                // -2, so the result is false.
                if (dayDiff < 0) {
                    return false;
                } else {
                    return true;
                }
            }
        });
        // Only the button colour changes: yellow when both fields look complete, grey otherwise.
        // This watcher counts the untrimmed name, so two spaces pass here even though submit
        // rejects them.
        verifyNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() >= 2 && verifyNumberET.getText().toString().length() == 18) {
                    submitBtn.setBackgroundColor(Color.parseColor("#FFDB57"));
                } else {
                    submitBtn.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
        verifyNumberET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the name watcher, so editing either field refreshes the colour.
                if (verifyNameET.getText().length() >= 2 && verifyNumberET.getText().toString().length() == 18) {
                    submitBtn.setBackgroundColor(Color.parseColor("#FFDB57"));
                } else {
                    submitBtn.setBackgroundColor(Color.parseColor("#CCCCCC"));
                }
            }
        });
    }
    /**
     * The caller has already cleared the card, so this only adds. The back button returns to a
     * fresh, empty entry page.
     */
    private void createYoungDialog(final Context context, final ViewGroup container) {
        View young_view = LayoutInflater.from(context).inflate(getLayoutId(context, "young_verify"), container, false);
        rootContainer.addView(young_view);
        TextView noticeTv = young_view.findViewById(R.id.young_tv);
        noticeTv.setText(Html.fromHtml("<p>未成年玩家仅能在<font color='#DD6F4C'>周五、周六、周日和法定节假日的20点至21点进行游戏</font>，" +
                "其他时间我们无法为您提供服务;同时您将受到充值限制，单笔充值不得超过50元，每月累计充值不得超过200元。</p>"));
        young_view.findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeAllViews();
                createVerifyPageView(context, container);
            }
        });
        young_view.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeAllViews();
                // The card is cleared before the final tips page is added.
                createLastYoungDialog(context, container);
            }
        });
    }
    private void createLastYoungDialog(final Context context, ViewGroup container) {
        View last_young_tips_view = LayoutInflater.from(context).inflate(getLayoutId(context, "last_young_layout"), container, false);
        // The card keeps the 320 by 300dp size from the consent page, so the tips text must fit
        // that space.
        rootContainer.addView(last_young_tips_view);
        TextView lastTips = last_young_tips_view.findViewById(R.id.tips_tv);
        lastTips.setText(Html.fromHtml("<p>根据国家规定，未成年用户只能在<font color='#DD6F4C'>周五、周六、周日及法定节假日的20:00-21:00进行游戏</font>，" +
                "其他时间我们无法为您提供服务（节假日另行通知)，请合理安排时间。</p>"));
        // The accept button only opens the notice web page. This page has no button that closes
        // the activity or goes back.
        last_young_tips_view.findViewById(R.id.accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://static.g.mi.com/game/newAct/anti-addiction/notice.html?darkMode=0");
                intent.putExtra("title", "防沉迷通知");
                getActivity().startActivity(intent);
            }
        });
    }
    /**
     * Resolves a layout by name at runtime in the app's own package. getIdentifier returns 0 when
     * the name does not match.
     */
    public static int getLayoutId(Context context, String layoutName){
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }
}
