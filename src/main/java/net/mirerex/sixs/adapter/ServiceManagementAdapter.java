/*
 * Lists service records, showing a car identifier, a colored status strip, the status text and the
 * handler's name. The service type code given at construction picks the identifier: code "2" shows
 * the car type and every other code the car number. setColor paints the strip from the same status
 * text shown beside it.
 */
package net.mirerex.sixs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.ServiceManagementInfo;
import net.mirerex.sixs.utils.UIUtils;

/**
 * Description: 服务管理适配器
 **/
public class ServiceManagementAdapter extends BaseAdapter<ServiceManagementInfo> {

    /**
     * Fixed at construction; setData replaces only the list, not this code.
     */
    private String mServiceType;

    public ServiceManagementAdapter(Context contetxt, List<ServiceManagementInfo> infoList, String serviceType) {
        super(contetxt, infoList);
        this.mServiceType = serviceType;
    }

    @Override
    public void setData(List<ServiceManagementInfo> dataList) {
        super.setData(dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContetxt, R.layout.item_service_comm,null);
            holder.mCarNumber = (TextView) convertView.findViewById(R.id.car_number);
            holder.mStatusColor = (TextView) convertView.findViewById(R.id.tv_colors);
            holder.mCurrentStatus = (TextView) convertView.findViewById(R.id.current_state);
            holder.mHandleName = (TextView) convertView.findViewById(R.id.handle_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ServiceManagementInfo info = (ServiceManagementInfo) getItem(position);
        // With type "2" a row shows getCarType. With "0", "1" or null, "2".equals fails, so
        // getCarNumber is shown.
        if ("2".equals(mServiceType)){
            holder.mCarNumber.setText(info.getCarType());
        }else {
            holder.mCarNumber.setText(info.getCarNumber());
        }

        setColor(holder.mStatusColor, info.getServiceStatus());

        holder.mCurrentStatus.setText(info.getServiceStatus());
        holder.mHandleName.setText(info.getHandlerName());

        return convertView;
    }

    /**
     * The statuses are distinct strings, so at most one of these checks matches. An unknown or
     * null status sets no color, so a recycled row keeps the previous row's strip color. Unlike
     * handleStatue in the search adapter, there is no fallback color.
     */
    private void setColor(TextView view, String serviceStatus) {
        // 未处理、处理中、未到店、已到店、已回复、已取消
        if ("未处理".equals(serviceStatus)) {
            view.setBackgroundColor(UIUtils.getResource().getColor(R.color.unhandle));
        }
        if ("处理中".equals(serviceStatus)) {
            view.setBackgroundColor(UIUtils.getResource().getColor(R.color.handle));
        }
        if ("未到店".equals(serviceStatus)) {
            view.setBackgroundColor(UIUtils.getResource().getColor(R.color.unarrived));
        }
        if ("已到店".equals(serviceStatus)) {
            view.setBackgroundColor(UIUtils.getResource().getColor(R.color.arrived));
        }
        if ("已取消".equals(serviceStatus)) {
            view.setBackgroundColor(UIUtils.getResource().getColor(R.color.cancel));
        }
        if ("已回复".equals(serviceStatus)) {
            view.setBackgroundColor(UIUtils.getResource().getColor(R.color.reply));
        }
    }

    /**
     * Caches the row's four text views, found once at inflation, for reuse on recycled rows.
     */
    private static class Holder {
        TextView mCarNumber,mStatusColor,mCurrentStatus,mHandleName;
    }
}
