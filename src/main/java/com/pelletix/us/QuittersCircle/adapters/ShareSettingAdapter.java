/*
 * Backs a single-choice list of people. Each row shows a profile image, a full name and a radio
 * button, and tapping a button makes that row the only chosen one. The choice lives in the
 * checkedStates array, one entry per person. getView reads it to paint each row, and the radio
 * click handler rewrites it before asking the list to redraw. Callers read the choice back through
 * getSelected.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareSettingAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;

    private ArrayList<Person> supporters;
    /**
     * One flag per person, indexed like supporters. It is sized once from the list given to the
     * constructor and filled with false, so no row starts chosen.
     */
    private final Boolean[] checkedStates;

    // set the context and list in the constructor
    public ShareSettingAdapter(Context context, ArrayList<Person> supporters) {
        this.context = context;
        this.supporters = supporters;
        inflater = LayoutInflater.from(context);
        checkedStates = new Boolean[supporters.size()];
        Arrays.fill(checkedStates, false);
    }

    /**
     * Colors the row's side bar purple for a non-null person whose isSupporter is true, and dark
     * gray otherwise, including for a null entry.
     */
    private void highlightRow(ViewHolder holder, int row) {
        if (supporters.get(row) != null && supporters.get(row).isSupporter())
            holder.bar.setBackgroundColor(ContextCompat.getColor(context, R.color.qc_purple));
        else
            holder.bar.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
    }

    /**
     * Returns the same array the click handler writes, so callers see later choices without asking
     * again. After any click, exactly one entry is true.
     */
    public Boolean[] getSelected() {
        return checkedStates;
    }

    public int getCount() {
        return supporters.size();
    }

    public Object getItem(int position) {
        return supporters.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {

        // Each call inflates a fresh row and does not use convertView, so the holder, views and
        // click listener built here belong to this row alone.
        final ViewHolder viewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.list_items_share_setting_radiobutton, null);
        view.setTag(viewHolder);
        final ViewHolder holder = (ViewHolder) view.getTag();

        holder.nameView = ((TextView) view.findViewById(R.id.share_setting_supporter_name_radiobutton));
        holder.bar = (view.findViewById(R.id.view_bar_setting_radiobutton));
        holder.profileImage = (BetterCircleImageView) view.findViewById(R.id.img_share_setting_supporter_radiobutton);

        final RadioButton rdButton = (RadioButton) view.findViewById(R.id.radioButton_share_setting_radiobutton);
        final RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.rl_share_setting_radiobutton);

        final View bar = view.findViewById(R.id.view_bar_setting_radiobutton);

        // Runs before the checked-state block below, which sets the bar color again, so on screen
        // the bar follows the chosen state.
        highlightRow(holder, position);

        rdButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every choice flag. The color calls inside the loop only touch
                        // this row's views; the other rows get their unchosen colors when
                        // notifyDataSetChanged redraws them from checkedStates.
                        for (int i = 0; i < supporters.size(); i++) {
                            rl.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
                            bar.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
                            checkedStates[i] = false;
                        }

                        checkedStates[position] = true;
                        rl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.qc_purple));

                        // The redraw runs getView again for the visible rows, so each radio
                        // button's checked state and colors are rebuilt from the flags. With three
                        // people and a tap on row 1, the flags become false, true, false.
                        notifyDataSetChanged();
                    }
                }
        );
        if (checkedStates[position]) {
            rdButton.setChecked(true);
            rl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            bar.setBackgroundColor(ContextCompat.getColor(context, R.color.qc_purple));
        } else {
            rdButton.setChecked(false);
            rl.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
            bar.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
        }
        // The name and image are filled only for a non-null person; a null entry keeps the
        // inflated layout's defaults.
        if (supporters != null && supporters.get(position) != null) {
            PersonTable personTable = new PersonTable(QCApplication.getInstance());
            personTable.loadProfileImage(holder.profileImage, supporters.get(position).getJanrainId());
            holder.nameView.setText(supporters.get(position).getFirstName()+" "+supporters.get(position).getLastName());
        }
        return view;
    }

    class ViewHolder {
        TextView nameView;
        View bar;
        BetterCircleImageView profileImage;
    }

}
