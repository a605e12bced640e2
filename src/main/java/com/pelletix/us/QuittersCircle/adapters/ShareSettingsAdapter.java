/*
 * Lists supporters as rows with an avatar, full name, colored bar and share switch. Each row's
 * switch state is kept in a Boolean array indexed by position. Toggling a switch updates that slot
 * and recolors the row, and getSelected hands the same array to callers so they can read the
 * choices. The array's length is set from the list's size at construction, and every slot starts
 * unchecked.
 */
package com.pelletix.us.QuittersCircle.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.model.person.Person;

import java.util.ArrayList;
import java.util.Arrays;

public class ShareSettingsAdapter extends BaseAdapter {

    class ShareSettingHolder {
        TextView name;
        BetterCircleImageView avatar;
        View bar;
    }

    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<Person> supporters;
    /**
     * One slot per supporter, filled with FALSE so the unboxing in getView never meets null.
     */
    private final Boolean[] checkedStates;

    public ShareSettingsAdapter(Context context, ArrayList<Person> supporters) {
        this.context = context;
        this.supporters = supporters;
        this.inflater = LayoutInflater.from(context);
        this.checkedStates = new Boolean[supporters.size()];
        Arrays.fill(checkedStates, Boolean.FALSE);
    }

    private void tintSupporterBar(ShareSettingHolder holder, int position) {
        View barView = holder.bar;
        // Supporters get a red bar; other entries and null entries get dark gray. The
        // checked-state step in getView then sets the bar color again.
        int barRes = (supporters.get(position) != null && supporters.get(position).isSupporter()) ? R.color.qc_red : R.color.dark_gray;
        barView.setBackgroundColor(ContextCompat.getColor(context, barRes));
    }

    public Boolean[] getSelected() {
        // Returns the adapter's own array, not a copy, so later toggles show up in an array that
        // was already handed out.
        return this.checkedStates;
    }

    @Override
    public int getCount() {
        return supporters.size();
    }

    @Override
    public Object getItem(int position) {
        return supporters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ShareSettingHolder holder = new ShareSettingHolder();

        // A fresh row is inflated on every call and convertView is ignored, so no view state from
        // another position carries over.
        convertView = inflater.inflate(R.layout.list_items_share_settings, null);
        convertView.setTag(holder);

        holder = (ShareSettingHolder) convertView.getTag();

        holder.name = (TextView) convertView.findViewById(R.id.share_setting_supporter_name);
        holder.bar = convertView.findViewById(R.id.view_bar_setting);
        holder.avatar = (BetterCircleImageView) convertView.findViewById(R.id.img_share_setting_supporter);

        Switch shareValue = (Switch) convertView.findViewById(R.id.switch_share_setting);
        final View bar = convertView.findViewById(R.id.view_bar_setting);
        final RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_share_setting);

        tintSupporterBar(holder, position);

        // The listener is attached before the switch is set from checkedStates. As a result,
        // setChecked(true) on the new, unchecked switch fires it and writes the same value back to
        // the slot.
        shareValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    bar.setBackgroundColor(ContextCompat.getColor(context, R.color.qc_red));
                    // position is captured for each row, so each switch writes only its own slot.
                    checkedStates[position] = true;
                } else {
                    rl.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
                    bar.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
                    checkedStates[position] = false;
                }
            }
        });

        if (checkedStates[position]) {
            shareValue.setChecked(true);
            rl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            bar.setBackgroundColor(ContextCompat.getColor(context, R.color.qc_red));
        } else {
            shareValue.setChecked(false);
            rl.setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray));
            bar.setBackgroundColor(ContextCompat.getColor(context, R.color.dark_gray));
        }

        PersonTable personTable = new PersonTable(QCApplication.getInstance());
        // Skips a null entry. The avatar is looked up by getJanrainId, and the name is the first
        // and last name joined by a space.
        if(supporters.size() > 0 && supporters.get(position) != null) {
            personTable.loadProfileImage(holder.avatar, supporters.get(position).getJanrainId());
            holder.name.setText(supporters.get(position).getFirstName() + " " + supporters.get(position).getLastName());
        }

        return convertView;
    }

}
