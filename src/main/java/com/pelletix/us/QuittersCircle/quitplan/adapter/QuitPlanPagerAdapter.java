/*
 * Pages through Records, building a TileFragment for each through TileFactory and wiring in the
 * shared tile and scroll listeners. Live fragments are kept in a map by position, so getFragment
 * can reach them. getItemPosition always returns POSITION_NONE, so every notifyDataSetChanged
 * rebuilds all pages. removeItem notifies by itself, but addItem and setItems do not, so their
 * callers must call notifyDataSetChanged.
 */
package com.pelletix.us.QuittersCircle.quitplan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelletix.us.QuittersCircle.Widget.QCScrollView;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFactory;
import com.pelletix.us.QuittersCircle.quitplan.dialog.TileFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class QuitPlanPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Record> items;
    private final QuitPlanListener listener;
    private final QCScrollView.ScrollStateListener scrollListener;
    /**
     * Holds only pages currently created: entries are added in getItem and removed in destroyItem.
     */
    private final HashMap<Integer, TileFragment> fragments = new HashMap<Integer, TileFragment>();

    public QuitPlanPagerAdapter(FragmentManager fm, QCScrollView.ScrollStateListener scrollListener, QuitPlanListener listener) {
        super(fm);
        this.scrollListener = scrollListener;
        this.listener = listener;
        items = new ArrayList<Record>();
    }

    private ArrayList<Record> getItems() {
        return items;
    }

    @Override
    public int getItemPosition(Object item) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 95% of the pager width, leaving the edge of the next page visible.
        return 0.95f;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end yields null instead of throwing.
        if (position < items.size()) {
            TileFragment frag = TileFactory.getInstance().createTile(items.get(position));

            frag.setTileListener(listener);
            if (scrollListener != null)
                frag.setScrollStateListener(scrollListener);
            // Overwrites any earlier fragment stored for the same position.
            fragments.put(Integer.valueOf(position), frag);
            return frag;
        }

        return null;
    }

    public void addItem(int position, Record item) {
        items.add(position, item);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (fragments.containsKey(position)) {
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Replaces the list reference as given and does not notify.
     */
    public void setItems(ArrayList<Record> items) {
        this.items = items;
    }

    public boolean removeItem(Record record) {
        // Matches by equals and notifies even when nothing was removed.
        boolean removed = items.remove(record);
        notifyDataSetChanged();
        return removed;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int indexOfItem(Record record) {
        return getItems().indexOf(record);
    }

    public TileFragment getFragment(int position) {
        return fragments.get(Integer.valueOf(position));
    }

    /**
     * Unlike indexOfItem, this matches on name and returns the first hit, or -1 when no record has
     * that name.
     */
    public int findPosition(Record record) {
        for (int i = 0; i < getItems().size(); i++) {
            if (getItems().get(i).getName().equals(record.getName())) {
                return i;
            }
        }
        return -1;
    }
}
