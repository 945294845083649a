/*
 * Lists the goods in an order, one row per item, showing an image, name, attributes, quantity and
 * price. Rows cache their views in a Holder kept in the view tag. Each icon is handed to the
 * shared BitmapHelper utility together with the item's image value.
 */
package net.mirerex.sixs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.OrderDetailModel;
import net.mirerex.sixs.utils.BitmapHelper;

public class OrderGoodsListAdapter extends BaseAdapter<OrderDetailModel.GoodsList> {

    public OrderGoodsListAdapter(Context context, List<OrderDetailModel.GoodsList> infoList) {
        super(context, infoList);
    }

    @Override
    public void setData(List<OrderDetailModel.GoodsList> dataList) {
        super.setData(dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContetxt, R.layout.item_order_details,null);

            holder.mGoodsIcon = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.mGoodsName = (TextView) convertView.findViewById(R.id.goods_info);
            holder.mGoodsType = (TextView) convertView.findViewById(R.id.goods_size);
            holder.mGoodsTypeCount = (TextView) convertView.findViewById(R.id.goods_count);
            holder.mTotalPrice = (TextView) convertView.findViewById(R.id.goods_amount);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        OrderDetailModel.GoodsList info = (OrderDetailModel.GoodsList) getItem(position);

        // Runs on every bind, so a recycled row's icon is requested again for this item's image.
        BitmapHelper.getBitmapUtils().display(holder.mGoodsIcon, info.getImage());

        holder.mGoodsName.setText(info.getGoods_name());
        holder.mGoodsType.setText(info.getGoods_attr());
        // The quantity is prefixed with a multiplication sign, so a quantity of 3 is shown as
        // "×3".
        holder.mGoodsTypeCount.setText("×" + info.getGoods_number());
        // The price string is shown exactly as the model returns it, with no formatting.
        holder.mTotalPrice.setText(info.getGoods_price());
        return convertView;
    }

    /**
     * Holds the five row views, found once per inflated row.
     */
    private static class Holder {
        ImageView mGoodsIcon;
        TextView mGoodsName,mGoodsType,mGoodsTypeCount,mTotalPrice;
    }
}
