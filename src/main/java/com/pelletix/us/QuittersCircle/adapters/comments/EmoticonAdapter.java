/*
 * Shows one page of emoticon images in a grid, loading each from its URL. It reports taps to a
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

public class EmoticonAdapter extends BaseAdapter {

    /**
     * Index of this page's first item in the full list the pager split, so position plus offset
     * locates a tapped emoticon in that list.
     */
    private final int offset;
    private final Context context;
    private final ArrayList<String> emoticons;
    private final OnEmoticonClickListener listener;

    /**
     *
     * @param context                   The request context
     * @param emoticons                 List of emoticons url
     * @param page                      page number
     * @param listener                  listener for onClick
     * @param offset                    Offset for requested emoticons
     */
    EmoticonAdapter(Context context, ArrayList<String> emoticons, int page , OnEmoticonClickListener listener, int offset) {

        this.context = context;
        this.emoticons = emoticons;
        this.listener = listener;
        this.offset = offset;

    }

    /**
     * To get emoticon at position
     * @param position                index pf emoticon
     * @return String
     */
    public String getEmoticon(int position) {
        return emoticons.get(position);
    }

    @Override
    public int getCount() {
        return emoticons.size();
    }

    @Override
    public Object getItem(int position) {
        return getEmoticon(position);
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
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.emoticons_item, null);
        }

        String item = emoticons.get(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.item);
        // A new loader is created for each bound cell.
        ImageLoader imageLoader = new ImageLoader(this.context,1,1);
        imageLoader.displayImage(item, icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a page starting at offset 20, a tap on the fourth cell reports position 3
                // and offset 20, which is item 23 of the full list.
                listener.onEmoticonClick(position,offset);
            }
        });

        return convertView;
    }

    public interface OnEmoticonClickListener {
        void onEmoticonClick(int position, int offset);
    }
}
