/*
 * Lists handling records in a two-column row whose content depends on a service type code. The
 * subclass keeps its own reference to the list alongside the base class's list. The constructor
 * and setData update both together, so getInfoList and updateData act on the list actually shown.
 * updateData appends a further batch to that list in place and redraws.
 */
package net.mirerex.sixs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.HandleListInfo;

public class MaintainAdapter extends BaseAdapter<HandleListInfo> {

    /**
     * This is the same object as the base class's list. Appends made through updateData therefore
     * change what getCount and getItem report.
     */
    List<HandleListInfo> mInfoList;
    private String mServiceType;

    public MaintainAdapter(Context contetxt, List<HandleListInfo> infoList,String serviceType) {
        super(contetxt, infoList);
        this.mServiceType = serviceType;
        this.mInfoList = infoList;
    }

    /**
     * Unlike the base setData, this version also replaces the service type, which changes which
     * fields every row shows.
     */
    public void setData(List<HandleListInfo> dataList, String serviceType) {
        super.setData(dataList);
        this.mInfoList = dataList;
        this.mServiceType = serviceType;
    }

    public List<HandleListInfo> getInfoList() {
        return mInfoList;
    }

    /**
     * Appends to the list shown (from the constructor or setData) and redraws; that list must be
     * mutable.
     */
    public void updateData(List<HandleListInfo> newData) {
        mInfoList.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContetxt, R.layout.item_status,null);
            holder.mCarNumber = (TextView) convertView.findViewById(R.id.maintain_status);
            holder.mMaintainType = (TextView) convertView.findViewById(R.id.current_count);
            // This view is made visible on every row this adapter inflates.
            holder.mMaintainType.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        HandleListInfo info = (HandleListInfo) getItem(position);

        // Type "0" shows car number and service type, "1" shows car number and user name, and "2"
        // shows user name and name. Any other code sets no text, so a recycled row keeps its
        // previous content.
        if ("0".equals(mServiceType)) {
            holder.mCarNumber.setText(info.getCarnum());
            holder.mMaintainType.setText(info.getServicetype());
        } else if ("1".equals(mServiceType)) {
            holder.mCarNumber.setText(info.getCarnum());
            holder.mMaintainType.setText(info.getUsername());
        } else if ("2".equals(mServiceType)) {
            holder.mCarNumber.setText(info.getUsername());
            holder.mMaintainType.setText(info.getName());
        }

        return convertView;
    }

    private static class Holder {
        TextView mCarNumber,mMaintainType;
    }
}
