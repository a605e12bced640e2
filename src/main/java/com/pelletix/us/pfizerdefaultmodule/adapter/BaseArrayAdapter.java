package com.pelletix.us.pfizerdefaultmodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/** Base adapter that inflates a row layout and binds list items to it
 *
 */
public abstract class BaseArrayAdapter<E> extends ArrayAdapter<E> {
    private static final String tag = "com.pelletix.us.pfizerdefaultmodule.b.a";
    protected Context context;
    protected ArrayList<E> items;
    protected int layoutResId=0;
    public ViewHolder viewHolder;
    private static boolean debugMode = false;

    /** Constructor
     *
     * @param context - the context
     * @param layoutResourceId - the row layout resource
     * @param items - the items to display
     */
    public BaseArrayAdapter(Context context, int layoutResourceId, ArrayList<E> items)  {
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = new ArrayList<E>();
        this.items = items;
        this.layoutResId = layoutResourceId;
    }

    public static abstract class ViewHolder {

    }
    /**
     * This method creates the view holder for a newly inflated row
     * @return - view holder
     */
    public abstract ViewHolder createViewHolder();


    /** This protected method returns the view where the binding will take place
     *
     * @param viewContainer - the inflated row view
     * @return - the view to bind to
     */
    protected abstract View initView(View viewContainer);

    /** This method binds an item to a display object
     *
     * @param rowItem - the object
     * @param viewContainer - the container
     * @return - the bound view
     */
    protected abstract View bindView(E rowItem, View viewContainer);

    /** The method for getting the view, including binding, etc..
     *
     * @param position - the position of the item in the collection
     * @param currentDisplayView - the view to use when adding
     * @param parent - the parent view group
     * @return - the resulting view
     */
    public View  getView(int position, View currentDisplayView, ViewGroup parent) {
        View viewContainer = null;
        E rowItem = null;

        if (!items.isEmpty() ) {
            rowItem = items.get(position);
            viewContainer = currentDisplayView;

            if (viewContainer == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewContainer = inflater.inflate(layoutResId, null);
                viewHolder = createViewHolder();
                viewContainer = this.initView(viewContainer);
                viewContainer.setTag(viewHolder);
            }

            /** Bind the item to the view */
            return bindView(rowItem, viewContainer);
        }
        return currentDisplayView;
    }

}
