/*
 * Generic list adapter whose subclasses only fill one row from one item in convert. getView
 * handles inflation and recycling through ViewHolder. ViewHolder stores itself as the row view's
 * tag, so a recycled row brings back the same holder. That holder still has its cache of child
 * views found by id. The list given to the constructor is used as-is, so later changes to it show
 * after notifyDataSetChanged.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class ViewHolderAdapter<T> extends BaseAdapter {
    private ArrayList<T> items;
    private int layoutResId;

    public ViewHolderAdapter(ArrayList<T> items, int layoutResId) {
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public abstract void convert(ViewHolder viewHolder, T t);

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem and getView are never asked for a row of it.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public T getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids follow position rather than the item when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = ViewHolder.get(viewGroup.getContext(), view, viewGroup, this.layoutResId, i);
        convert(viewHolder, getItem(i));
        return viewHolder.getConvertView();
    }

    public static class ViewHolder {
        private View convertView;
        private int position;
        private SparseArray<View> views = new SparseArray<>();

        private ViewHolder(Context context, ViewGroup viewGroup, int layoutResId) {
            View inflate = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
            inflate.setTag(this);
            this.convertView = inflate;
        }

        /**
         * A recycled view must have been inflated here, because its tag is cast to ViewHolder.
         */
        public static ViewHolder get(Context context, View view, ViewGroup viewGroup, int layoutResId, int position) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder(context, viewGroup, layoutResId);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                viewHolder.convertView = view;
            }
            viewHolder.position = position;
            return viewHolder;
        }

        public View getConvertView() {
            return this.convertView;
        }

        // Looks the child view up once and caches it by id.
        public <T extends View> T findView(int i) {
            // The cache stays valid because a holder stays tied to the one view it inflated.
            View view = this.views.get(i);
            if (view == null) {
                view = this.convertView.findViewById(i);
                this.views.put(i, view);
            }
            return (T) view;
        }

        public ViewHolder setText(int i, CharSequence charSequence) {
            View findView = findView(i);
            // An id that does not resolve to a TextView is ignored. Returning this lets calls be
            // chained.
            if (findView instanceof TextView) {
                ((TextView) findView).setText(charSequence);
            }
            return this;
        }
    }
}
