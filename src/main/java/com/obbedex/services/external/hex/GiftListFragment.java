/*
 * Shows the user's gifts in a ListView fetched through fetchGifts, switching between loading,
 * list, empty placeholder and reload views. Each row shows name, validity dates, content, and a
 * code with a copy-to-clipboard action, dims expired gifts, and shows an instructions line that
 * collapses and expands. That expand state lives on the GiftItem through getMore/setMore. State 0
 * is unmeasured, and MoreStateLayoutListener measures after layout and sets 1 (text fits) or 2
 * (collapsed, more icon shown). Taps toggle between 2 and 3, and bindGiftItem redraws the row
 * after each change.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.external.hex.GiftListResponse.GiftItem;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Lists gifts from fetchGifts. Exactly one of loading, list, placeholder or reload is
 * visible at a time.
 */
public class GiftListFragment extends BaseFragment implements FragmentBackHandler {
    private ListView giftListView;
    private TextView placeHolderView;
    private LoadingView loadingView;
    private View reloadLayout;

    /**
     * Replaced on each successful load; the adapter reads this field directly, so getCount and
     * getItem follow the current list.
     */
    private ArrayList<GiftItem> giftList;


    private GiftAdapter adapter;

    /**
     * Holds the views of one inflated row so binding does not repeat findViewById.
     */
    private static final class GiftItemHolder {
        private View itemLayout;


        private TextView titleView;
        private TextView dataView;
        private TextView contentView;
        private TextView instructionsView;
        private ImageView outdatedIcon;
        private ImageView moreIcon;
        private TextView codeView;
        private TextView copyView;

    }

    public static GiftListFragment newInstance() {
        return new GiftListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts, ids, strings, colors and drawables are all resolved by name through
        // ResourceHelper.
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_gift_layout"), container, false);

        TitleBarView titleBarView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing from the title bar reports the payment as CANCELED.
                closePay(PayResultState.CANCELED);
            }
        });
        titleBarView.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                back();
            }
        },
                getString(ResourceHelper.getResourceId("string", "mumu_sdk_gift_title")));
        giftListView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_list"));


        placeHolderView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_place_holder"));
        loadingView = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_loading"));
        reloadLayout = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_reload_layout"));

        View reloadBtn = view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_reload_btn"));
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGifts();
            }
        });


        // Loading starts as soon as the view exists; the reload button repeats the same call.
        loadGifts();
        return view;
    }


    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }


    public void loadGifts() {
        // Switches to the loading state before the request, so a reload after an error shows the
        // spinner again.
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        giftListView.setVisibility(View.GONE);
        placeHolderView.setVisibility(View.GONE);

        MumuApiClient.getInstance().fetchGifts(new ApiCallback<GiftListResponse>(getActivity()) {
            @Override
            public void handleResult(GiftListResponse data) {
                // The empty check below calls isEmpty on this list without a null check; an empty
                // list shows the placeholder instead of the list.
                giftList = data.getGiftList();
                loadingView.setVisibility(View.GONE);
                placeHolderView.setVisibility(giftList.isEmpty() ? View.VISIBLE : View.GONE);
                giftListView.setVisibility(giftList.isEmpty() ? View.GONE : View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);

                // A new adapter is set on each success instead of notifying the old one.
                adapter = new GiftAdapter();
                giftListView.setAdapter(adapter);

            }

            @Override
            public void showError(String msg) {
                // On error only the reload layout shows, and giftList keeps whatever the previous
                // load stored.
                reloadLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                giftListView.setVisibility(View.GONE);
                placeHolderView.setVisibility(View.GONE);
            }
        });
    }

    public static void bindGiftItem(GiftItemHolder holder, GiftItem item) {
        if (holder == null || item == null) {
            return;
        }
        // States: 0 unmeasured, 1 fits on one line, 2 collapsed with a more icon, 3 expanded with
        // a less icon. Any other value leaves the row unchanged.
        switch (item.getMore()) {
            case 1:
            case 0: {
                // Clearing the tags and click listener removes any toggle left on a recycled row
                // by an earlier binding.
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.moreIcon.setTag(null);
                holder.itemLayout.setTag(null);
                holder.itemLayout.setOnClickListener(null);
                if (item.getMore() == 0) {
                    // Only state 0 needs a measurement; the listener fires after the next layout,
                    // when the text view has a real width.
                    holder.instructionsView.addOnLayoutChangeListener(new MoreStateLayoutListener(holder, item));
                }
                return;
            }
            case 2: {
                // Collapsing to one line hides the overflow that the more icon points to.
                holder.instructionsView.setSingleLine(true);
                holder.moreIcon.setTag(item);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setImageResource(ResourceHelper.getResourceId("drawable","mumu_sdk_gift_item_more_bg"));
                // itemLayout carries the holder and moreIcon carries the item, so the click
                // handler reaches the row's current item through the view tags.
                holder.itemLayout.setTag(holder);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof GiftItemHolder) {
                            GiftItemHolder holder2 = (GiftItemHolder) v.getTag();
                            if (holder2.moreIcon != null && holder2.moreIcon.getTag() instanceof GiftItem) {
                                GiftItem giftItem = (GiftItem) holder2.moreIcon.getTag();
                                // The new state is written onto the item itself, so it survives
                                // when getView rebinds this row later.
                                giftItem.setMore((byte) 3);
                                GiftListFragment.bindGiftItem(holder2, giftItem);
                            }
                        }
                    }
                });
                return;
            }
            case 3: {
                holder.instructionsView.setSingleLine(false);
                holder.moreIcon.setTag(item);
                holder.moreIcon.setVisibility(View.VISIBLE);

                holder.moreIcon.setImageResource(ResourceHelper.getResourceId("drawable","mumu_sdk_gift_item_less_bg"));
                holder.itemLayout.setTag(holder);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() instanceof GiftItemHolder) {
                            GiftItemHolder holder2 = (GiftItemHolder) v.getTag();
                            if (holder2.moreIcon != null && holder2.moreIcon.getTag() instanceof GiftItem) {
                                GiftItem giftItem = (GiftItem) holder2.moreIcon.getTag();
                                // Switches back to collapsed state 2 and redraws the row at once.
                                giftItem.setMore((byte) 2);
                                GiftListFragment.bindGiftItem(holder2, giftItem);
                            }
                        }
                    }
                });
                return;
            }
            default: {
                return;
            }
        }
    }


    public static final class MoreStateLayoutListener implements View.OnLayoutChangeListener {
        private GiftItemHolder holder;
        private GiftItem giftItem;

        MoreStateLayoutListener(GiftItemHolder holder, GiftItem giftItem) {
            this.holder = holder;
            this.giftItem = giftItem;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (holder != null && giftItem != null) {
                TextView textView = holder.instructionsView;
                // Removed first so the measurement runs once; the rebind to state 1 or 2 adds no
                // new listener.
                textView.removeOnLayoutChangeListener(this);
                // Compares the view width with the unwrapped text width in pixels: a 300 px view
                // with 450 px of text gives 2 (collapsed), and 200 px of text gives 1.
                boolean more = textView.getWidth() < textView.getPaint().measureText(textView.getText().toString());

                giftItem.setMore(more ? (byte) 2 : (byte) 1);
                bindGiftItem(holder, giftItem);
            }
            // The references are cleared so the listener stops holding the row and item; any later
            // call does nothing.
            holder = null;
            giftItem = null;
        }
    }

    public final class GiftAdapter extends BaseAdapter {

        /**
         * Dates are formatted as yyyy.MM.dd in the default locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

        private LayoutInflater inflater;

        private GiftAdapter() {

            inflater = LayoutInflater.from(getActivity());
        }

        private String formatDate(long seconds) {
            // Gift times arrive in seconds and are multiplied by 1000 to get the milliseconds Date
            // expects.
            return dateFormat.format(new Date(seconds * 1000));
        }

        @Override
        public int getCount() {
            return giftList == null ? 0 : giftList.size();
        }

        @Override
        public GiftItem getItem(int position) {
            return giftList == null ? null : giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GiftItemHolder holder;
            // A new row is inflated when no view is offered for reuse or the offered view's tag is
            // not a GiftItemHolder.
            if (convertView == null || !(convertView.getTag() instanceof GiftItemHolder)) {
                convertView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_gift_item"), parent, false);
                holder = new GiftItemHolder();

                holder.itemLayout = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_layout"));
                holder.titleView = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_title"));
                holder.dataView = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_data"));
                holder.contentView = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_content"));
                holder.instructionsView = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_instructions"));

                holder.outdatedIcon = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_outdated"));

                holder.moreIcon = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_more"));

                holder.codeView = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_code"));
                holder.copyView = convertView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_gift_item_copy"));
            } else {
                holder = (GiftItemHolder) convertView.getTag();
            }
            GiftItem item = getItem(position);

            if (item != null) {
                holder.titleView.setText(item.getName());
                holder.dataView.setText(String.format(getString(ResourceHelper.getResourceId("string", "mumu_sdk_gift_valid_time")), formatDate(item.getBeginUseTime()),
                        formatDate(item.getExpiredTime())));

                holder.contentView.setText(item.getContent());

                // Captured as final so the copy listener, replaced on each bind, copies this row's
                // code and not the code of a row the view held before.
                final String sn = item.getSn();
                holder.codeView.setText(String.format(getString(ResourceHelper.getResourceId("string", "mumu_sdk_gift_code")), sn));

                holder.copyView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) v.getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("", sn);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clipData);
                        }
                        // The toast is shown even when no clipboard service was returned.
                        ToastUtil.show(getActivity(),
                                getString(ResourceHelper.getResourceId("string", "mumu_sdk_gift_copied")));
                    }
                });

                boolean expired = item.isExpired();
                // Expired gifts hide the copy button and show the outdated icon.
                holder.copyView.setVisibility(expired ? View.GONE : View.VISIBLE);
                holder.outdatedIcon.setVisibility(expired ? View.VISIBLE : View.GONE);

                // Expired rows use the 50 color variants for a dimmed look.
                int fontColor = getResources().getColor(expired ? ResourceHelper.getResourceId("color", "mumu_sdk_global_black_50") : ResourceHelper.getResourceId("color", "mumu_sdk_global_black"));

                holder.titleView.setTextColor(getResources().getColor(expired ? ResourceHelper.getResourceId("color", "mumu_sdk_global_brand_light_50") : ResourceHelper.getResourceId("color", "mumu_sdk_global_brand_light")));
                holder.dataView.setTextColor(fontColor);
                holder.contentView.setTextColor(fontColor);
                holder.instructionsView.setTextColor(fontColor);
                holder.codeView.setTextColor(fontColor);

                // The text is set before bindGiftItem, so the layout listener measures the current
                // instructions and not text left on a recycled row.
                holder.instructionsView.setText(item.getInstructions());
                bindGiftItem(holder, item);
            }
            return convertView;
        }
    }
}
