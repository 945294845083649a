/*
 * Lists order summaries, showing order number, goods count, order total and order time in each
 * row. Rows are bound from order list entries through a Holder kept in the view tag. The
 * constructor also keeps the context and an order status string in fields of its own.
 */
package net.mirerex.sixs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.OrderProfileInfo;

public class OrderProfileAdapter extends BaseAdapter<OrderProfileInfo.OrderListInfo> {


    private String mOrderStatus;
    /**
     * Holds the same context passed to the base class; inflation uses the base class's field.
     */
    private Context mContext;

    public OrderProfileAdapter(Context context, List<OrderProfileInfo.OrderListInfo> orderlist, String orderStatus) {
        super(context, orderlist);
        this.mContext=context;
        this.mOrderStatus=orderStatus;
    }

    @Override
    public void setData(List<OrderProfileInfo.OrderListInfo> dataList) {
        super.setData(dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContetxt, R.layout.item_order_profile,null);

            holder.mOrderNumber = (TextView) convertView.findViewById(R.id.order_number);
            holder.mGoodsCount = (TextView) convertView.findViewById(R.id.goods_count);
            holder.mTotalMoney = (TextView) convertView.findViewById(R.id.total_count);
            holder.mOrderDate = (TextView) convertView.findViewById(R.id.order_time);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        OrderProfileInfo.OrderListInfo info = (OrderProfileInfo.OrderListInfo) getItem(position);

        holder.mOrderNumber.setText(info.getOrder_sn());
        // goods_amount fills the goods-count view and order_amount fills the total view. Both are
        // shown as the raw strings the model returns.
        holder.mGoodsCount.setText(info.getGoods_amount());
        holder.mTotalMoney.setText(info.getOrder_amount());
        holder.mOrderDate.setText(info.getAdd_time());

        return convertView;

    }

    /**
     * Caches the four text views of an order row, so rebinding a recycled row skips the lookups.
     */
    private static class Holder {
        TextView mOrderNumber,mGoodsCount,mTotalMoney,mOrderDate;
    }
}
