/*
 * Adapter for popup list rows. Each row reuses the recycled view or inflates the single-text item
 * layout, then shows the item at that position as its text.
 */
package net.mirerex.sixs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.mirerex.sixs.R;

/**
 * Rows of the drop-down popup: one text per item.
 */
public class PopWindowAdapter extends BaseAdapter<String> {

    /**
     * 条目点击的回调
     */
    public interface onItemClickListener {
        void click(int position, View view);
    }

    public PopWindowAdapter(Context context, List<String> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContetxt, R.layout.myspinner_list_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_text)).setText((String) getItem(position));
        return convertView;
    }
}
