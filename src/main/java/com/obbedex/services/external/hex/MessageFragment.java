/*
 * Shows the current user's messages four to a page, with previous and next buttons that fetch
 * older messages on demand. onCreateView first shows the list stored in UserManager under the
 * current uid and asks for newer ones, or does a full first load when nothing is stored.
 * loadMessages merges each reply into messages, stores the result back through setActiveUser and
 * calls refreshViews. The loading flag lets one fetch run at a time, and noMoreData stops
 * older-message fetches once one comes back empty. Tapping an item opens its web page and marks it
 * read.
 */
package com.obbedex.services.external.hex;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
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
import com.obbedex.services.view.TitleBarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * The list last handed to UserManager; an item click stores it again after changing that
     * item's redot.
     */
    private UserMessageList messageData;

    /**
     * All loaded messages, newest first, because type-1 loads put new items ahead of old ones;
     * page p shows indexes (p - 1) * 4 through p * 4 - 1.
     */
    private ArrayList<MessageItem> messages = new ArrayList<MessageItem>();

    private View progressView;
    private View refreshLayout;
    private View emptyLayout;
    private View contentLayout;

    private TextView pageNumberView;
    private View prevButton;
    private View nextButton;

    private MessageAdapter adapter;

    /**
     * One-based page index shared by the adapter, the buttons and the page label.
     */
    private int page = 1;

    /**
     * Set once an older-message fetch returns no items; only then does the next button stop
     * fetching.
     */
    private boolean noMoreData = false;

    /**
     * True while a fetch is running; loadMessages ignores calls while it is set.
     */
    private boolean loading = false;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    private void refreshViews() {
        contentLayout.setVisibility(View.VISIBLE);
        pageNumberView.setText(String.valueOf(page));
        prevButton.setEnabled(page != 1);
        // Next stays enabled while loaded messages go past this page, or while more may be fetched
        // and no fetch is running. With 10 messages, page 2 gives 8 < 10, so it is enabled; page 3
        // gives 12 < 10, false, so it depends on noMoreData and loading.
        nextButton.setEnabled(page * 4 < messages.size() || !noMoreData && !loading);
        adapter.notifyDataSetChanged();
    }

    private class MessageAdapter extends BaseAdapter {
        /**
         * Formats month, day, hour and minute in the device's default locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

        private ShapeDrawable redotDrawable = new ShapeDrawable();

        MessageAdapter() {
            redotDrawable.setShape(new OvalShape());
            redotDrawable.getPaint().setColor(getResources().getColor(
                    ResourceHelper.getResourceId("color", "mumu_sdk_global_scarlet")));
            int diameter = getResources().getDimensionPixelSize(
                    ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_message_redot"));
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set here;
            // they are diameter wide and run from -diameter/2 to diameter/2 vertically.
            redotDrawable.setBounds(0, -diameter / 2, diameter, diameter / 2);
        }

        @Override
        public int getCount() {
            // Gives four rows for a full page and the remainder otherwise: with 10 messages, page
            // 3 gives index 12 > 10, so 10 - 8 = 2 rows.
            int index = page * 4;
            if (index <= messages.size()) {
                return 4;
            } else {
                return messages.size() - (index - 4);
            }
        }

        @Override
        public MessageItem getItem(int position) {
            // Offsets the row position by the rows on earlier pages, e.g. page 2, position 1 reads
            // messages[5].
            return messages.get((page - 1) * 4 + position);
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0; nothing here looks items up by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(ResourceHelper.getResourceId(
                                "layout", "mumu_sdk_uc_message_item"), parent, false);
            }

            // A recycled row is refilled in full, so no value from its previous message stays
            // behind.
            MessageItem message = getItem(position);

            ((TextView) convertView.findViewById(ResourceHelper.getResourceId(
                    "id", "mumu_sdk_uc_message_type")))
                    .setText(ResourceHelper.getResourceId("string", message.getMsgType() == 1 ?
                            "mumu_sdk_user_center_message_sys" : "mumu_sdk_user_center_message_user"));

            TextView titleView = ((TextView) convertView.findViewById(ResourceHelper.getResourceId(
                    "id", "mumu_sdk_uc_message_title")));
            titleView.setText(message.getTitle());
            titleView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(
                    ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_message_redot_margin")));
            // redot 2 marks an unread message
            if (message.getRedot() == 2) {
                titleView.setCompoundDrawables(null, null, redotDrawable, null);
            } else {
                titleView.setCompoundDrawables(null, null, null, null);
            }

            ((TextView) convertView.findViewById(ResourceHelper.getResourceId(
                    "id", "mumu_sdk_uc_message_dat")))
                    .setText(dateFormat.format(new Date(message.getCreatedTime() * 1000L)));
            return convertView;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled after going back.
        back();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int width = getResources().getDimensionPixelOffset(
                ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_width"));
        int height = getResources().getDimensionPixelOffset(
                ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_height"));
        // Sizes the hosting container to the dialog dimensions before the layout is inflated.
        resizeFragmentContainer(width, height);
        View view = inflater.inflate(ResourceHelper.getResourceId(
                "layout", "mumu_sdk_uc_message"), container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        }, getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_message_title")));
        progressView = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_uc_message_progress"));
        refreshLayout = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_uc_message_refresh_layout"));
        refreshLayout.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_uc_message_refresh")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button hides itself, shows progress and repeats the full first load.
                MessageFragment.this.progressView.setVisibility(View.VISIBLE);
                MessageFragment.this.refreshLayout.setVisibility(View.GONE);
                loadMessages(0, 1);
            }
        });
        emptyLayout = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_uc_message_empty_layout"));
        contentLayout = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_uc_message_layout"));
        ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_uc_message_list"));
        // The adapter is assigned inline so the click listener below reads the same instance.
        listView.setAdapter(adapter = new MessageAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String url = MumuApiClient.getInstance().getMessagesUrl(adapter.getItem(position).getId());
                entry(WebLinkFragment.newInstance(url), true);

                // The item is marked read in place, then messageData is handed to UserManager
                // again so the stored list keeps the change.
                if (adapter.getItem(position).getRedot() == 2) {
                    adapter.getItem(position).setRedot(1);
                    UserManager.getInstance().setActiveUser(messageData);
                }
            }
        });

        pageNumberView = (TextView) view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_message_indicator_number"));
        pageNumberView.setText(String.valueOf(page));
        prevButton = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_message_indicator_pre"));
        // Both paging buttons start disabled; refreshViews enables them once messages are present.
        prevButton.setEnabled(false);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prev is enabled only when page != 1, so the index never drops below 1.
                page--;
                refreshViews();
            }
        });
        nextButton = view.findViewById(ResourceHelper.getResourceId(
                "id", "mumu_sdk_message_indicator_next"));
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                page++;
                // When the new page reaches the end of the loaded messages and more may exist, it
                // fetches messages older than the last loaded id.
                if (page * 4 >= messages.size() & !noMoreData) {
                    loadMessages(messages.get(messages.size() - 1).getId(), 2);
                }
                int pageCount = messages.size() / 4 + (messages.size() % 4 > 0 ? 1 : 0);
                // Clamps the page to the pages loaded so far: 8 messages give pageCount 2, so a
                // move to page 3 stays on 2 until the fetch appends more.
                page = Math.max(1, Math.min(page, pageCount));
                refreshViews();
            }
        });

        // The stored list is looked up by the current uid.
        UserMessageList data = UserManager.getInstance().getUserByUid(UserManager.getInstance().getUid());
        if (data == null || data.getItems() == null || data.getItems().size() <= 0) {
            loadMessages(0, 1);
        } else {
            messageData = data;
            messages = data.getItems();
            refreshViews();
            // Shows the stored list at once, then asks for messages newer than its first, newest,
            // id.
            loadMessages(messages.get(0).getId(), 1);
        }
        AnalyticsReporter.reportFunctionPageView("消息");
        return view;
    }

    private void loadMessages(final int lastId, final int type) {
        if (loading) {
            return;
        }
        loading = true;
        // The reply is handled inside onSuccess or onError, and both clear loading.
        MumuApiClient.getInstance().fetchMessageList(lastId, type, new ResponseCallback<MessageListResponse>(getActivity()) {
            @Override
            public void onSuccess(MessageListResponse response) {
                loading = false;
                progressView.setVisibility(View.GONE);
                // A full first load with no items shows the empty layout and returns before
                // anything is stored.
                if (lastId == 0 && type == 1) {
                    if (response.getItems() == null || response.getItems().size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                UserMessageList messageList = UserMessageList.convert(response);
                messageList.setUid(UserManager.getInstance().getUid());
                ArrayList<MessageItem> items = messageList.getItems();
                // A null item list is replaced with an empty one so the merge below can run.
                if (items == null) {
                    items = new ArrayList<MessageItem>();
                    messageList.setItems(items);
                }
                // type 1 loads the newest messages, type 2 appends older ones
                switch (type) {
                    case 1:
                        // Unless flush is 1, the held messages follow the new ones; with flush 1
                        // the reply replaces them.
                        if (response.getFlush() != 1) {
                            items.addAll(messages);
                        }
                        messages = items;
                        break;
                    case 2:
                        if (items.size() <= 0) {
                            // An empty older page means the end is reached; later next taps no
                            // longer fetch.
                            noMoreData = true;
                        } else {
                            messages.addAll(items);
                        }
                        // Stores the whole list rather than just the appended page.
                        messageList.setItems(messages);
                        break;
                    default:
                        break;
                }
                messageData = messageList;
                // The merged list is handed to UserManager tagged with the current uid.
                UserManager.getInstance().setActiveUser(messageData);
                refreshViews();
            }

            @Override
            public void onError(int code, String msg) {
                loading = false;
                progressView.setVisibility(View.GONE);
                // A failed full first load shows the retry layout; other failures redraw so the
                // next button reflects loading being cleared.
                if (lastId == 0 && type == 1) {
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshViews();
                }
            }
        });
    }
}
