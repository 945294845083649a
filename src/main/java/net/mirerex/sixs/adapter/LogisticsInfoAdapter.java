/*
 * Shows an express tracking timeline, one row per progress entry. Rows keep their child views in a
 * Holder stored in the view tag. Position 0 is styled as the latest step, with a red dot, red text
 * and a hidden top connector. Other rows get a gray dot, black text and a visible connector. Each
 * entry's time string is split on spaces into a date column and a time column.
 */
package net.mirerex.sixs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.ExpressProgressModel;
import net.mirerex.sixs.utils.UIUtils;

/**
 * Description: 物流信息流
 **/
public class LogisticsInfoAdapter extends BaseAdapter<ExpressProgressModel.ExpressInfoList> {


    public LogisticsInfoAdapter(Context context, List<ExpressProgressModel.ExpressInfoList> infoList) {
        super(context, infoList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            holder = new Holder();

            convertView = View.inflate(mContetxt, R.layout.item_logistics_info,null);

            holder.mExpresContent = (TextView) convertView.findViewById(R.id.tv_express_content);

            holder.mExpressDate = (TextView) convertView.findViewById(R.id.tv_express_date);

            holder.mExpressTime = (TextView) convertView.findViewById(R.id.tv_express_time);

            holder.topLine = convertView.findViewById(R.id.top_line);

            holder.ivRound = (ImageView)convertView.findViewById(R.id.iv_round);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Both branches set every styled property, so a recycled row that was once the top row is
        // fully reset when reused lower down.
        if (position == 0) {

            holder.topLine.setVisibility(View.INVISIBLE);
            holder.ivRound.setImageResource(R.drawable.red_circle);

            holder.mExpresContent.setTextColor(UIUtils.getResource().getColor(R.color.red));
            holder.mExpressDate.setTextColor(UIUtils.getResource().getColor(R.color.red));
            holder.mExpressTime.setTextColor(UIUtils.getResource().getColor(R.color.red));

        }  else {
            holder.topLine.setVisibility(View.VISIBLE);
            holder.ivRound.setImageResource(R.drawable.gray_circle);

            holder.mExpresContent.setTextColor(UIUtils.getResource().getColor(R.color.black));
            holder.mExpressDate.setTextColor(UIUtils.getResource().getColor(R.color.black));
            holder.mExpressTime.setTextColor(UIUtils.getResource().getColor(R.color.black));
        }

        ExpressProgressModel.ExpressInfoList info = (ExpressProgressModel.ExpressInfoList) getItem(position);
        holder.mExpresContent.setText(info.getContent());
        // The time must contain a space. The text before the first space fills the date column and
        // the next piece fills the time column. Without a space, reading strs[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] strs = info.getTime().split(" ");

        holder.mExpressDate.setText(strs[0]);
        holder.mExpressTime.setText(strs[1]);

        return convertView;
    }

    /**
     * Caches the row's views, found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private static class Holder {
        TextView mExpresContent, mExpressDate, mExpressTime;
        View topLine;
        ImageView ivRound;
    }
}
