/*
 * Plays back a device's track for a time range inside a WebView, and lets the page open a bottom
 * popup to pick a new range. onCreate reads the imei and name from the launching Intent, sets the
 * range to today's first and last hour, and loads a bundled HTML asset with the range and imei as
 * query parameters. Page scripts call back through the "java" bridge to open the popup or show
 * toasts. onClick handles the popup's buttons and date fields, with showDateMenu filling a field
 * from a wheel picker dialog. OK reloads the same asset using the shared start, end and currImei
 * fields.
 */
package com.garneno.tng.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.garneno.tng.R;
import com.garneno.tng.utils.DatesUtil;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.view.ButtomPopWindow;
import com.garneno.tng.view.date.JudgeDate;
import com.garneno.tng.view.date.ScreenInfo;
import com.garneno.tng.view.date.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity itself is handed to ButtomPopWindow, so clicks on the popup's buttons and date
 * fields arrive in onClick below.
 */
public class TianMapHistoryActivity extends AppCompatActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private WebView webView;

    private String currImei = "";
    private String gpsname;

    /**
     * start and end are set in onCreate and replaced only when OK is pressed with both popup dates
     * filled.
     */
    private String start;
    private String end;
    /**
     * Only the hour is formatted or parsed here, so callers append minutes and seconds themselves.
     */
    DateFormat dateFormat 	= new SimpleDateFormat("yyyy-MM-dd HH");

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tian_map_history);
        TextView tvTitle = findViewById(R.id.title);
        findViewById(R.id.txtRight).setVisibility(View.GONE);
        View view = findViewById(R.id.back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        final Intent intent = getIntent();
        // If the extra is missing, currImei becomes null, and the title and URL both carry the
        // text "null".
        currImei = intent.getStringExtra("imei");
        gpsname = intent.getStringExtra("gpsname");
        intent.getStringExtra("latlng");


        tvTitle.setText(gpsname + "(" + currImei + ")");

        // Since dateFormat stops at the hour, a begin in hour 00 gives "... 00:00:00" and an end
        // in hour 23 gives "... 23:59:59", covering the whole last hour.
        start = dateFormat.format(DatesUtil.getDayBegin()) + ":00:00";
        end = dateFormat.format(DatesUtil.getDayEnd()) + ":59:59";

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();

        // JavaScript must be on for the page to run and to reach the bridge added below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(true);


        // Spaces in the time range are passed to the page as '$'
        webView.loadUrl("file:///android_asset/td_huifang.html?b=" + start.replace(' ', '$') + "&e=" + end.replace(' ', '$') + "&imei=" + currImei + "&islac=1");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Page scripts can call the public @JavascriptInterface methods showButtomRightPopMenu and
        // toast through the name java.
        webView.addJavascriptInterface(this, "java");


        // tvid also serves as the anchor view whose window the popup is shown in.
        View tvid = findViewById(R.id.tvid);

        tvid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    private final class MyWebViewClient extends WebViewClient {

        // Blocks all navigation away from the loaded page
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView loads nothing for link clicks; reloads in onClick
            // go through loadUrl instead.
            return true;
        }
    }

    /**
     * The popup is created on the first bridge call and reused afterwards; onClick relies on it
     * existing, since its buttons live inside it.
     */
    private ButtomPopWindow buttomPopWindow = null;

    /**
     * The popup is built only once, with a listener that dismisses it when its content loses
     * focus. Every call makes it focusable again and shows it at the bottom of the window.
     */
    @JavascriptInterface
    public void showButtomRightPopMenu() {
        if (buttomPopWindow == null) {
            buttomPopWindow = new ButtomPopWindow(TianMapHistoryActivity.this, this, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttomPopWindow.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        buttomPopWindow.dismiss();
                    }
                }
            });

            buttomPopWindow.setOnDismissListener( new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    buttomPopWindow.dismiss();
                }
            });
        }
        buttomPopWindow.setFocusable(true);
        buttomPopWindow.showAtLocation((View) this.findViewById(R.id.tvid), Gravity.BOTTOM, 0, 0);

        buttomPopWindow.update();
    }

    @JavascriptInterface
    public void toast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCancel:
                buttomPopWindow.dismiss();
                break;
            case R.id.btnOK:
                String[] startAndEnd = buttomPopWindow.getStartAndEndDate();
                // If either date is empty, a toast is shown, the range stays unchanged and the
                // popup stays open.
                if (ExampleUtil.isEmpty(startAndEnd[0])
                        || ExampleUtil.isEmpty(startAndEnd[1])) {
                    ExampleUtil.showToast(getString(R.string.data_error), this);
                } else {
                    start = startAndEnd[0];
                    end = startAndEnd[1];
                    buttomPopWindow.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The URL has the same form as in onCreate, e.g. a start ending "...
                            // 08:00:00" is sent as "...$08:00:00".
                            webView.loadUrl("file:///android_asset/td_huifang.html?b=" + start.replace(' ', '$') + "&e=" + end.replace(' ', '$') + "&imei=" + currImei + "&islac=1");
                        }
                    });
                }

                break;
            case R.id.edtEndDate:
                showDateMenu((EditText) view);
                break;
            case R.id.edtStartDate:
                showDateMenu((EditText) view);
                break;
        }
    }

    WheelMain wheelMain;

    /**
     * The picker starts from the field's current text only if that text passes JudgeDate.isDate
     * for the hour pattern and parses. Otherwise the calendar keeps the current time.
     */
    private void showDateMenu(final EditText edtDate) {

        Calendar calendar = Calendar.getInstance();
        View dateTimePickerView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(dateTimePickerView, true);

        wheelMain.screenheight = screenInfo.getHeight();
        String time = edtDate.getText().toString();


        if (JudgeDate.isDate(time, "yyyy-MM-dd HH")) {
            try {
                calendar.setTime(dateFormat.parse(time));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to the picker unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // For a value parsed from the field the minute is 0, since dateFormat carries no minutes.
        int min = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, min);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_time))
                .setView(dateTimePickerView)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DateFormat.parse reads from the start of the text and ignores what
                        // follows, so any minutes in the picker's text are dropped. If parsing
                        // fails, the field is left unchanged.
                        try {
                            Date curDate = dateFormat.parse(wheelMain.getTime());

                            // End date covers the whole selected hour
                            String reseult=dateFormat.format(curDate) + ":00:00";
                            // The start field gets the top of the hour and the end field gets its
                            // last second, e.g. hour 17 gives "17:00:00" and "17:59:59".
                            if (edtDate.getId()==R.id.edtEndDate){
                                reseult=dateFormat.format(curDate) + ":59:59";
                            }
                            edtDate.setText(reseult);
                        } catch (ParseException e) {
                        }

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void onBack() {
        finish();
    }


    /**
     * Required by CompoundButton.OnCheckedChangeListener; nothing here reacts to check changes.
     */
    public void onCheckedChanged(CompoundButton view, boolean isCheck) {
    }

}
