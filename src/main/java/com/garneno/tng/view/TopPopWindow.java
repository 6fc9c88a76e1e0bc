/*
 * Popup menu of four map-type items. Each icon shows its highlighted drawable only when mapType
 * equals that MapType constant's toString; the others show their normal drawables. Taps on the
 * four item rows go through one shared listener to the OnTopItemClick set later. That callback
 * gets the popup's root view and the tapped row.
 */
package com.garneno.tng.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.garneno.tng.R;
import com.garneno.tng.gps.MapType;

/**
 * 右上角地图类型菜单，当前类型高亮
 */
public class TopPopWindow extends PopupWindow {
    private OnTopItemClick onTopItemClick;

    public interface OnTopItemClick {
        void onClick(View root, View topItem);
    }

    public TopPopWindow(Activity context, int width, int height, String mapType) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_top_pop, null), width, height);
        setOutsideTouchable(true);
        // Final so the shared click listener can pass the root on.
        final View root = getContentView();
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until setOnTopItemClick has been called.
                if (onTopItemClick != null)
                    onTopItemClick.onClick(root, v);
            }
        };
        root.findViewById(R.id.ll_popmenu_book).setOnClickListener(itemClick);
        root.findViewById(R.id.ll_popmenu_record).setOnClickListener(itemClick);
        root.findViewById(R.id.ll_popmenu_td).setOnClickListener(itemClick);
        root.findViewById(R.id.ll_popmenu_search).setOnClickListener(itemClick);

        // A null or unmatched mapType leaves all four icons in their normal drawable.
        root.findViewById(R.id.imgGd).setBackgroundResource(MapType.GAODE.toString().equals(mapType)
                ? R.drawable.icon_gdmap : R.drawable.icon_gdma_normal);
        root.findViewById(R.id.imgBd).setBackgroundResource(MapType.BAIDU.toString().equals(mapType)
                ? R.drawable.icon_bdmap : R.drawable.icon_bdmap_normal);
        root.findViewById(R.id.imgTd).setBackgroundResource(MapType.TianDi.toString().equals(mapType)
                ? R.drawable.icon_tdmap : R.drawable.icon_tdmap_normal);
        root.findViewById(R.id.imgGg).setBackgroundResource(MapType.GOOGLE.toString().equals(mapType)
                ? R.drawable.icon_googlemap : R.drawable.icon_googlemap_normal);
    }

    public void setOnTopItemClick(OnTopItemClick onTopItemClick) {
        this.onTopItemClick = onTopItemClick;
    }
}
