/*
 * Provides helpers for map markers and time labels: heading text, relative-age text, marker
 * drawable choice, installed-app checks and rendering a View to a Bitmap. Most methods read
 * resources through a static application Context. getInstance must therefore run before
 * getDirectionIcon, diffStr, isAvilible or getIconResourceId. Dates on both sides use the
 * "yyyy-MM-dd HH:mm:ss" pattern.
 */
package com.garneno.tng.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import com.garneno.tng.R;
import com.garneno.tng.imple.UserImple;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MapIconUtil {
    private static MapIconUtil mapIconUtil = null;
    private static Context mContext = null;

    /**
     * The instance is created once, but every call replaces the stored context. The application
     * context is kept rather than the one passed in, so an Activity is never retained.
     */
    public static MapIconUtil getInstance(Context context) {
        if (mapIconUtil == null)
            mapIconUtil = new MapIconUtil();
        mContext = context.getApplicationContext();
        return mapIconUtil;
    }

    public int getResourceID() {
        return 0;
    }

    /**
     * Speed counts only when mUpStatus equals "True", so a negative speed returns the placeholder
     * only for that status, and an empty direction always returns it. A direction that is not
     * numeric throws NumberFormatException. The array must hold at least 20 entries.
     */
    public String getDirectionIcon(float mSpeed, String mDirection, String mUpStatus) {
        float speed = 0;
        if (mUpStatus.equals("True")) {
            speed = mSpeed;
        }

        if (speed < 0 || "".equals(mDirection)) {
            return "......";
        }
        String[] arr = mContext.getResources().getStringArray(R.array.hangxiang);
        int[] s = new int[]{5, 10, 10, 30, 60, 85, 80, 100, 120, 150, 175, 170, 190, 210, 240, 265, 260, 280, 300,
                330};
        int[] e = new int[]{355, 350, 30, 60, 80, 95, 100, 120, 150, 170, 185, 190, 210, 240, 260, 275, 280, 300,
                330, 350};
        // Ranges overlap and the first match wins. For example, "95" fails indexes 2 to 4 and
        // matches index 5 (85–95). "82" misses index 5 and matches index 6 (80–100). If nothing
        // matches, the raw direction string is returned.
        for (int i = 0; i < s.length; i++) {

            // The first two ranges wrap past north. Index 0 matches a direction of 355 or more, or
            // 5 or less, and index 1 matches 350 or more, or 10 or less.
            if (i == 0 || i == 1) {

                if (e[i] <= Float.parseFloat(mDirection) || Float.parseFloat(mDirection) <= s[i]) {
                    return arr[i];
                }
            } else {
                if (s[i] <= Float.parseFloat(mDirection) && Float.parseFloat(mDirection) <= e[i])
                    return arr[i];
            }
        }
        return mDirection;
    }

    /**
     * Gives the age of datetime relative to now, using entries of the time_remk array as unit
     * labels. A datetime later than now makes every unit less than 1 and returns "". A parse
     * failure is logged and also returns "".
     */
    public String diffStr(String datetime, String now) {
        if (ExampleUtil.isEmpty(datetime) || datetime.equals("0-0-0 0:0:0"))
            return "";
        try {
            double nowd = toDate(now).getTime();
            double datetimed = toDate(datetime).getTime();
            double diff = nowd - datetimed;
            // A month is counted as 30 days. The 30L is needed because 2,592,000,000 ms overflows
            // int, while the week constant of 604,800,000 still fits.
            double month = diff / (30L * 24 * 60 * 60 * 1000);

            double week = diff / (7 * 24 * 60 * 60 * 1000);
            double day = diff / (24 * 60 * 60 * 1000);
            double hour = diff / (60 * 60 * 1000);
            double minite = diff / (60 * 1000);

            String[] arry = mContext.getResources().getStringArray(R.array.time_remk);

            if (month >= 1) {
                return ">" + (int) Math.floor(month) + arry[1];
            } else if (week >= 1) {
                return ">" + (int) Math.floor(week) + arry[0];
            } else if (day >= 1) {
                // Whole days plus leftover hours. For example, a difference of 26 hours gives "1",
                // the day label, "2", then the hour label.
                return (int) Math.floor(day) + arry[2] + (int) Math.floor(hour) % 24 + arry[3];
            } else if (hour >= 1) {
                return (int) Math.floor(hour) + arry[3] + (int) Math.floor(minite) % 60 + arry[4];
            } else if (minite >= 1) {
                return (int) Math.floor(minite) + arry[4];
            } else {
                return "";
            }
        } catch (Exception e) {
            Logger.e("MapIconUtil.diffStr", e.toString());
        }
        return "";
    }

    public Date toDate(String dateString) throws ParseException {
        // A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
        // Parsing uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(dateString);
    }

    public String dateToStr(Date date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 通过检查包名是否有安装而判断是否安装指定的App
     *
     * @param packageName 需要查询是否安装的包名
     * @return true：已安装  false：未安装
     */
    public boolean isAvilible(String packageName) {
        //获取 PackageManager
        final PackageManager packageManager = mContext.getPackageManager();

        //获取所有已经安装的包包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        //用于存储所有已安装的包包名
        List<String> packageNames = new ArrayList<>();
        //从packageInfos中取出 包包名  并分别存入packageNames
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        //判断是否安装指定的App
        return packageNames.contains(packageName);
    }

    /**
     * 按用户设置的图标类型获取设备图标
     */
    public int getIconResourceId(float Velocity, String strDirect, String strlastTime) {
        // Reads the user's icon type again on each call, so a change in that setting takes effect
        // immediately.
        return getIconResourceId(Velocity, strDirect, UserImple.getInstance(mContext).getIconType(), strlastTime);
    }

    //计算时间差
    public int getIconResourceId(float Velocity, String strDirect, int iMapIcon, String strlastTime) {
        // This default is returned for any icon type other than 22, 24, 26, 27 or 28.
        int resouceID = R.drawable.offline_270;
        // For type 22, a velocity of -1 or a last time 30 or more minutes away (either direction,
        // because of abs) gives offline_0. An unparsable time skips the staleness check. Otherwise
        // the heading picks one of four 90° sectors: for example, 100 gives online_90 and 320
        // gives online_0. An empty direction counts as 0.
        if (iMapIcon == 22) {
            float jd = 0;
            if (!ExampleUtil.isEmpty(strDirect))
                jd = Float.parseFloat(strDirect);

            if (Velocity == -1) {
                return R.drawable.offline_0;
            } else {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date beginTime = null;
                try {
                    beginTime = sdf.parse(strlastTime);
                    Date endTime = new Date();
                    // Divides the dateDiff result by 1000 and then by 60, treating it as
                    // milliseconds and getting minutes.
                    long diff = Math.abs(DatesUtil.dateDiff(beginTime, endTime) / 1000 / 60);
                    if (diff >= 30)
                        return R.drawable.offline_0;

                } catch (ParseException e) {
                }
                if (jd <= 45 || jd > 315) {

                    resouceID = R.drawable.online_0;
                } else if (jd > 45 && jd <= 135) {

                    resouceID = R.drawable.online_90;
                } else if (jd > 135 && jd <= 225) {

                    resouceID = R.drawable.online_180;
                } else if (jd > 225 && jd <= 315) {

                    resouceID = R.drawable.online_270;
                }

            }
        } else if (iMapIcon == 24 || iMapIcon == 26 || iMapIcon == 27 || iMapIcon == 28) {
            // Types 24 to 28 look up drawables by name, for example gray_24 or green_24. Offline
            // or stale devices keep the gray icon, and all others get green. Heading is ignored.
            // getIdentifier returns 0 for a missing name. On an exception a toast is shown and the
            // last assigned id is returned.
            try {
                resouceID = mContext.getResources().getIdentifier("gray_" + iMapIcon, "drawable",
                        mContext.getPackageName());

                if (Velocity == -1) {
                    return resouceID;
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date beginTime = null;
                    try {
                        beginTime = sdf.parse(strlastTime);
                        Date endTime = new Date();
                        long diff = Math.abs(DatesUtil.dateDiff(beginTime, endTime) / 1000 / 60);
                        if (diff >= 30)
                            return resouceID;

                    } catch (ParseException e) {
                    }

                }
                resouceID = mContext.getResources().getIdentifier("green_" + iMapIcon, "drawable",
                        mContext.getPackageName());
            } catch (Exception e) {
                ExampleUtil.showToast("getIconResourceId:" + mContext.getString(R.string.data_error), mContext);
            }
        }

        return resouceID;
    }

    /**
     * Measuring with UNSPECIFIED lets the view take the size it wants, and laying out at the
     * origin then lets it be drawn without being attached. The cache is copied with createBitmap
     * before destroyDrawingCache releases it.
     */
    public Bitmap getViewBitmap(View view) {
        //缓存布局构造图片
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        return bitmap;
    }
}
