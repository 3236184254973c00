/*
 * Backs a list of LoginAccount rows. setAccounts and removeAccount change the adapter's own copy
 * of the accounts and then call notifyDataSetChanged, which also invalidates the custom scroll
 * bar. getView builds rows in code through RowHolder and reuses them through the view tag. Taps go
 * only to the select and delete listeners. A row leaves the list only when the caller then calls
 * removeAccount.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.LoginAccount;
import com.obbedex.services.view.MuMuVerticalScrollBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the accounts shared by other games: nickname (or user id) and mobile, with a delete
 * button. A tap on the row selects the account. The scroll bar is redrawn whenever the rows change.
 */
public class AccountListAdapter extends BaseAdapter {
    private final MuMuVerticalScrollBar scrollBar;
    private final AccountListCallbacks.SelectListener selectListener;
    private final AccountListCallbacks.DeleteListener deleteListener;
    /**
     * The adapter's own list: setAccounts copies entries into it, so later changes to the caller's
     * list don't show until setAccounts is called again.
     */
    private final List<LoginAccount> accounts = new ArrayList<LoginAccount>();

    public AccountListAdapter(MuMuVerticalScrollBar scrollBar, AccountListCallbacks.SelectListener selectListener,
                              AccountListCallbacks.DeleteListener deleteListener) {
        this.scrollBar = scrollBar;
        this.selectListener = selectListener;
        this.deleteListener = deleteListener;
    }

    public void setAccounts(ArrayList<LoginAccount> list) {
        // A null list empties the adapter.
        accounts.clear();
        if (list != null) {
            accounts.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Removes the row of this account's user id. */
    public void removeAccount(LoginAccount account) {
        if (account == null) {
            return;
        }
        // Walks backwards, so removing an entry doesn't shift the indices still to visit. Every
        // row with a matching user id is removed, duplicates included. Example: ids [7, 3, 7] and
        // an account with id 7 leave [3].
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).getUserId() == account.getUserId()) {
                accounts.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Both setAccounts and removeAccount end here, so the scroll bar is invalidated after
        // every change to the rows.
        super.notifyDataSetChanged();
        if (scrollBar != null) {
            scrollBar.invalidate();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public LoginAccount getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the account's user id.
        return accounts.get(position).getUserId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        RowHolder holder;
        // A recycled row carries its RowHolder in its tag, so views are built only for new rows.
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final LoginAccount account = getItem(position);
        String name = account.getNickname();
        // Example: an empty nickname and user id 42 show "42".
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(account.getUserId());
        }
        holder.name.setText(name);
        holder.mobile.setText(account.getMobile());
        // Listeners are set again on every bind, because a recycled row still holds the listeners
        // of the account it showed before. Each listener closes over the current account.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelect(account);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(account);
                }
            }
        });
        return convertView;
    }

    private static class RowHolder {
        final LinearLayout row;
        final TextView name;
        final TextView mobile;
        final TextView delete;

        RowHolder(Context context) {
            // 12 dp converted to pixels for this screen's density, e.g. 36 px at density 3.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundColor(0xFFF2F4F7);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            name.setTextColor(0xFF222222);
            mobile = new TextView(context);
            mobile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            mobile.setTextColor(0xFF777777);
            texts.addView(name);
            texts.addView(mobile);
            // Width 0 with weight 1 lets the text column take all the space the delete label
            // leaves.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            delete = new TextView(context);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            delete.setTextColor(0xFFD93025);
            delete.setPadding(pad, pad / 2, 0, pad / 2);
            // The label is looked up by name. If there is no such string resource, the id is 0 and
            // the delete view stays without text.
            int textId = ResourceHelper.getResourceId("string", "mumu_sdk_account_delete");
            if (textId != 0) {
                delete.setText(textId);
            }
            row.addView(delete);
        }
    }
}
