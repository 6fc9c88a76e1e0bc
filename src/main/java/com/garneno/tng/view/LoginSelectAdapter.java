/*
 * Adapter over the caller's list of maps; each row shows the map's "username" value and a delete
 * label. Tapping the label reports the row's position to the listener set by setOnClickMyTextView.
 * The list is read directly, so changes the caller makes to it show after notifyDataSetChanged.
 */
package com.garneno.tng.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garneno.tng.R;

import java.util.List;
import java.util.Map;

/**
 * 已保存登录的下拉列表：用户名和删除
 */
public class LoginSelectAdapter extends BaseAdapter {
    private Context context;
    private List<Map<String, String>> list;
    private onClickMyTextIndex listener;

    public interface onClickMyTextIndex {
        void itemIndex(int index);
    }

    public LoginSelectAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnClickMyTextView(onClickMyTextIndex listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, which is why the delete listener below is attached again on
        // every bind: its captured position must match the row now shown.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_login_select_item, parent, false);
        TextView tvName = convertView.findViewById(R.id.tvName);
        TextView tvDelete = convertView.findViewById(R.id.tvDelete);
        // A map without "username" gives null, which shows as empty text.
        tvName.setText(list.get(position).get("username"));
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a listener is set.
                if (listener != null)
                    listener.itemIndex(position);
            }
        });
        // 删除按钮不能拿走焦点，否则整行点击失效
        tvDelete.setFocusable(false);
        return convertView;
    }
}
