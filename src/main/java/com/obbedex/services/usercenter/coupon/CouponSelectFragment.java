package com.obbedex.services.usercenter.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.CouponOrderResponse;
import com.obbedex.services.external.hex.GiftCardPayUtil;
import com.obbedex.services.external.hex.MumuApiClient;
import com.obbedex.services.external.hex.CouponChoiceResponse;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the coupons usable for an order, or none. The pick goes back to the
 * target fragment as onActivityResult(2, RESULT_OK, "select_coupon" = the coupon); "none" is a
 * coupon without id.
 */
public class CouponSelectFragment extends BaseFragment implements FragmentBackHandler {
    private static final String ARG_ORDER_PRICE = "order_price";
    private static final String ARG_CURRENT = "current_coupon";

    private final List<CouponOrderResponse.CouponOrderInfo> coupons = new ArrayList<>();
    private CouponAdapter adapter;
    private String currentId;

    public static Fragment newInstance(int orderPrice, CouponOrderResponse.CouponOrderInfo current) {
        CouponSelectFragment fragment = new CouponSelectFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ORDER_PRICE, orderPrice);
        args.putSerializable(ARG_CURRENT, current);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_fragment_select_coupon"), container, false);
        Bundle args = getArguments();
        int orderPrice = args != null ? args.getInt(ARG_ORDER_PRICE) : 0;
        Serializable current = args != null ? args.getSerializable(ARG_CURRENT) : null;
        if (current instanceof CouponOrderResponse.CouponOrderInfo) {
            currentId = ((CouponOrderResponse.CouponOrderInfo) current).getCouponId();
        }

        NewTitleBarView titleBar = (NewTitleBarView) view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
        if (titleBar != null) {
            titleBar.setBackButton(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }
        View noCouponButton = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_coupon_no_use_btn"));
        if (noCouponButton != null) {
            noCouponButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CouponOrderResponse.CouponOrderInfo none = new CouponOrderResponse.CouponOrderInfo();
                    none.setCouponId("");
                    select(none);
                }
            });
        }
        ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_coupon_list_view"));
        adapter = new CouponAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                select(coupons.get(position));
            }
        });

        MumuApiClient.getInstance().getCouponChoiceList(orderPrice, currentId != null ? currentId : "",
                new ResponseCallback<CouponChoiceResponse>(mAc) {
                    @Override
                    public void onSuccess(CouponChoiceResponse response) {
                        if (!isAdded()) {
                            return;
                        }
                        coupons.clear();
                        if (response != null && response.getItems() != null) {
                            coupons.addAll(response.getItems());
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.show(msg);
                    }
                });
        return view;
    }

    private void select(CouponOrderResponse.CouponOrderInfo coupon) {
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent data = new Intent();
            data.putExtra("select_coupon", coupon);
            target.onActivityResult(2, Activity.RESULT_OK, data);
        }
        back();
    }

    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    private class CouponAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            CouponOrderResponse.CouponOrderInfo coupon = coupons.get(position);
            row.setText(coupon.getCouponName() + "  -" + GiftCardPayUtil.formatRebateAmount(coupon.getDeductPrice()));
            row.setSelected(coupon.getCouponId() != null && coupon.getCouponId().equals(currentId));
            return row;
        }
    }
}
