/*
 * Shows search results for three service type codes, each with its own row layout and binding.
 * Types "0" and "2" split the order time into date and time and show an apply date. Type "1"
 * splits the add time instead. It also shows a project summary, which opens a dialog with the full
 * text when tapped, and a reply. Views are found once per inflated row and kept in a Holder under
 * the view tag. handleStatue then colors a status strip from the status text. The service type is
 * only set in the constructor, so every recycled row matches the layout this adapter inflates.
 */
package net.mirerex.sixs.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.domain.SearchResultInfo;
import net.mirerex.sixs.utils.UIUtils;

public class SearchResultAdapter extends BaseAdapter<SearchResultInfo> {


    /**
     * Chosen at construction and never changed, since both a recycled row's layout and the Holder
     * fields that were filled depend on it.
     */
    private String serviceType;
    /**
     * Assigned only in the constructor; the base setData does not update this reference.
     */
    private List<SearchResultInfo> mInfoList;
    /**
     * Overwritten on each bind of a type "1" row, so click listeners must not read it later.
     */
    private String projects;

    public SearchResultAdapter(Context context, List<SearchResultInfo> infoList, String serviceType) {
        super(context, infoList);
        this.serviceType = serviceType;
        this.mInfoList = infoList;
    }

    @Override
    public void setData(List<SearchResultInfo> dataList) {
        super.setData(dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // With a type code other than "0", "1" or "2", convertView stays null and the setTag call
        // below throws NullPointerException.
        if (convertView == null) {
            holder = new Holder();
            if ("0".equals(serviceType)) {
                convertView = View.inflate(mContetxt, R.layout.item_maintain_search,null);
                holder.mServiceDate = (TextView) convertView.findViewById(R.id.maintain_date);
                holder.mServiceTime = (TextView) convertView.findViewById(R.id.maintain_time);
                holder.mCarNumber = (TextView) convertView.findViewById(R.id.maintain_car_number);
                holder.mUserName = (TextView) convertView.findViewById(R.id.maintain_user_name);
                holder.mPhoneNumber = (TextView) convertView.findViewById(R.id.maintain_phone_number);
                holder.mHandleStatus = (TextView) convertView.findViewById(R.id.status_text);
                holder.mServiceType = (TextView) convertView.findViewById(R.id.current_statue);
                holder.mStatus_color = (TextView) convertView.findViewById(R.id.status_color);
                holder.mApplyDate = (TextView) convertView.findViewById(R.id.apply_date);
            } else if ("1".equals(serviceType)) {
                convertView = View.inflate(mContetxt, R.layout.item_insurance_price_search,null);
                // The type "1" layout has no apply-date view, and its binding branch never touches
                // mApplyDate.
                holder.mHandleStatus = (TextView) convertView.findViewById(R.id.insurance_status_text);
                holder.mServiceType = (TextView) convertView.findViewById(R.id.current_statue);
                holder.mServiceDate = (TextView) convertView.findViewById(R.id.insurance_date);
                holder.mServiceTime = (TextView) convertView.findViewById(R.id.insurance_time);
                holder.mCarNumber = (TextView) convertView.findViewById(R.id.insurance_car_number);
                holder.mUserName = (TextView) convertView.findViewById(R.id.insurance_user_name);
                holder.mPhoneNumber = (TextView) convertView.findViewById(R.id.insurance_phone_number);
                holder.mInsuranceDes = (TextView) convertView.findViewById(R.id.insurance_content);
                holder.mInsuranceReply = (TextView) convertView.findViewById(R.id.insurance_money);
                holder.mStatus_color = (TextView) convertView.findViewById(R.id.status_color);
            } else if ("2".equals(serviceType)) {
                convertView = View.inflate(mContetxt, R.layout.item_driving_search,null);
                holder.mServiceDate = (TextView) convertView.findViewById(R.id.driving_date);
                holder.mServiceTime = (TextView) convertView.findViewById(R.id.driving_time);
                // The car-name view goes into mCarNumber, and binding fills it from getName.
                holder.mCarNumber = (TextView) convertView.findViewById(R.id.driving_car_name);
                holder.mUserName = (TextView) convertView.findViewById(R.id.driving_user_name);
                holder.mPhoneNumber = (TextView) convertView.findViewById(R.id.driving_phone_number);
                holder.mServiceType = (TextView) convertView.findViewById(R.id.driving_current_type);
                holder.mStatus_color = (TextView) convertView.findViewById(R.id.status_color);
                // In this layout current_statue holds the status and driving_current_type the
                // service type. That is the reverse of how types "0" and "1" use current_statue.
                holder.mHandleStatus = (TextView) convertView.findViewById(R.id.current_statue);
                holder.mApplyDate = (TextView) convertView.findViewById(R.id.apply_date);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        SearchResultInfo info = (SearchResultInfo) getItem(position);
        if ("0".equals(serviceType)) {
            // The order time must contain a space: date before the first space, time after it.
            // Without a space, reading split[1] throws.
            String[] split = info.getOrder_time().split(" ");
            holder.mServiceDate.setText(split[0]);
            holder.mServiceTime.setText(split[1]);
            holder.mCarNumber.setText(info.getCarnum());
            holder.mUserName.setText(info.getUsername());
            holder.mPhoneNumber.setText(info.getMobile());
            holder.mHandleStatus.setText(info.getStatus());
            holder.mServiceType.setText(info.getServicetype());
            holder.mApplyDate.setText(info.getAdd_time());
            handleStatue(holder, info);
        } else if ("1".equals(serviceType)) {
            // Type "1" takes its date and time from the add time instead of the order time, under
            // the same space rule.
            String[] split = info.getAdd_time().split(" ");
            holder.mServiceDate.setText(split[0]);
            holder.mServiceTime.setText(split[1]);
            holder.mCarNumber.setText(info.getCarnum());
            holder.mUserName.setText(info.getUsername());
            holder.mPhoneNumber.setText(info.getMobile());
            projects=info.getProjects();
            // 每行点击时显示本行的内容
            final String itemProjects = projects;
            holder.mInsuranceDes.setText(projects);
            // A new listener replaces the previous one on every bind, so a recycled row never
            // opens an old row's text.
            holder.mInsuranceDes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContent(itemProjects);
                }
            });
            holder.mInsuranceReply.setText(info.getContent());
            holder.mHandleStatus.setText(info.getStatus());
            handleStatue(holder, info);
        } else if ("2".equals(serviceType)) {
            String[] split = info.getOrder_time().split(" ");
            holder.mServiceDate.setText(split[0]);
            holder.mServiceTime.setText(split[1]);
            // Type "2" shows getName in the slot other types use for the car number.
            holder.mCarNumber.setText(info.getName());
            holder.mUserName.setText(info.getUsername());
            holder.mPhoneNumber.setText(info.getMobile());
            holder.mHandleStatus.setText(info.getStatus());
            holder.mApplyDate.setText(info.getAdd_time());
            handleStatue(holder, info);
        }

        return convertView;
    }

    /**
     * Builds and shows a dialog around the dialog_remind layout, holding the given text with 30
     * pixels of padding above and below. No buttons are set on the builder.
     */
    protected void showContent(String projects) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContetxt);
        View v=View.inflate(mContetxt, R.layout.dialog_remind,null);
        TextView remindContent = (TextView) v.findViewById(R.id.remind_content);
        remindContent.setText(projects);
        remindContent.setPadding(0,30,0,30);
        builder.setView(v);
        builder.create().show();
    }

    /**
     * One Holder type serves all three layouts. Fields a layout lacks stay null, and that layout's
     * binding branch never uses them.
     */
    private static class Holder {
        TextView mCarNumber,mUserName,mPhoneNumber,mHandleStatus,mServiceType,mServiceTime,mServiceDate,
                mInsuranceDes,mInsuranceReply,mStatus_color,mCarName,mApplyDate;
    }

    /**
     * Maps status text to a strip color. In progress, unhandled, not arrived, arrived and
     * cancelled each get their own color. Any other text, including null, falls back to the reply
     * color.
     */
    private void handleStatue(Holder holder, SearchResultInfo info) {
        if ("处理中".equals(info.getStatus())) {
            holder.mStatus_color.setBackgroundColor(UIUtils.getResource().getColor(R.color.handle));
        } else if ("未处理".equals(info.getStatus())) {
            holder.mStatus_color.setBackgroundColor(UIUtils.getResource().getColor(R.color.unhandle));
        } else if ("未到店".equals(info.getStatus())) {
            holder.mStatus_color.setBackgroundColor(UIUtils.getResource().getColor(R.color.unarrived));
        } else if ("已到店".equals(info.getStatus())) {
            holder.mStatus_color.setBackgroundColor(UIUtils.getResource().getColor(R.color.arrived));
        } else if ("已取消".equals(info.getStatus())) {
            holder.mStatus_color.setBackgroundColor(UIUtils.getResource().getColor(R.color.cancel));
        } else {
            holder.mStatus_color.setBackgroundColor(UIUtils.getResource().getColor(R.color.reply));
        }
    }
}
