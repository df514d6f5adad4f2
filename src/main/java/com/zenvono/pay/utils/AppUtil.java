/*
 * Static helpers used across the SDK: date formatting from second timestamps, regex input checks,
 * an age check on 18-character ID numbers, network and clipboard access, text spans, and intents
 * that install APKs or open URLs. Further helpers read a channel string from the APK tail, keep a
 * per-notice display counter, and mask names, ID numbers and phone numbers. The methods are
 * independent of each other. The only shared state is the "notice" preferences file, which
 * shouldShowNotice writes through saveNoticeId.
 */
package com.zenvono.pay.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvono.pay.SdkManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

    private static final String TAG = "AppUtil";

    @SuppressLint("SimpleDateFormat")
    public static String currentTimeString() {
        // Current local time, with three spaces between the date and the time.
        return new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(new Date());
    }

    /**
     * 功能描述：秒级时间戳格式化为 yyyy-MM-dd
     */
    public static String formatSecondsToDate(long longDate) {
        // The input is seconds since the epoch, multiplied by 1000 for Date. Formatting uses the
        // device's default time zone.
        Date date = new Date(1000 * longDate);
        String formatStr = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(date);
    }

    public static String formatSecondsStringToDate(String longDateS) {
        // Throws NumberFormatException when the string is not a whole number; otherwise it behaves
        // like formatSecondsToDate.
        long longDate = Long.parseLong(longDateS);
        Date date = new Date(1000 * longDate);
        String formatStr = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        return sdf.format(date);
    }

    public static String formatSecondsToDateTime(long longDate) {
        Date date = new Date(1000 * longDate);
        String formatStr = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);

        String md = sdf.format(date);
        String formatStr1 = "HH:mm";
        SimpleDateFormat sdf2 = new SimpleDateFormat(formatStr1);
        // Month-day and 24-hour time separated by a newline, for two-line display.
        return md + "\n" + sdf2.format(date);
    }


    /**
     * 时间戳后加指定字符串
     */
    public static String timestampWithSuffix(String keyNum) {
        Date date = new Date();
        String formatStr = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        // Gives 14 digits of local time to the second, followed by the suffix, so two calls in the
        // same second with the same suffix return equal strings.
        return sdf.format(date) + keyNum;
    }

    public static boolean isDigits(String content) {
        // matchesPattern rejects empty input, so an empty string is not counted as digits, even
        // though the * in the pattern would allow it.
        String pattern = "^[0-9]*$";
        return matchesPattern(content, pattern);
    }

    public static boolean isNotEmpty(String content) {
        return !TextUtils.isEmpty(content);
    }

    public static boolean isSixDigitCode(String code) {
        String pattern = "^\\d{6}$";
        return matchesPattern(code, pattern);
    }

    /**
     * The whole string must match, not a substring. Null or empty content and an invalid pattern
     * all give false.
     */
    public static boolean matchesPattern(String content, String pattern) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        boolean match = false;
        try {
            Matcher matcher = Pattern.compile(pattern).matcher(content);
            match = matcher.matches();
        } catch (Exception e) {
        }
        return match;
    }

    public static boolean isValidIdCard(String IDStr) {
        // Input must be non-null. Only 18-character input is checked against the pattern, and any
        // other length is rejected.
        if (IDStr.length() == 18) {
            String p = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$";
            return matchesPattern(IDStr, p);
        }
        return false;
    }

    /**
     * Reads the birth year from characters 6 to 9 and the month-day from characters 10 to 13. It
     * adds 18 to the year and reports adulthood only once now is strictly after that date; year Y
     * with month-day MMdd gives the date (Y+18)MMdd. A date that fails to parse gives false.
     */
    public static boolean isAdult(String IDStr) {
        try {
            int birthYear = Integer.parseInt(IDStr.substring(6, 10));
            LogUtil.e(TAG, "出身年" + birthYear);
            String cDate = String.valueOf(birthYear + 18) + IDStr.substring(10, 14);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date effectiveAge = sdf.parse(cDate);
            LogUtil.e(TAG, "该用户成年的日期：" + effectiveAge.toString());
            Date now = new Date();
            return now.after(effectiveAge);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断网络是否可用 </p> 需要: <br>
     * <p/>
     * android.permission.ACCESS_NETWORK_STATE
     */
    public static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // True if any known network is CONNECTED, not only the active one. A null manager or a
            // null list gives false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        LogUtil.i(TAG, "有可用网络");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断当前是否连着Wi-Fi
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // Looks only at the active network, which must be connected and of Wi-Fi type.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * api11(Android3.0)以上copy到粘贴板
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copyToClipboard(String content, Context context) {
        // From API 11 the content ClipboardManager receives a plain-text clip, and errors on that
        // path are ignored. Older releases use the text ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                cm.setPrimaryClip(ClipData.newPlainText("label", content));
            } catch (Exception e) {
            }
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
        }
    }

    public static SpannableStringBuilder foregroundColorText(String content, int color, int start, int end) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // start and end are character offsets into content. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted later at either edge out of the span; absoluteSizeText below works the same
        // with a pixel size.
        stringBuilder.setSpan(foregroundColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }
    public static SpannableStringBuilder absoluteSizeText(String content, int sizePx, int start, int end) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(sizePx);
        stringBuilder.setSpan(absoluteSizeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder;
    }

    /**
     * 安装apk
     *
     * @param file apk 文件
     */
    public static final boolean installApk(Context ctx, File file) {
        boolean right = false;

        // Returns true once the installer intent is started. It returns false and shows a toast
        // when the path is missing or is a directory.
        if (file.exists() && file.isFile()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            ctx.startActivity(intent);
            right = true;
        } else {
            Toast.makeText(ctx, SdkManager.getStringByName("af_app_not_find"),
                    Toast.LENGTH_SHORT).show();
        }

        return right;
    }

    public static final void openInBrowser(Context context, String url) {
        try {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            openUrlIntent.addCategory(Intent.CATEGORY_DEFAULT);
            openUrlIntent.setData(Uri.parse(url));
            openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openUrlIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, SdkManager.getStringByName("af_app_not_find_browser"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the last 1024 bytes of the installed APK and looks for a string that ends exactly at
     * the end of the file. The string is preceded by a two-byte length, low byte first. Files
     * shorter than 1024 bytes and any error give an empty string.
     */
    public static String readChannelFromApk(Activity act) {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(
                    act.getPackageCodePath(), "r");
            int length = (int) randomAccessFile.length();
            if (length < 1024) {
                return "";
            }
            randomAccessFile.seek(length - 1024);
            byte[] tabBytes = new byte[1024];
            randomAccessFile.read(tabBytes, 0, 1024);
            randomAccessFile.close();
            // 从末尾向前查找长度字段，其值需与到文件尾的距离相符
            for (int offset = 1; offset < 1023; offset++) {
                // index holds the high length byte, and the text spans index+1 to index+count,
                // which reaches byte 1023 exactly when offset equals count+1. For example, a
                // 5-byte string matches at offset 6, with its length at 1017 and 1018 and its text
                // at 1019 to 1023. Two zero bytes at the very end match at offset 1 and give an
                // empty string.
                int index = 1024 - offset;
                int count = tabBytes[index - 1] + tabBytes[index] * 256;
                if (offset == count + 1) {
                    return new String(tabBytes, index + 1, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public static boolean isSdCardMounted() {
        // True only for a read-write mount; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }


    public static String payMessage(String serviceTime) {
        return SdkManager.getStringByName("af_msg_pay") + serviceTime + SdkManager.getStringByName("af_msg_work_time");
    }

    /**
     * 判断当前应用程序处于前台还是后台
     *
     * @param activityName 包名+类名
     **/
    public static boolean isAppOnForeground(Context context, String activityName) {
        LogUtil.e(TAG, "in isAppOnForeground() activityName is " + activityName);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares only the top activity of the most recent task, so activityName must be a fully
        // qualified class name. On newer Android releases getRunningTasks may list only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        if (runningTasks.size() > 0) {
            String runningActivityClassName = runningTasks.get(0).topActivity.getClassName();
            LogUtil.e(TAG, "topActivity is " + runningActivityClassName);
            return activityName.equals(runningActivityClassName);
        }
        return false;
    }

    public static void setDialogWidth(Context context, Dialog dialog){
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixes the width at 287dp converted to pixels for the screen density, and keeps the other
        // attributes.
        lp.width= DensityUtil.dp2px(context, 287.0F);
        dialogWindow.setAttributes(lp);
    }


    /**
     * noticeInfo is expected as "id,key,count", and the stored value holds that id and key with
     * the remaining count. A new or changed id or key stores count-1 and shows the notice. A match
     * whose remaining count is not "0" decrements and shows, and a remaining "0" hides. For
     * example, "7,a,3" shows on three calls (stored 2, 1, 0) and is hidden from the fourth. Input
     * that does not split into three parts is treated as an empty id and key with count 0.
     */
    public static boolean shouldShowNotice(Context context, String noticeInfo) {
        SharedPreferences preferences = context.getSharedPreferences("notice", Context.MODE_PRIVATE);
        String savedNotice = preferences.getString("notice_id", "");
        LogUtil.e(TAG, "get:notice_id:" + savedNotice);
        String[] newParts = noticeInfo.split(",");
        String newId = "";
        String newKey = "";
        String newCount = "0";
        if (newParts.length == 3) {
            newId = newParts[0];
            newKey = newParts[1];
            newCount = newParts[2];
        }

        if (TextUtils.isEmpty(savedNotice)) {
            String value = newId + "," + newKey + "," + (Integer.valueOf(newCount) - 1);
            LogUtil.e(TAG, "put:notice_id:" + value);
            saveNoticeId(context, value);
            return true;
        } else {
            String[] savedParts = savedNotice.split(",");
            String savedId = "";
            String savedKey = "";
            String savedCount = "0";
            if (savedParts.length == 3) {
                savedId = savedParts[0];
                savedKey = savedParts[1];
                savedCount = savedParts[2];
            }

            if (savedId.equals(newId) && newKey.equals(savedKey)) {
                if (savedId.equals(newId) && newKey.equals(savedKey) && !"0".equals(savedCount)) {
                    String value = newId + "," + newKey + "," + (Integer.valueOf(savedCount) - 1);
                    LogUtil.e(TAG, "put2:notice_id:" + value);
                    saveNoticeId(context, value);
                    return true;
                } else {
                    return false;
                }
            } else {
                String value = newId + "," + newKey + "," + (Integer.valueOf(newCount) - 1);
                LogUtil.e(TAG, "put1:notice_id:" + value);
                saveNoticeId(context, value);
                return true;
            }
        }
    }

    public static void saveNoticeId(Context context, String noticeId) {
        SharedPreferences preferences = context.getSharedPreferences("notice", Context.MODE_PRIVATE);
        // commit writes synchronously, so the new count is stored before shouldShowNotice returns.
        preferences.edit().putString("notice_id", noticeId).commit();
    }

    public static String inputCodeMessage() {
        return SdkManager.getStringByName("af_msg_input_code");
    }

    public static boolean isEmptyJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return true;
        }
        // Only an exact "{}" or "[]" counts as empty; whitespace inside or around them does not.
        if (json.equals("{}") || json.equals("[]")) {
            return true;
        }
        return false;
    }

    public static String currentDateString() {
        Date date = new Date();

        // Uses the short date style of the default locale, so the text differs by device locale.
        DateFormat df01 = DateFormat.getDateInstance(DateFormat.SHORT);
        String time01 = df01.format(date);

        LogUtil.e(TAG, "当前的日期：" + time01);
        return time01;
    }

    /**
     * The argument is cast to Activity without a check, so it must be an activity. Null and a
     * finishing activity give false.
     */
    public static boolean isActivityAlive(Context activityRef){
        if( activityRef == null ){
            return false;
        }
        Activity activity = (Activity) activityRef;
        if(activity.isFinishing()){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 真实姓名屏蔽，只显示第一个字符
     *
     * @return 将真实姓名加密处理
     */
    public static String maskName(String name) {
        if (TextUtils.isEmpty(name))
            return "";
        // Keeps the first character and replaces each later character that the pattern matches
        // with an asterisk. Null or empty input gives an empty string.
        return name.charAt(0) + name.substring(1).replaceAll("[^x00-xff]|\\w", "*");
    }

    /**
     * 身份证脱敏规则
     *
     * @return 身份证显示前3位和最后4位，其他显示*
     */
    public static String maskIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard))
            return null;
        // Masks each character that has at least three word characters before it and four after
        // it, so an 18-character number keeps its first 3 and last 4 with 11 asterisks between.
        // Empty input gives null, not an empty string.
        String regex = "(?<=\\w{3})\\w(?=\\w{4})";
        return maskByRegex(idCard, regex);
    }

    private static String maskByRegex(String idCard, String regex) {
        return idCard.replaceAll(regex, "*");
    }

    /**
     * 屏蔽尾号手机号后三位
     */
    public static String maskTailThree(String mobileNo) {
        if (TextUtils.isEmpty(mobileNo))
            return "";
        if (mobileNo.length() <= 3)
            return "";
        // For example, "12345678901" becomes "12345678***". Input of three characters or fewer
        // gives an empty string.
        String substring = mobileNo.substring(0, mobileNo.length() - 3);
        return substring + "***";
    }
}
