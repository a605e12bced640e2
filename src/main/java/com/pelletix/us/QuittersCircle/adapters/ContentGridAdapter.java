/*
 * Shows up to six content items as square cells in a grid. Positions 0 to 4 are content tiles with
 * an image and, unless the grid shows quit cards, an HTML title. Position 5 is a "see all" cell
 * with no bound data. The cell size is read once from a dimension resource. Each tile's image goes
 * to a PhotoLoader, either at once or after the first layout pass if the image view's width is
 * still zero.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.PhotoLoader;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.content.ContentType;

import java.util.ArrayList;
import java.util.List;

public class ContentGridAdapter extends BaseAdapter {

    private final Context context;
    private final int itemSize;
    private List<ContentItem> items;
    private final PhotoLoader imageHelper;
    public final ContentType seeAllType;
    /**
     * Checked in getView: a QuitCard grid hides the title text of every tile.
     */
    public final ContentType contentType;

    private class ContentItemHolder {
        final TextView text;
        final ImageView image;

        ContentItemHolder(View view, int viewImageId, int viewTextId) {
            image = (ImageView) view.findViewById(viewImageId);
            text = (TextView) view.findViewById(viewTextId);
        }
    }

    public ContentGridAdapter(Context aContext, ArrayList<ContentItem> list, ContentType type, ContentType seeAllType) {
        context = aContext;
        // Read once, in pixels; every newly inflated cell gets this value for both width and
        // height, so cells are square.
        itemSize = context.getResources().getDimensionPixelSize(R.dimen.quitspiration_grid_item_square_size);
        imageHelper = new PhotoLoader();
        items = list;
        this.contentType = type;
        this.seeAllType = seeAllType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to 4 are content tiles (type 0). Position 5 is the see-all cell (type 1),
        // and it is the only other reachable position because getCount caps at six.
        return position < 5 ? 0 : 1;
    }

    @Override
    public int getCount() {
        // Caps the grid at six cells: a list of 3 gives 3 cells, a list of 10 gives 6, and a null
        // list gives 0.
        return items != null ? (items.size() < 6 ? items.size() : 6) : 0;
    }

    @Override
    public Object getItem(int position) {
        // The see-all position returns null rather than a list element.
        return getItemViewType(position) == 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        int viewType = getItemViewType(position);
        if (convertView == null) {
            if (viewType == 0) {
                v = View.inflate(context, R.layout.viewitem, null);
                // The holder is stored as the tag so a recycled tile skips the findViewById
                // lookups. See-all cells get no tag, which is how the binding step below skips
                // them.
                v.setTag(new ContentItemHolder(v, R.id.img_quitspImage, R.id.tv_quitspText));
            } else if (viewType == 1) {
                v = View.inflate(context, R.layout.qpn_seeall_grid_item, null);
            }
            if (v != null) {
                // Layout params are set only on fresh inflation; a recycled view keeps the ones it
                // already has.
                v.setLayoutParams(new com.jess.ui.b_2.e(itemSize, itemSize));
            }

        }

        if (viewType == 0 && v.getTag() != null && v.getTag() instanceof ContentItemHolder) {
            final ContentItem item = items.get(position);
            final ContentItemHolder holder = (ContentItemHolder) v.getTag();
            // FIT_XY stretches the image to fill the square cell whatever its aspect ratio.
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            if(contentType == ContentType.QuitCard) {
                holder.text.setVisibility(View.GONE);
            } else {
                holder.text.setVisibility(View.VISIBLE);
                if (item != null && item.getTitle() != null) {
                    // Text matching the img-tag pattern is removed before Html.fromHtml, so inline
                    // image markup in a title does not reach the text cell.
                    holder.text.setText(Html.fromHtml(item.getTitle().replaceAll("<img.+/(img)*>","")));
                }
            }
            // Images are loaded only once the view has a size
            if (holder.image.getWidth() == 0) {
                holder.image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // The listener removes itself on its first call, so the image is requested
                        // once rather than on every later layout change.
                        holder.image.removeOnLayoutChangeListener(this);
                        if (item != null && item.getImageUrl() != null) {
                            imageHelper.loadImage(holder.image, item.getImageUrl(),context.getResources());

                        }
                    }
                });
            } else {
                if (item != null && item.getImageUrl() != null) {
                    // The view already has a width, as a recycled and laid-out tile does, so the
                    // image is requested at once.
                    imageHelper.loadImage(holder.image, item.getImageUrl(), context.getResources());
                }
            }
        }

        return v;
    }

}
