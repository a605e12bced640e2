/*
 * Shows up to six square grid cells for labeled quit tips. Ordinary cells show the tip's label
 * with a fixed quit-tip icon, and position 5 shows a "see all" cell. Each cell's tag is a holder
 * implementing ItemTag: getMode returns 0 for a tip and 1 for see-all, and getContentId returns
 * the bound tip's id, so a cell's tag reports what it shows. Holders compare equal when their item
 * ids match.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jess.ui.b_2.e;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.QuitterTextView;
import com.pelletix.us.QuittersCircle.fragments.QuitsperationFragment.ItemTag;
import com.pelletix.us.QuittersCircle.model.content.Labeled;
import com.pelletix.us.QuittersCircle.model.content.QuitTip;

import java.util.ArrayList;

public class QuitspirationGridAdapter extends BaseAdapter {
    private ArrayList<Labeled> items;
    private Context context;
    private int itemHeight;
    private int itemWidth;

    public QuitspirationGridAdapter(Context aContext, ArrayList<Labeled> items) {
        this.context = aContext;
        this.items = items;
        computeItemSize();
    }

    /**
     * Divides the dimension by density and multiplies by the same density, so the result is the
     * dimension in pixels cut to an int: 96 px at density 2 gives 48, then 96. Width and height
     * use the same dimension, so cells are square.
     */
    private void computeItemSize() {
        final float scale = context.getResources().getDisplayMetrics().density;
        itemWidth = (int) ((context.getResources().getDimension(R.dimen.quitspiration_grid_item_square_size) /
                context.getResources().getDisplayMetrics().density) * scale);
        itemHeight = (int) ((context.getResources().getDimension(R.dimen.quitspiration_grid_item_square_size) /
                context.getResources().getDisplayMetrics().density) * scale);
    }

    @Override
    public int getCount() {
        // Five or fewer items give that many cells; six or more give 6. So the see-all cell at
        // position 5 appears only when there are at least six items.
        return items.size() <= 5 ? items.size() : 6;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 5 is see-all, and since getCount caps at six it is always the last cell.
        return position == 5 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        QuitspirationItemHolder2 holder = null;
        // Params of class e are built on every call but applied only to newly inflated views.
        e params = new e(itemWidth, itemHeight);
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                ImageView imageView;
                QuitterTextView textView;
                holder = new QuitspirationItemHolder();
                convertView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.viewitem, null);
                convertView.setLayoutParams(params);
                imageView = (ImageView) convertView.findViewById(R.id.img_quitspImage);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                textView = (QuitterTextView) convertView.findViewById(R.id.tv_quitspText);
                holder.image = imageView;
                holder.label = textView;
                convertView.setTag(holder);

            } else if (getItemViewType(position) == 1) {
                holder = new SeeAllHolder();
                convertView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.qpn_seeall_grid_item, null);
                convertView.setLayoutParams(params);
                convertView.setTag(holder);
            }
        } else {
            // On reuse the holder comes from the tag; the adapter view recycles by
            // getItemViewType, so the holder's kind matches this position.
            holder = (QuitspirationItemHolder2) convertView.getTag();
        }
        // See-all holders have no image or label views, so only tip cells are filled here.
        if (getItemViewType(position) != 1 && holder != null) {
            holder.label.setText(((Labeled) getItem(position)).getLabel());
            holder.image.setImageResource(R.drawable.quit_tip_icon);
            // The tip id, not the position, becomes the holder's identity for getContentId, equals
            // and hashCode.
            holder.itemId = ((QuitTip) items.get(position)).getTipId();
        }
        return convertView;
    }

    public static abstract class QuitspirationItemHolder2 implements ItemTag {
        int itemId;
        ImageView image;
        TextView label;

        @Override
        public int getContentId() {
            return itemId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof QuitspirationItemHolder2)) {
                return false;
            }

            QuitspirationItemHolder2 that = (QuitspirationItemHolder2) o;

            // Equality and hashCode depend only on itemId, so a holder's mode plays no part in
            // them.
            return itemId == that.itemId;
        }

        @Override
        public int hashCode() {
            return itemId;
        }
    }

    public static class QuitspirationItemHolder extends QuitspirationItemHolder2 {
        QuitspirationItemHolder() {
        }

        @Override
        public int getMode() {
            // Mode 0 marks a tip cell.
            return 0;
        }
    }

    public static class SeeAllHolder extends QuitspirationItemHolder2 {
        SeeAllHolder() {
        }

        @Override
        public int getMode() {
            // Mode 1 marks the see-all cell; its itemId stays at the default 0.
            return 1;
        }
    }
}
