/*
 * Splits a flat list of emoticon URLs into pages of pageSize items and builds a grid for each
 * page. Each grid gets an EmoticonAdapter holding that page's slice, its offset and the shared
 * click listener.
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

public class EmoticonPagerAdapter extends PagerAdapter {

    private final ArrayList<String> emoticonPages;
    private final EmoticonAdapter.OnEmoticonClickListener listener;
    private final FragmentActivity activity;

    private int pageSize;

    public EmoticonPagerAdapter(FragmentActivity activity, ArrayList<String> pageList, EmoticonAdapter.OnEmoticonClickListener listener, int pageSize) {
        this.emoticonPages = pageList;
        this.activity = activity;
        this.listener = listener;
        this.pageSize = pageSize;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.emoticons_grid, null);
        GridView gridView = (GridView) layout.findViewById(R.id.emoticons_grid);
        // With pageSize 10, page 2 starts at 20 and the loop below stops at the list's end, so a
        // 23-item list gives it items 20 to 22.
        int offset = position*pageSize;

        ArrayList<String> page = new ArrayList<String>();

        for (int i = offset; i < offset + pageSize && i < emoticonPages.size(); i++) {
            page.add(emoticonPages.get(i));
        }

        gridView.setAdapter(new EmoticonAdapter(activity.getApplicationContext(),page,position,listener,offset));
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
        // Rounds up so a short last page still counts: 23 items at 10 per page gives 3. pageSize
        // must be above zero.
        return (int) Math.ceil((double) emoticonPages.size()/pageSize);
    }
}
