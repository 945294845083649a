/*
 * Generic list adapter base that holds the item list and the context for subclasses, which supply
 * getView. setData swaps the list and redraws, and a null list reports zero rows instead of
 * failing.
 */
package net.mirerex.sixs.adapter;

import android.content.Context;

import java.util.List;

/**
 * Description: 封装的Adapter
 **/
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    private List<T> mInfoList;
    protected Context mContetxt;

    public BaseAdapter(Context context, List<T> infoList) {
        this.mContetxt = context;
        this.mInfoList = infoList;
    }

    public void setData(List<T> dataList) {
        this.mInfoList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInfoList == null ? 0 : mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift whenever items are inserted or removed.
        return position;
    }
}
