/*
 * A drop-down list shown in a PopupWindow. The constructor inflates the layout and fills its
 * ListView from items through PopWindowAdapter. When a row is tapped, the popup passes the
 * position and the row view to the listener and then closes itself. The listener must be set
 * before the first tap.
 */
package net.mirerex.sixs.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.adapter.PopWindowAdapter;

/**
 * 下拉选择框：列出items，点击一项后把位置交给监听并关闭
 */
public class MyPopupWindow extends PopupWindow {

    /**
     * Set through setOnItemClickListener and read only when a row is tapped.
     */
    private PopWindowAdapter.onItemClickListener mListener;

    public MyPopupWindow(Context context, int width, int height, List<String> items) {
        // The inflated layout becomes the content view, so getContentView can find the list
        // immediately; width and height are passed on unchanged.
        super(View.inflate(context, R.layout.activity_pop, null), width, height);
        ListView listView = (ListView) getContentView().findViewById(R.id.lv_list);
        listView.setAdapter(new PopWindowAdapter(context, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header rows are added to this list, so position is the index of the tapped
                // string in items.
                mListener.click(position, view);
                dismiss();
            }
        });
        // Focusable with a background, so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
    }

    public void setOnItemClickListener(PopWindowAdapter.onItemClickListener listener) {
        mListener = listener;
    }
}
