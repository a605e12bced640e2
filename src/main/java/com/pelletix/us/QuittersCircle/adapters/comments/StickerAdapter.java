/*
 * Shows one page of sticker images in a grid, loading each from its URL. It reports taps to a
 * listener as the item's position within the page together with the page's starting offset in the
 * full list.
 */
package com.pelletix.us.QuittersCircle.adapters.comments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.pfizerdefaultmodule.image.ImageLoader;

import java.util.ArrayList;

public class StickerAdapter extends BaseAdapter {

    /**
     * Index of this page's first item in the full list the pager split, so position plus offset
     * locates a tapped sticker in that list.
     */
    private final int offset;
    private final Context context;
    private final ArrayList<String> stickers;
    private final OnStickerClickListener listener;

    /**
     * To Load stickers
     *
     * @param context             context of class
     * @param stickers            list of stickers
     * @param page                pageNumber
     * @param stickersClick       Event on sticker click
     * @param offset              Offset of stickers to load
     */
    StickerAdapter(Context context, ArrayList<String> stickers, int page, OnStickerClickListener stickersClick, int offset) {

        this.context = context;
        this.stickers = stickers;
        this.listener = stickersClick;
        this.offset = offset;

    }

    /**
     * To get sticker at position
     * @param position                index pf sticker
     * @return String
     */
    public String getSticker(int position) {
        return stickers.get(position);
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return getSticker(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled view is given. The image and click listener are set again
        // below on every call, so a reused cell never keeps an earlier position.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.stickers_item, null);
        }

        String item = stickers.get(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.stickers_item);
        // A new loader is created for each bound cell.
        ImageLoader imageLoader = new ImageLoader(this.context,1,1);
        imageLoader.displayImage(item, icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a page starting at offset 12, a tap on the second cell reports position 1
                // and offset 12, which is item 13 of the full list.
                listener.onStickerClick(position,offset);
            }
        });
        
        return convertView;
    }

    public interface OnStickerClickListener {
        void onStickerClick(int position, int offset);
    }
}
