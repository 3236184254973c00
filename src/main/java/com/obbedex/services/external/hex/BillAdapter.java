/*
 * Binds a list of order records to bill rows for a list view, laying each row out by the bill type
 * given to setData. The host hands over the list and type through setData; the list view then
 * pulls rows through getCount and getView, and each row's status text and color come from the two
 * status helpers. Row views are recycled through a view holder kept as the view's tag, so each
 * text view is looked up only when a row is first inflated.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 账单单项适配器
 *
 */
public class BillAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount is 0 before setData; setData swaps in the caller's list itself, not
     * a copy.
     */
    private List<OrderRecord> items = new ArrayList<>();
    /**
     * 1 selects the price and pay-method layout in getView; any other value selects the coin
     * layout.
     */
    private int billType;
    private Context context;
    private LayoutInflater inflater;

    private static class BillItemViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView sdkCoinText;
        public TextView normalCoinText;
        public TextView payMethodText;
        public TextView statusText;
    }

    public BillAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Status 0 gets the bill status color; 1 and every other value get the brand color, so only 0
     * differs.
     */
    private int resolveColor(int status) {
        if (status == 1) {
            return context.getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_brand"));
        } else if (status == 0) {
            return context.getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_bill_status"));
        } else {
            return context.getResources().getColor(ResourceHelper.getResourceId("color", "mumu_sdk_global_brand"));
        }
    }

    /**
     * Picks the label from pay type and status together: pay type 1 gives "成功" for status 1, pay
     * type 0 gives "支付成功" for status 1, both give "未完成" for status 0, and any other pair, such as
     * status 2 with pay type 1, falls through to "未知".
     */
    private String getStatusText(int status, int orderPayType) {
        if (orderPayType == 1) {
            if (status == 0) {
                return "未完成";
            } else if (status == 1) {
                return "成功";
            }

        } else if (orderPayType == 0) {
            if (status == 0) {
                return "未完成";
            } else if (status == 1) {
                return "支付成功";
            }
        }
        return "未知";
    }

    /**
     * Does not notify the list view, so call notifyDataSetChanged afterwards to redraw; the list
     * must not be null, as getCount calls size on it.
     */
    public void setData(List<OrderRecord> list, int type) {
        items = list;
        billType = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillItemViewHolder holder;
        if (convertView == null) {
            holder = new BillItemViewHolder();
            convertView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_bill_item_view"), parent, false);
            holder.nameText = (TextView) convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_item_name"));
            holder.timeText = (TextView) convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_item_time"));
            holder.sdkCoinText = (TextView) convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_item_sdk_coin_num"));
            holder.normalCoinText = (TextView) convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_item_normal_coin_num"));
            holder.payMethodText = (TextView) convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_item_pay_method_name"));
            holder.statusText = (TextView) convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_bill_item_status"));
            convertView.setTag(holder);
        } else {
            holder = (BillItemViewHolder) convertView.getTag();
        }

        // Both branches below set the visibility of all three coin views because a recycled row
        // may still carry the other layout's settings; a null entry skips binding altogether.
        OrderRecord item = items.get(position);
        if (item != null) {
            holder.nameText.setText(item.productName);
            holder.timeText.setText(item.occurredTime);
            if (billType == 1) {
                holder.sdkCoinText.setVisibility(View.GONE);
                holder.normalCoinText.setVisibility(View.VISIBLE);
                holder.payMethodText.setVisibility(View.VISIBLE);
                holder.normalCoinText.setText(context.getString(ResourceHelper.getResourceId("string", "mumu_sdk_bill_page_goods_price_format"), String.valueOf(item.orderPrice)));
                holder.payMethodText.setText(item.payMethod);
            } else {
                holder.sdkCoinText.setVisibility(View.VISIBLE);
                holder.normalCoinText.setVisibility(View.GONE);
                holder.payMethodText.setVisibility(View.GONE);
                // Order type 0 uses the recharge format and any other type uses the alternate
                // format, both filled with the coin count.
                if (item.orderType == 0) {
                    holder.sdkCoinText.setText(context.getString(ResourceHelper.getResourceId("string", "mumu_sdk_bill_page_recharge_price_format"), String.valueOf(item.coin)));
                } else {
                    holder.sdkCoinText.setText(context.getString(ResourceHelper.getResourceId("string", "mumu_sdk_bill_page_recharge_price_format_other"), String.valueOf(item.coin)));
                }
            }
            holder.statusText.setText(getStatusText(item.status, item.orderPayType));
            holder.statusText.setTextColor(resolveColor(item.status));
        }
        return convertView;
    }

}
