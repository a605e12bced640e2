/*
 * Splits a flat list of sticker URLs into pages of pageSize items and builds a grid for each page.
 * Each grid gets a StickerAdapter holding that page's slice, its offset and the shared click
 * listener.
 */
package com.pelletix.us.QuittersCircle.adapters.comments;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pelletix.us.QuittersCircle.R;

import java.util.ArrayList;

public class StickerPagerAdapter extends PagerAdapter {

    private final ArrayList<String> stickerPages;
    private final StickerAdapter.OnStickerClickListener listener;
    private final FragmentActivity activity;

    private int pageSize;

    public StickerPagerAdapter(FragmentActivity activity, ArrayList<String> pageList, StickerAdapter.OnStickerClickListener listener, int pageSize) {
        this.stickerPages = pageList;
        this.activity = activity;
        this.listener = listener;
        this.pageSize = pageSize;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.stickers_grid, null);
        GridView gridView = (GridView) layout.findViewById(R.id.stickers_grid);
        // With pageSize 6, page 2 starts at 12 and the loop below stops at the list's end, so a
        // 14-item list gives it items 12 and 13.
        int offset = position*pageSize;

        ArrayList<String> page = new ArrayList<String>();

        for (int i = offset; i < offset + pageSize && i < stickerPages.size(); i++) {
            page.add(stickerPages.get(i));
        }

        gridView.setAdapter(new StickerAdapter(activity.getApplicationContext(),page,position,listener,offset));
        collection.addView(layout);

        // The inflated layout itself is the page key, which is why isViewFromObject compares by
        // identity.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        // Rounds up so a short last page still counts: 14 items at 6 per page gives 3. pageSize
        // must be above zero.
        return (int) Math.ceil((double) stickerPages.size()/pageSize);
    }
}
