/*
 * Feeds an expandable list of posts, where each group is a PostDetails entry and its children are
 * the ItemText comments it holds. Group and child rows reuse views through holders and paint a
 * highlight from each item's selected and expanded flags. Each row loads the poster's profile
 * image by an id taken from getSummary and opens that person's ID card when the image is tapped.
 * The groups list is kept by reference, so changes the caller makes to it appear on the next
 * redraw.
 */
package com.pelletix.us.QuittersCircle.adapters.comments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;
import com.pelletix.us.QuittersCircle.activities.InnerCircleIDCardActivity;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.event.comment.item.ItemText;
import com.pelletix.us.QuittersCircle.model.event.comment.item.PostDetails;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;

import java.util.ArrayList;

public class CommentListAdapter extends BaseExpandableListAdapter {


    private Context context;
    private ArrayList<PostDetails> groups;
    private LayoutInflater inflater;
    /**
     * Holds the child most recently bound by getChildView. It is overwritten on every child bind,
     * so a tap handler must not read it later.
     */
    private ItemText selectedComment = null;

    public CommentListAdapter(Activity context, ArrayList<PostDetails> postDetails) {
        this.context = context;
        this.groups = postDetails;
        inflater = context.getLayoutInflater();
    }

    /**
     * Ignores an empty id and the current user's own id. For anyone else, it opens the ID card
     * screen if the person is in the local person table, and otherwise shows a toast with the
     * friend_delete string.
     */
    private void openProfile(String personId) {
        final PersonTable personTable = new PersonTable(QCApplication.getInstance());
        // This lookup runs before the id checks below, so it also runs for an empty id or the
        // user's own id.
        boolean personPresent = personTable.personExists(personId);

        if (!TextUtils.isEmpty(personId) && !personId.equals(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
            if (personPresent) {
                 DialogUtils.startActivity(QCApplication.getInstance(), InnerCircleIDCardActivity.class, personId);
            } else {
                Toast.makeText(QCApplication.getInstance(), QCApplication.getInstance().getResources().getString(R.string.friend_delete), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Creates a new PersonTable on each call and lets it put the image for janrainId into the
     * given view.
     */
    private void loadProfileImage(String janrainId, BetterCircleImageView profile_img) {
        PersonTable personTable = new PersonTable(QCApplication.getInstance());
        personTable.loadProfileImage(profile_img, janrainId);
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are read straight from the group's list, so both positions must be in range of
        // the current data.
        ArrayList<ItemText> chList = groups.get(groupPosition).getChildren();
        return chList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,

                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Writes the shared selectedComment field, which the rest of this method reads for this
        // row.
        selectedComment = (ItemText) getChild(groupPosition, childPosition);
        final ChildViewHolder holder;

        // A new row is inflated, its views are looked up once and the holder is stored as the tag.
        // A recycled row gets its holder back from the tag, so every field below must be set on
        // each bind to clear the previous item's values.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.comment_child_list_item, null);
            holder = new ChildViewHolder();
            holder.highlight = (RelativeLayout) convertView.findViewById(R.id.quitter_smoke_highlight);
            holder.nameView = (TextView) convertView.findViewById(R.id.smoked_message_profile_name);
            holder.commentView = (TextView) convertView.findViewById(R.id.comment_txt);
            holder.countView = (TextView) convertView.findViewById(R.id.commentsCount_textview);
            holder.profileImage = (BetterCircleImageView) convertView.findViewById(R.id.profile_img);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Selected and collapsed gives maroon; expanded gives primary. When neither flag is set,
        // the background is reset to the row's white.
        if (!selectedComment.isExpanded() || selectedComment.isSelected()) {
            if (!selectedComment.isExpanded() && selectedComment.isSelected())
                holder.highlight.setBackgroundColor(ContextCompat.getColor(context, R.color.maroon));
            else if (selectedComment.isExpanded() && selectedComment.isSelected())
                holder.highlight.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
            else
                holder.highlight.setBackgroundColor(Color.WHITE);
        } else
            holder.highlight.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        if (selectedComment != null) {
            holder.commentView.setText(selectedComment.getSpanned());
        }
        // getSummary serves as the person id for both the image load and the profile tap.
        loadProfileImage(selectedComment.getSummary(), holder.profileImage);
        // Copies the item into a final local so the tap handler keeps this row's comment after
        // selectedComment moves on to the next bound child.
        final ItemText comment = selectedComment;
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile(comment.getSummary());
            }
        });
        // label fills the count text and getTag fills the name text.
        holder.countView.setText(selectedComment.label);
        holder.nameView.setText(selectedComment.getTag());

        return convertView;
    }

    /**
     * Holder for the list items.
     */
    private final class ChildViewHolder {
        RelativeLayout highlight;
        TextView nameView;
        TextView commentView;
        TextView countView;
        BetterCircleImageView profileImage;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<ItemText> chList = groups.get(groupPosition).getChildren();
        return chList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_group_item, null);
            holder = new GroupViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.smoked_message_profile_name);
            holder.messageView = (TextView) convertView.findViewById(R.id.smoked_message_2);
            holder.timeView = (TextView) convertView.findViewById(R.id.smoked_time_duration);
            holder.profileImage = (BetterCircleImageView) convertView.findViewById(R.id.profile_img);
            holder.highlight = (RelativeLayout) convertView.findViewById(R.id.quitter_smoke_highlight_group);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The subtitle fills the name view, the spanned text the message and the note the time
        // view.
        holder.nameView.setText(groups.get(groupPosition).getSubtitle());
        holder.messageView.setText(groups.get(groupPosition).getSpanned());
        holder.timeView.setText(groups.get(groupPosition).getNote());
        // Same color rules as for child rows: selected and collapsed is maroon, expanded is
        // primary, and neither resets the background to white.
        if (!groups.get(groupPosition).isExpanded() || groups.get(groupPosition).isSelected()) {
            if (groups.get(groupPosition).isSelected() && !groups.get(groupPosition).isExpanded())
                holder.highlight.setBackgroundColor(ContextCompat.getColor(context, R.color.maroon));
            else if (groups.get(groupPosition).isSelected() && groups.get(groupPosition).isExpanded())
                holder.highlight.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
            else
                holder.highlight.setBackgroundColor(Color.WHITE);
        } else {
            holder.highlight.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        }


        // The image and listener are set again on every call because a recycled row may still
        // carry another group's values.
        loadProfileImage(groups.get(groupPosition).getSummary(), holder.profileImage);

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the group by position at tap time, so it reads whatever sits at that
                // index in the list when tapped.
                openProfile(groups.get(groupPosition).getSummary());


            }
        });

        return convertView;
    }

    /**
     * Holder for the group items.
     */
    private final class GroupViewHolder {
        TextView nameView;
        TextView messageView;
        TextView timeView;
        BetterCircleImageView profileImage;
        RelativeLayout highlight;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Always reports non-empty, even with zero groups, so the list will not switch to an empty
        // view on its own.
        return false;
    }
}
