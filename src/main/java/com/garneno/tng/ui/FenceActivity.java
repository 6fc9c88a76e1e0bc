/*
 * Lists the safety fences of one device, whose IMEI, name and position come from the launching
 * intent. It loads the first page of up to ten fences into list through a Handler. If there are
 * none, it opens the fence editor at once to create one. Tapping a row edits that fence, a long
 * press confirms and deletes it, and the right-hand button adds a new one. The editor is chosen by
 * the user's map type, and a result code of 1 from it reloads the list.
 */
package com.garneno.tng.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garneno.tng.R;
import com.garneno.tng.entity.DeviceSafe;
import com.garneno.tng.gps.MapType;
import com.garneno.tng.imple.CallbackReslut;
import com.garneno.tng.imple.DeviceSafeImple;
import com.garneno.tng.imple.UserImple;
import com.garneno.tng.utils.ExampleUtil;
import com.garneno.tng.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FenceActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView listView;
    DeviceSafeImple deviceSafeImple;
    private String gpsname = "";
    private String latlng = "";
    private String imei = "";
    /**
     * Replaced as a whole by each load result. The adapter and click listeners read this field
     * when called, so they always see the latest list.
     */
    List<DeviceSafe> list = new ArrayList<>();
    private UserImple userImple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        View back = findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView txtRight = findViewById(R.id.txtRight);
        txtRight.setBackgroundResource(R.drawable.selector_add);
        txtRight.setOnClickListener(this);
        listView = findViewById(R.id.listview);
        Intent intent = getIntent();
        // Any of these extras may be missing, in which case the field is null.
        gpsname = intent.getStringExtra("gpsname");
        latlng = intent.getStringExtra("latlng");
        imei = intent.getStringExtra("imei");
        userImple = UserImple.getInstance(this);
        initDatas();
    }

    private void initDatas() {
        deviceSafeImple = DeviceSafeImple.getInstance(this);
        // Requests only page 1 with page size 10, so a device with more fences shows at most ten
        // of them.
        String wh = "pageindex=1&pagesize=10&imei=" + imei;
        deviceSafeImple.loadSafes(wh, handler);
    }

    /**
     * Runs after each non-empty load. It creates a fresh adapter and reattaches the click
     * listeners, so a reload after a delete or an edit redraws everything.
     */
    private void updateUI() {
        MySafeAdapter safeAdapter = new MySafeAdapter();
        listView.setAdapter(safeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps straight to list because getItemId returns the position and
                // the list has no headers.
                DeviceSafe deviceSafe = list.get(position);
                Intent intent = null;
                if (userImple.getMapType().equals(MapType.GAODE.toString()) || userImple.getMapType().equals(MapType.GOOGLE.toString())
                        || userImple.getMapType().equals(MapType.TianDi.toString())) {
                    intent = new Intent(FenceActivity.this, GdFenceActivity.class);
                } else {
                    intent = new Intent(FenceActivity.this, FenceMapActivity.class);
                }

                intent.putExtra("gpsname", gpsname);
                // When paths holds a ';', the whole paths string is sent as latlng. Otherwise the
                // fence's single latlng is sent.
                if (deviceSafe.getPaths() != null && deviceSafe.getPaths().indexOf(";") != -1) {
                    intent.putExtra("latlng", deviceSafe.getPaths());
                } else {
                    intent.putExtra("latlng", deviceSafe.getLatlng());
                }

                intent.putExtra("imei", imei);
                intent.putExtra("model", deviceSafe.getTypeID());
                intent.putExtra("safename", deviceSafe.getSafeName());
                intent.putExtra("id", "" + deviceSafe.getId());
                intent.putExtra("region", "" + deviceSafe.getRegion());
                // Request code 1 is what onActivityResult checks before reloading.
                startActivityForResult(intent, 1);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(FenceActivity.this);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by fence ID and device IMEI. The list only reloads when the JSON
                        // reply has success set to true. Any other reply, or a parse error, just
                        // logs and leaves the rows as they are.
                        deviceSafeImple.deletedSafe(list.get(position).getId(), imei, new CallbackReslut() {
                            @Override
                            public void onCallResultStr(String result) {
                                Logger.d("删除数据返回：", result);
                                try {
                                    JSONObject jsonResult = new JSONObject(result);
                                    if (jsonResult.has("success") && jsonResult.getBoolean("success")) {
                                        ExampleUtil.showToast(getString(R.string.delete_success), FenceActivity.this);
                                        initDatas();
                                    }

                                } catch (Exception e) {
                                    Logger.e("删除围栏异常", e.toString());
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FenceActivity.this.dialog != null) {
                            FenceActivity.this.dialog.dismiss();

                        }
                    }
                });
                // The dialog is kept in a field so the cancel button can dismiss it.
                dialog = builder.create();
                dialog.setTitle(getString(R.string.history_tip));
                dialog.setMessage(getString(R.string.conf_deleted));
                dialog.show();

                return true;
            }

        });

    }

    /**
     * what 1 carries the loaded list, what 0 means no data, and any other value is shown as a data
     * error.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    list = (List<DeviceSafe>) msg.obj;
                    if (list.size() > 0) {
                        updateUI();
                    } else {
                        // An empty result skips the list and opens the editor to create the first
                        // fence. The old adapter, if any, is kept.
                        onToFenceMap();
                    }
                    break;
                case 0:
                    ExampleUtil.showToast(getString(R.string.not_data), FenceActivity.this);
                    break;
                default:
                    ExampleUtil.showToast(getString(R.string.data_error), FenceActivity.this);
            }
        }
    };

    /**
     * Uses the view-holder pattern. A recycled row reuses its tagged holder, and only new rows are
     * inflated and looked up.
     */
    class MySafeAdapter extends BaseAdapter {

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            MyHolder holder = null;
            if (view != null) {
                holder = (MyHolder) view.getTag();
            } else {
                holder = new MyHolder();
                view = LayoutInflater.from(FenceActivity.this).inflate(R.layout.layout_fence_item, null);
                holder.icon = view.findViewById(R.id.icon_car);
                holder.tvName = view.findViewById(R.id.txtName);
                holder.tvRed = view.findViewById(R.id.txtStatus);
                holder.tvRemk = view.findViewById(R.id.remk);
                view.setTag(holder);
            }
            holder.icon.setBackgroundResource(R.drawable.listitem_type_strange_street);
            DeviceSafe deviceSafe = list.get(position);
            holder.tvName.setText(deviceSafe.getSafeName());
            // The radius shows as the region number followed by the mm string, e.g. 200 becomes
            // "200<mm>".
            holder.tvRed.setText(deviceSafe.getRegion() + getString(R.string.mm));
            // TypeID 1 is labelled with the intofence string. Every other TypeID gets the outfence
            // string.
            if (deviceSafe.getTypeID() == 1) {
                holder.tvRemk.setText(deviceSafe.getLatlng() + "," + getString(R.string.intofence));
            } else {
                holder.tvRemk.setText(deviceSafe.getLatlng() + "," + getString(R.string.outfence));
            }
            return view;
        }

        class MyHolder {
            ImageView icon;
            TextView tvName, tvRed, tvRemk;
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back:
                finish();
                break;
            case R.id.txtRight:
                onToFenceMap();
                break;
        }
    }

    /**
     * Opens the editor to create a fence. GAODE, GOOGLE and TianDi map types use GdFenceActivity,
     * and any other type uses FenceMapActivity. No fence ID is passed, and the device's own
     * position is the starting point.
     */
    private void onToFenceMap() {

        Intent intent = null;
        if (userImple.getMapType().equals(MapType.GAODE.toString()) || userImple.getMapType().equals(MapType.GOOGLE.toString())
                || userImple.getMapType().equals(MapType.TianDi.toString())) {
            intent = new Intent(FenceActivity.this, GdFenceActivity.class);
        } else {
            intent = new Intent(FenceActivity.this, FenceMapActivity.class);
        }


        intent.putExtra("gpsname", gpsname);
        intent.putExtra("latlng", latlng);
        intent.putExtra("imei", imei);
        // Default radius of "200" for a new fence.
        intent.putExtra("region", "200");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the editor finishes with result code 1. Backing out leaves the list
        // unchanged.
        if (requestCode == 1 && resultCode == 1) {
            initDatas();
        }
    }

    AlertDialog dialog = null;
}
