/*
 * Lists contacts as rows with a name, an optional photo and an invite button. The button opens a
 * choice dialog built from the invite_options array. Choice 0 emails the contact, using its url
 * field as the address; choice 1 texts it, using its title field as the phone number. Both
 * messages carry store links and the current person's quitter code. Each contact's description is
 * shown as its name and also used in the email body.
 */
package com.pelletix.us.QuittersCircle.quitplan.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Utils.AppUtils;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.quitplan.data.model.TileDetails;

import java.util.ArrayList;
import java.util.Arrays;

public class InviteContactsAdapter extends RecyclerView.Adapter {
	private final Activity activity;
	private final ArrayList<TileDetails> contacts;
	/**
	 * Refreshed from the current person each time an invite option is chosen.
	 */
	private String referralCode = null;

	public InviteContactsAdapter(Activity activity, ArrayList<TileDetails> contacts) {
		this.activity = activity;
		this.contacts = contacts;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		// The cast holds because inflateHolder creates every holder.
		bindContact((InviteContactsAdapter.ContactViewHolder) viewHolder, position);
	}


	public InviteContactsAdapter.ContactViewHolder inflateHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_contact_item, parent, false);
		return new InviteContactsAdapter.ContactViewHolder(view);
	}

	public void bindContact(final InviteContactsAdapter.ContactViewHolder holder, int position) {
		holder.nameLabel.setText(contacts.get(position).getDescription());
		if (contacts.get(position).getImage() != null) {
			holder.photo.setCircleImage(contacts.get(position).getImage());
		}

		holder.inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The option list is read from resources at click time; its order must match the
				// indexes handled in the switch below.
				final ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(activity.getResources().getStringArray(R.array.invite_options)));
				AppUtils.showChoiceDialog(activity, null, arrayList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Read when an option is chosen, so the code is current at send time
						// rather than at bind time.
						referralCode = PersonManager.getInstance().getCurrentPerson().getQuitterCode();
						// Indexes other than 0 and 1 send nothing.
						switch (i) {
							case 0:
								// getAdapterPosition is read at click time, so a row that has
								// moved since binding still resolves to the contact it now shows.
								String email = contacts.get(holder.getAdapterPosition()).getUrl();
								String to = email == null ? "" : email;
								String subject = activity.getString(R.string.email_invite_supporter_subject);
								// Format arguments go in this order: contact name, Android store
								// link, iOS store link, referral code. The links are wrapped
								// through Html.fromHtml for the email body.
								String message = String.format(activity.getString(R.string.email_invite_supporter),
										contacts.get(holder.getAdapterPosition()).getDescription(),
										Html.fromHtml("<a>https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle</a>"),
										Html.fromHtml("<a>https://itunes.apple.com/us/app/keynote/id981867763?mt=8</a>"),
										referralCode);
								AppUtils.sendEmail(activity, to, subject, message);
								break;
							case 1:
								String phoneNumber = contacts.get(holder.getAdapterPosition()).getTitle();
								// The SMS uses the same link and code order as the email but
								// passes plain URL strings, with no HTML.
								String tos = String.format(activity.getString(R.string.sms_invite_supporter),
										"https://play.google.com/store/apps/details?id=com.pelletix.us.QuittersCircle",
										"https://itunes.apple.com/us/app/keynote/id981867763?mt=8",
										referralCode);


								AppUtils.sendSms(activity, phoneNumber == null ? "" : phoneNumber, tos);
								break;
						}
					}
				});
			}
		});
	}


	@Override
	public int getItemCount() {
		return contacts.size();
	}

	public class ContactViewHolder extends RecyclerView.ViewHolder {
		final BetterCircleImageView photo;
		final TextView nameLabel;
		final Button inviteButton;

		ContactViewHolder(View view) {
			super(view);

			photo = (BetterCircleImageView) view.findViewById(R.id.profileImage);
			nameLabel = (TextView) view.findViewById(R.id.profileName);
			inviteButton = (Button) view.findViewById(R.id.addFriend);
		}

	}

}
