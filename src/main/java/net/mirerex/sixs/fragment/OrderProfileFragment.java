/*
 * One tab of the order screen. newFragment stores the status string in the arguments. At view
 * creation the fragment reads that status back and takes the list the hosting
 * OrderManagementActivity currently holds. It then shows either the no-order layout or a list
 * whose row tap starts the detail screen chosen by status, passing that row's order number as the
 * order_number extra.
 */
package net.mirerex.sixs.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.mirerex.sixs.R;
import net.mirerex.sixs.activity.FinishedOrderDetailActivity;
import net.mirerex.sixs.activity.OrderManagementActivity;
import net.mirerex.sixs.activity.ShippedOrderDetailActivity;
import net.mirerex.sixs.activity.ToPayOrderDetailActivity;
import net.mirerex.sixs.activity.ToShipOrderDetailActivity;
import net.mirerex.sixs.adapter.OrderProfileAdapter;
import net.mirerex.sixs.domain.OrderProfileInfo;

/**
 * One order tab. It shows the list its activity fetched last, or the no-order view when there is
 * none; a tap opens the detail screen of the tab's status.
 */
public class OrderProfileFragment extends Fragment {

    private String mStatus;
    /**
     * The list the activity returns at view creation; row positions index into it both in the
     * adapter and in the click handler.
     */
    private List<OrderProfileInfo.OrderListInfo> mOrderList;

    /**
     * @param status 订单状态："0"待付款 "1"待发货 "2"已发货 "3"已完成
     */
    public static OrderProfileFragment newFragment(String status) {
        OrderProfileFragment fragment = new OrderProfileFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are set only by newFragment; a fragment created any other way has none, and
        // this call fails.
        mStatus = getArguments().getString("status");
        // The host must be OrderManagementActivity; any other host throws ClassCastException here.
        mOrderList = ((OrderManagementActivity) getActivity()).getOrderInfoList();
        if (mOrderList == null || mOrderList.size() == 0) {
            return inflater.inflate(R.layout.fragment_no_order, container, false);
        }
        View view = inflater.inflate(R.layout.fragment_order_profile, container, false);
        ListView listView = (ListView) view.findViewById(R.id.order_profile_list);
        listView.setAdapter(new OrderProfileAdapter(getActivity(), mOrderList, mStatus));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), getDetailActivity());
                intent.putExtra("order_number", mOrderList.get(position).getOrder_sn());
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * 订单状态对应的详情界面
     */
    private Class<?> getDetailActivity() {
        if ("1".equals(mStatus)) {
            return ToShipOrderDetailActivity.class;
        } else if ("2".equals(mStatus)) {
            return ShippedOrderDetailActivity.class;
        } else if ("3".equals(mStatus)) {
            return FinishedOrderDetailActivity.class;
        }
        // Status "0", any unknown value and null all fall through to the to-pay detail screen.
        return ToPayOrderDetailActivity.class;
    }
}
