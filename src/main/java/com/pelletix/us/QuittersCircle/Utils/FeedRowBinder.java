/*
 * Builds one non-selectable header row for an ExpandableListView that shows the latest feed event
 * of a given type for a person. bindRow is the only public entry point: it turns a type name into
 * an EventType and hands off to a per-type bind method. Each bind method inflates its own layout,
 * adds it as a header, and reads the latest event of that type from a new EventDatabase. It then
 * fills the message (often the first word dark gray and the rest light gray), the relative time
 * and usually the profile image. The shared field lastUserId holds the person of the most recently
 * loaded event, and most profile click listeners read it when clicked; some rows also resolve
 * linked article, card or tip content and tint a highlight background from a background query.
 */
package com.pelletix.us.QuittersCircle.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.Widget.BetterCircleImageView;
import com.pelletix.us.QuittersCircle.activities.InnerCircleIDCardActivity;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.database.event.PersonTable;
import com.pelletix.us.QuittersCircle.database.event.TipsTable;
import com.pelletix.us.QuittersCircle.model.content.ContentItem;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.QuittersCircle.model.event.QCEvent;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.QuittersCircle.quitplan.dialog.DialogUtils;

/**
 * Stateful binder: every bind call overwrites lastUserId, so one instance's click listeners depend
 * on which bind ran last. Each call adds a new header, so calling bindRow twice for the same list
 * stacks two rows.
 */
public class FeedRowBinder{
	private final String goodLabel = "Good";
	/**
	 * Compared case-insensitively with the mood enum's name to choose the bad-mood status icon.
	 */
	private final String badLabel = "Bad";
	/**
	 * Compared case-insensitively with the mood enum's name to choose the okay-mood status icon.
	 */
	private final String okayLabel = "Okay";
	/**
	 * Person id of the event loaded by the latest bind call. Listeners built with
	 * openUserProfile(lastUserId) read it at click time, not at bind time.
	 */
	private String lastUserId = null;
	
	/**
	 * Serves MoodUpdate, CountUpdate and MoodAndCountUpdate, but always queries the latest
	 * MoodAndCountUpdate event and then branches on the type that event carries. Text and time are
	 * filled only when the event id equals personId; otherwise the row keeps its layout defaults
	 * apart from the profile image and click handler.
	 */
	private void bindMoodRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		View row = inflater.inflate(R.layout.inner_circle_smoked_list_item,null);
		TextView messageTxt = (TextView)row.findViewById(R.id.smoked_message_profile_name);
		TextView timeTxt=(TextView)row.findViewById(R.id.smoked_time_duration);
		BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
		// The null data and false selectable flag make the header inert to list item clicks; only
		// the profile image reacts to taps.
		listView.addHeaderView(row, null, false);
		Person person = PersonManager.getInstance().getCurrentPerson();
		EventDatabase eventDatabase = new EventDatabase(context);
		// Unlike the other rows, this click listener captures the event itself, so it opens this
		// event's person even if lastUserId changes later.
		final QCEvent event = eventDatabase.getLatestEvent(personId, EventType.MoodAndCountUpdate);
		lastUserId = event.getPerson();
		
		profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(event.getPerson());
				
			}
		});
		
		loadProfileImage(event, profileImg);
		
		// This guard also covers the time text, so a mismatched id leaves both message and time
		// unset.
		if(event.getEventId().equals(personId))
		{
			// The type is matched by its enum name, case-insensitively, rather than by an enum
			// comparison.
			if(event.getType().name().equalsIgnoreCase("CountUpdate"))
			{
				String smokedMessage = event.getEventDescription();
				String firstWord=null;
				String smokedText;
				// Text of length 0 or 1 is not split. For "Alex smoked 3 today" the split with
				// limit 2 gives firstWord "Alex" and smokedText "smoked 3 today"; a single word
				// gives an empty remainder.
				if(!TextUtils.isEmpty(smokedMessage)&&smokedMessage.length()>1)
				{
					String[] split = smokedMessage.split(" ", 2);
					firstWord = split[0];
					smokedText = split.length<2?"":split[1];
				}
				else
				{
					smokedText = null;
				}
				// A leading space is added so the light-gray remainder is separated from the
				// dark-gray first word.
				setTwoColorText(messageTxt, firstWord, " "+smokedText, R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
			}
			else if(event.getType().name().equalsIgnoreCase("MoodUpdate")) 
			{
				
				// The mood name picks the icon further down. A mood that matches none of the three
				// labels leaves bitmap null, and then the message text is never set.
				String mood = event.getMoodEventType().name();
				if(person!=null&&mood!=null)
				{
					String smokedMessage = event.getEventDescription();
					// The message is assumed non-null here; its first word becomes bold and black.
					// For example, "Alex feels good" gives 4.
					int firstWordCount = smokedMessage.split(" ", 2)[0].length();//get the length of first word
					// Two spaces are appended: the last one is covered by the icon and the other
					// keeps a gap. "Alex feels good" (15 chars) becomes 17 chars, and the icon
					// spans 16 to 17.
					String smokedText = smokedMessage+"  ";
					SpannableStringBuilder sp = new SpannableStringBuilder(smokedText);
					if(mood != null){
						Bitmap bitmap=null ;
						// Three separate ifs, not else-if; at most one can match because the
						// labels differ.
						if(mood.equalsIgnoreCase("Good")){
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.status_great_v3_0);
						}
						if(mood.equalsIgnoreCase(okayLabel)){
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.status_ok_v2_1);
						}
						if(mood.equalsIgnoreCase(badLabel)){
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.status_bad_v3_0);
						}
						// All three spans and the setText happen only when an icon was found, so
						// plain text is never shown on its own for this type.
						if(bitmap!=null){
							sp.setSpan(new ImageSpan(context, bitmap,0), smokedText.length()-1, smokedText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//Span to replace text with the span image
							// Bold and black cover the range from 0 to the first word's length, so
							// only the name portion stands out against the layout's default color.
							sp.setSpan(new StyleSpan(Typeface.BOLD), 0, firstWordCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, firstWordCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);/** Set span to make the first word black * */
							messageTxt.setText(sp, TextView.BufferType.SPANNABLE);  
						}
					}
				}
			}
			else if(event.getType().name().equalsIgnoreCase("MoodAndCountUpdate"))
			{
				
				// Same rendering as the MoodUpdate branch; only the source of the first-word
				// length differs, and both come from the same split.
				String mood = event.getMoodEventType().name();
				if(person!=null&&mood!=null)
				{
					String smokedMessage = event.getEventDescription();
					String[] split = smokedMessage.split(" ", 2);
					int firstWordCount = split[0] .length();//get the length of first word
					String smokedText = smokedMessage+"  ";
					SpannableStringBuilder sp = new SpannableStringBuilder(smokedText);
					if(mood != null){
						Bitmap bitmap=null ;
						if(mood.equalsIgnoreCase("Good")){
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.status_great_v3_0);
						}
						if(mood.equalsIgnoreCase(okayLabel)){
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.status_ok_v2_1);
						}
						if(mood.equalsIgnoreCase(badLabel)){
							bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.status_bad_v3_0);
						}
						if(bitmap!=null){
							sp.setSpan(new ImageSpan(context, bitmap,0), smokedText.length()-1, smokedText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//Span to replace text with the span image
							sp.setSpan(new StyleSpan(Typeface.BOLD), 0, firstWordCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, split[0] .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);/** Set span to make the first word black * */
							messageTxt.setText(sp, TextView.BufferType.SPANNABLE);  
						}
					}
				}
			}
			
			// Relative time is taken from the event's creation timestamp using the application
			// context.
			timeTxt.setText(DateUtils.getRelativeTimeString(event.getCreatedTimestamp(), QCApplication.getInstance() ));
		}
		
	}
	
	/**
	 * Shared body for simple typed events: loads the latest event of the given type and shows its
	 * description split into a dark first word and a light remainder. It has no highlight and uses
	 * the smoke-free layout for every type passed in.
	 */
	private void bindTypedRow(final Context context,EventType type, LayoutInflater inflater, String personId,final ExpandableListView listView) {
		

		View row = inflater.inflate(R.layout.smoke_free_row,null);
		listView.addHeaderView(row, null, false);
		
		BetterCircleImageView profileImgView = (BetterCircleImageView) row.findViewById(R.id.profile_img);
		TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
	
		
		EventDatabase eventDatabase = new EventDatabase(context);
	
		// The listener captures this event, so a click opens its own person regardless of later
		// binds.
		final QCEvent event = eventDatabase.getLatestEvent(personId, type);
		lastUserId = event.getPerson();
		profileImgView.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(event.getPerson());
				
			}
		});
		loadProfileImage(event, profileImgView);
		
		timeTxtView.setText(DateUtils.getRelativeTimeString(event.getCreatedTimestamp(), QCApplication.getInstance() ));
		
		

		String description = event.getEventDescription();
		// A null, empty or single-character description leaves the text view at its layout
		// default.
		if(!TextUtils.isEmpty(description)&&description.length()>1)
		{
			String[] split = description.split(" ", 2);
			// Example: "Sam visited a doctor" shows "Sam" in dark gray followed by " visited a
			// doctor" in light gray.
			setTwoColorText(eventTxtView, split[0]==null?""  : split[0], " "+(split.length<2||split[1]==null?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
		}

		
		
		
	}

	/**
	 * Defers loading until the first pre-draw pass, when the view has already been laid out.
	 */
	private void loadImageOnPreDraw(final Context context, final String url,
			final ImageView imageView) {
		imageView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Remove after the first run so it doesn't fire
						// forever
						imageView.getViewTreeObserver()
								.removeOnPreDrawListener(this);
						// The listener removes itself first, so the load runs once even though
						// pre-draw fires on every frame.
						new PhotoLoader().loadImage(imageView, url, context.getResources());
						// Returning true lets the current draw go ahead instead of cancelling it.
						return true;
					}
				});
	}

	/**
	 * Looks up the quit team of lookupId off the main thread, then colors the background on the
	 * main thread. Callers pass personId as lookupId and the event's person as currentId.
	 */
	private void tintHighlightLayout(final RelativeLayout highlightLayout, final String lookupId, final String currentId) {
		(new AsyncTask<Void, Void, String>() {
			final EventDatabase service = new EventDatabase(QCApplication.getInstance());
			String teamId = null;
			@Override
			protected String doInBackground(Void... params) {
				// The team id is stored in a field as well as returned; onPostExecute reads the
				// field, not its result argument.
				teamId = service.getQuitTeamId(lookupId);
				return teamId;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null or empty team id leaves the background untouched. Otherwise an equal id
				// (case ignored) gives the primary color and any other id gives maroon.
				if (!TextUtils.isEmpty(this.teamId)) {
					if (currentId.equalsIgnoreCase(this.teamId)) {
						highlightLayout.setBackgroundResource(R.color.primary);
					} else {
						highlightLayout.setBackgroundResource(R.color.maroon);
					}
				}
			}
		}).execute();
	}

	/**
	 * Overwrites the view's text with text1 in color1, then appends text2 in color2. The order
	 * matters because setText replaces any previous content.
	 */
	private void setTwoColorText(TextView textView, String text1, String text2,
			int color1, int color2) {
		Spannable span = new SpannableString(text1);
		span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QCApplication.getInstance(), color1)), 0,
				span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Each part gets its own SpannableString so the two color spans never overlap.
		textView.setText(span);
		span = new SpannableString(text2);
		span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(QCApplication.getInstance(), color2)), 0,
				span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.append(span);
	}

	/**
	 * Delegates the image load for the event's person to PersonTable, using the application
	 * context rather than the caller's.
	 */
	private void loadProfileImage(QCEvent event,
			BetterCircleImageView profileImage) {
		final PersonTable table = new PersonTable(QCApplication.getInstance());
		table.loadProfileImage(profileImage, event.getPerson());
	}
	
	/**
	 * Opens the ID-card screen for another existing person, shows a toast for a person no longer
	 * stored, and does nothing for an empty id or the current person's own id.
	 */
	private void openUserProfile(String personId){
		final PersonTable table = new PersonTable(QCApplication.getInstance());
		// Existence is queried before the id checks, so the lookup also runs for ids that are then
		// ignored.
		boolean personExists = table.personExists(personId);
		if (!TextUtils.isEmpty(personId) &&
				!personId.equals(PersonManager.getInstance().getCurrentPerson().getJanrainId())) {
			// The activity is started from the application context with the person id passed
			// through DialogUtils.
			if(personExists){
				DialogUtils.startActivity(QCApplication.getInstance(), InnerCircleIDCardActivity.class, personId);	
			}else{
				// A missing person gets a long toast with the friend_delete string instead of
				// navigation.
				Toast
				.makeText(
						QCApplication.getInstance(),
						QCApplication.getInstance().getResources().getString(R.string.friend_delete),
						Toast.LENGTH_LONG).show();				
			}
		}
	}

	/**
	 * Article share row: resolves the shared article by the event's content id and shows its
	 * image, text, date and title under the sharer's name.
	 */
	private void bindArticleRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		View row = inflater.inflate(R.layout.inner_circle_quit_article_item,null);
		listView.addHeaderView(row, null, false);
		ImageView articleImage = null;
		TextView timeTxt=(TextView)row.findViewById(R.id.quitarticle_time_elapsed);
		TextView nameTxt = (TextView)row.findViewById(R.id.quitarticle_person_name);
		BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.quitarticle_profile_img);
		articleImage = (ImageView)row.findViewById(R.id.quitarticle_image);
		TextView postDescrip=(TextView)row.findViewById(R.id.quitarticle_post_description);
		TextView postTime=(TextView)row.findViewById(R.id.quitarticle_date);
		TextView postTitle=(TextView)row.findViewById(R.id.quitarticle_post_heading);
		final RelativeLayout highlightLayout = (RelativeLayout)row.findViewById(R.id.highlight_article);
		
		final EventDatabase service = new EventDatabase(context);
		final QCEvent content = service.getLatestEvent(personId, EventType.articleShare);
		lastUserId = content.getPerson();
		
		// Starts the background team lookup now; the background color may change after the rest of
		// the row is filled.
		tintHighlightLayout(highlightLayout, personId, lastUserId);
		
		profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(lastUserId);
				
			}
		});
		
		
		String innerCircText = null;
		String contentId = content.getContent();
		ContentDao oQuitArticle = new ContentDao(QCApplication.getInstance());
		// The content id from the event is used as a local id for the article store.
		ContentItem findByLocalId = oQuitArticle
							.findByLocalId(contentId);
		// When the article is not on the device, only a toast is shown and every article field
		// stays at its layout default.
		if (findByLocalId != null) {
			// The image is loaded only when a URL exists; otherwise the image view keeps its
			// layout content.
			if (findByLocalId.getImageUrl()!=null) {
				loadImageOnPreDraw(context, findByLocalId.getImageUrl(),
						articleImage);
			}

			String description = content.getInnerCircleText();
			// Text of length 0 or 1 (or null) leaves the name view unchanged.
			if(description!=null&&description.length()>1){
				String[] descriptionSplit = description.split(" ", 2);
				setTwoColorText(nameTxt, descriptionSplit[0]==null?""  : descriptionSplit[0], " "+(descriptionSplit.length<2||descriptionSplit[1]==null?"":descriptionSplit[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
			}
			
			// Events whose inner-circle text equals the quitter_circle_says string show the app
			// logo as background instead of a person's photo.
			if(QCApplication.getInstance().getResources().getString(R.string.quitter_circle_says).equalsIgnoreCase(content.getInnerCircleText())){
				profileImg.setBackgroundResource(R.drawable.logo_qc);
			}
			else{
				loadProfileImage(content, profileImg);
			}
			innerCircText = findByLocalId.getText();
			// The article text is parsed as HTML, so markup becomes styled text rather than
			// literal tags.
			postDescrip.setText(Html.fromHtml(innerCircText));
			timeTxt.setText(DateUtils.getRelativeTimeString(content
					.getCreatedTimestamp(), QCApplication.getInstance()));
			// The article's own timestamp is formatted with a full month name, two-digit day and
			// four-digit year; this differs from the share time shown in timeTxt.
			postTime.setText(DateUtils.formatDate(findByLocalId.getTimestamp(),
					"MMMM dd, yyyy"));
			postTitle.setText(findByLocalId.getTitle());
		} else {
			// The toast uses the application context, so it can be shown without an activity
			// reference.
			Toast.makeText(
					QCApplication.getInstance(),
					QCApplication.getInstance().getResources().getString(R.string.you_do_not_have_this_article_on_your_device_yet),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Quit card share row: shows the card picture, the sharer's name text, the time and the
	 * profile image.
	 */
	private void bindQuitCardRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		
		View row = inflater.inflate(R.layout.inner_circle_quit_card_item,null);
		listView.addHeaderView(row, null, false);
		BetterCircleImageView profileImg = (BetterCircleImageView)row.findViewById(R.id.quitCard_profile_img);
		ImageView articleImage = (ImageView) row.findViewById(R.id.quitCard_picture);
		TextView nameTxt = (TextView) row.findViewById(R.id.quitCard_person_name);
		TextView timeTxt = (TextView) row.findViewById(R.id.quitCard_time_elapsed);
		final RelativeLayout highlightLayout = (RelativeLayout)row.findViewById(R.id.highlight_quitcard);
		
		final EventDatabase service = new EventDatabase(context);
		final QCEvent content = service.getLatestEvent(personId, EventType.quitCardShare);
		lastUserId = content.getPerson();
		
		// Same background highlight lookup as the article and tip rows.
		tintHighlightLayout(highlightLayout, personId, lastUserId);
		
		profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(lastUserId);
			}
		});
		
		String innerCircText = null;
		String contentId = content.getContent();
		ContentDao oQuitCard = new ContentDao(context);
		ContentItem findByLocalId = oQuitCard.findByLocalId(contentId);
		// The picture is requested only when the card content exists locally. The name, time and
		// profile image below are filled either way.
		if (findByLocalId != null) ImageLoader.loadImage(findByLocalId.getImageUrl(), articleImage, new ImageLoader.OnBitmapLoadedListener() {
	        @Override
	        public void onBitmapLoaded(View view, Bitmap bitmap) {
	            // A null bitmap from the loader is ignored, leaving the layout's image in place.
	            if(bitmap != null) {
	                ((ImageView) view).setImageBitmap(bitmap);
	            }
	        }
	    });
		
		// Same first-word split as the other rows. Text of length 0 or 1 leaves the name view
		// unchanged.
		innerCircText = content.getInnerCircleText();
		if(innerCircText!=null&&innerCircText.length()>1){
			String[] split = innerCircText.split(" ", 2);
			setTwoColorText(nameTxt, split[0]==null?""  : split[0], " "+(split.length<2||split[1]==null?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
		}
		timeTxt.setText(DateUtils.getRelativeTimeString(content.getCreatedTimestamp(), QCApplication.getInstance()));
		
		// The profile image is loaded last, after all text fields are set.
		loadProfileImage(content, profileImg);
		
	}

	 /**
	  * Quit tip share row: the event's content id is trimmed and parsed as an integer tip id. Text
	  * that is not numeric makes Integer.parseInt throw NumberFormatException.
	  */
	 private void bindQuitTipRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		 	
		 View row = inflater.inflate(R.layout.inner_circle_quit_tip_item,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxt=(TextView)row.findViewById(R.id.quitTip_time_elapsed);
		 TextView nameTxt = (TextView)row.findViewById(R.id.quitTip_person_name);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.quitTip_profile_img);
		 TextView postDescrip=(TextView)row.findViewById(R.id.quitTip_article_description);
		 TextView postTime=(TextView)row.findViewById(R.id.quitTip_article_date);
		 final RelativeLayout highlightLayout = (RelativeLayout)row.findViewById(R.id.highlight_tip);
		
		final EventDatabase service = new EventDatabase(context);
		final QCEvent content = service.getLatestEvent(personId, EventType.quitTipShare);
		lastUserId = content.getPerson();
		
		tintHighlightLayout(highlightLayout, personId, lastUserId);
		
		profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(lastUserId);
				
			}
		});
		
		 String contentId = content.getContent();
		 TipsTable table = new TipsTable(QCApplication.getInstance());
		 TipScheduler tipScheduler = new TipScheduler(PersonManager.getInstance().getCurrentPerson());
		 // The stored tip is converted through a TipScheduler built for the current person, then
		 // turned into styled text by the static buildTipSpannable.
		 Spannable wordToSpan = TipScheduler.buildTipSpannable(tipScheduler.toTip(table.getTip(Integer.parseInt(contentId.trim()))));
		 String description = content.getInnerCircleText();
		 if(description!=null&&description.length()>1){
			 String[] split = description.split(" ", 2);
				setTwoColorText(nameTxt, split[0]==null?""  : split[0], " "+(split.length<2||split[1]==null?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
		 }
		 
		 timeTxt.setText(DateUtils.getRelativeTimeString(content.getCreatedTimestamp(), QCApplication.getInstance()));
		 postDescrip.setText(wordToSpan);
		 // The post date is the event's creation time formatted as day, full month and year, with
		 // a trailing space in the pattern.
		 postTime.setText(DateUtils.formatDate(content.getCreatedTimestamp(), "dd MMMM yyyy "));
		
		 loadProfileImage(content, profileImg);
	 }

	 /**
	  * Tip post row: only the poster's name text, the time and the profile image; no content
	  * lookup and no highlight.
	  */
	 private void bindQuitTipPostRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			
		 View row = inflater.inflate(R.layout.tip_post_item_xml,null);
		 listView.addHeaderView(row, null, false);
		 TextView messageTxt = (TextView)row.findViewById(R.id.smoked_message_profile_name);
		 TextView timeTxt=(TextView)row.findViewById(R.id.smoked_time_duration);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
		
		final EventDatabase service = new EventDatabase(context);
		final QCEvent content = service.getLatestEvent(personId, EventType.quitTipPost);
		lastUserId = content.getPerson();
		profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(lastUserId);
				
			}
		});
		// TextUtils.isEmpty covers both null and empty; the length check also skips
		// single-character text.
		String innerCircleText = content.getInnerCircleText();
    	if(!TextUtils.isEmpty(innerCircleText)&&innerCircleText.length()>1)
		 {
    		String[] split = innerCircleText.split(" ", 2);
			setTwoColorText(messageTxt, split[0]==null?""  : split[0], " "+(split.length<2||split[1]==null?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
		 }
		 
    	timeTxt.setText(DateUtils.getRelativeTimeString(content.getCreatedTimestamp(), QCApplication.getInstance()));
		
    	loadProfileImage(content, profileImg);
		
		
	}

	 /**
	  * Supporter joined row: shows the latest supporterQuitTeam event with the split two-color
	  * text, the time and the profile image.
	  */
	 private void bindSupporterJoinedRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		 View row = inflater.inflate(R.layout.supporter_joined,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent supporterQuitTeamEvent = service.getLatestEvent(personId, EventType.supporterQuitTeam);
		 lastUserId = supporterQuitTeamEvent.getPerson();
		 profileImg.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserProfile(lastUserId);
					
				}
			});
		 // Null or single-character text leaves the message view at its layout default.
		 String innerCircleText = supporterQuitTeamEvent.getInnerCircleText();
		 if(innerCircleText!=null&&innerCircleText.length()>1){
				String[] split = innerCircleText.split(" ", 2);
				
				 setTwoColorText(eventTxtView, split[0]==null?""  : split[0], " "+(split.length<2||split[1]==null?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
			}
		 
		 timeTxtView.setText(DateUtils.getRelativeTimeString(supporterQuitTeamEvent.getCreatedTimestamp(), QCApplication.getInstance() ));
		 loadProfileImage(supporterQuitTeamEvent, profileImg);
	 }
	 
	 /**
	  * Check-in row: the inner-circle text is shown as is, without the two-color split.
	  */
	 private void bindQuitterCheckInRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView)
	 {
		 View row = inflater.inflate(R.layout.user_joined_item,null);
			listView.addHeaderView(row, null, false);
			TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
			TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
			BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
			final EventDatabase service = new EventDatabase(context);
			final QCEvent quitterCheckInPreviousEvent = service.getLatestEvent(personId, EventType.quitterCheckInPrevious);
			lastUserId = quitterCheckInPreviousEvent.getPerson();
			
			profileImg.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserProfile(lastUserId);
					
				}
			});
			
			// The text is set directly, so a null value clears the view rather than keeping its
			// layout default.
			eventTxtView.setText(quitterCheckInPreviousEvent.getInnerCircleText());
			
			timeTxtView.setText(DateUtils.getRelativeTimeString(quitterCheckInPreviousEvent.getCreatedTimestamp(), QCApplication.getInstance() ));
			
			loadProfileImage(quitterCheckInPreviousEvent, profileImg);
			
	 }
	 
	 /**
	  * Mood ring share row: shows the inner-circle text with a mood icon at the end and a bold
	  * black first word.
	  */
	 private void bindMoodRingRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			View row= inflater.inflate(R.layout.shared_mood_ring,null);
			listView.addHeaderView(row, null, false);
			TextView timeTxt=(TextView)row.findViewById(R.id.joined_time_duration);
			TextView nameTxt = (TextView)row.findViewById(R.id.user_joined_name_with_description);
			BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);

			EventDatabase service = new EventDatabase(context);
			
			final QCEvent moodRingShare = service.getLatestEvent(personId, EventType.moodRingShare);
			lastUserId = moodRingShare.getPerson();
			profileImg.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserProfile(lastUserId); 

				}
			});

			// Stays 0 when there is no text, which makes the bold and color spans empty.
			int firstWordLength = 0; 
			if(moodRingShare.getInnerCircleText()!=null){
				String[] split = moodRingShare.getInnerCircleText().split(" ", 2);//split the text to get first word
				firstWordLength = split[0].length();//get the length of first word
			} 	
			// One trailing space is appended so the icon can take the place of that space. For "Jo
			// feels okay" (13 chars), mood is 14 chars and the icon spans 13 to 14.
			String mood = moodRingShare.getInnerCircleText()+" ";
			// The mood enum's name selects the icon through the labels below.
			String level = moodRingShare.getMoodEventType().name();

			SpannableStringBuilder sp = new SpannableStringBuilder(mood);//Span the text
			if(level != null){
				Bitmap bitmap=null ;
				// This row decodes icons with the application's resources, where the mood row uses
				// the caller's context.
				if(level.equalsIgnoreCase("Good")){
					bitmap = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.status_great_v3_0);
				}
				if(level.equalsIgnoreCase(okayLabel)){
					bitmap = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.status_ok_v2_1);
				}
				if(level.equalsIgnoreCase(badLabel)){
					bitmap = BitmapFactory.decodeResource(QCApplication.getInstance().getResources(), R.drawable.status_bad_v3_0);
				}
				if(bitmap!=null){
					// Unlike the mood row there is no extra gap space, so the icon sits straight
					// after the text.
					sp.setSpan(new ImageSpan(QCApplication.getInstance(),bitmap, 0), mood.length()-1, mood.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//Span to replace text with the span image
					// Bold and black cover only the first word, found by splitting on the first
					// space.
					sp.setSpan(new StyleSpan(Typeface.BOLD), 0, firstWordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, firstWordLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);/** Set span to make the first word black * */
					nameTxt.setText(sp, TextView.BufferType.SPANNABLE);  
				}
			}
			timeTxt.setText(DateUtils.getRelativeTimeString(moodRingShare.getCreatedTimestamp(), QCApplication.getInstance() ));
			loadProfileImage(moodRingShare, profileImg);
	 }
	 
	 /**
	  * Supporter message row: sets the message text and time; no profile image is loaded for this
	  * type.
	  */
	 private void bindMsgSupportersRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		 View row = inflater.inflate(R.layout.user_joined_item,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent quitterMsgSupporters = service.getLatestEvent(personId, EventType.quitterMsgSupporters);
		 lastUserId = quitterMsgSupporters.getPerson();
		 profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(lastUserId);
			}
		});
		 // Plain text with no color split; a null value clears the view.
		 eventTxtView.setText(quitterMsgSupporters.getInnerCircleText());
			
		 timeTxtView.setText(DateUtils.getRelativeTimeString(quitterMsgSupporters.getCreatedTimestamp(), QCApplication.getInstance() ));
		
	 }
	 
	 /**
	  * Completed goal row: plain inner-circle text, time and profile image.
	  */
	 private void bindCompletedGoalRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			
		 View row = inflater.inflate(R.layout.complete_goal_item,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent completedGoal = service.getLatestEvent(personId, EventType.completedGoal);
		 lastUserId = completedGoal.getPerson();
		 profileImg.setOnClickListener (new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 openUserProfile(lastUserId);
				
			 }
		 });
		 profileImg.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserProfile(lastUserId);
					
				}
			});
		 // The text is shown without the first-word coloring used by most other rows.
		 eventTxtView.setText(completedGoal.getInnerCircleText());
			
		 timeTxtView.setText(DateUtils.getRelativeTimeString(completedGoal.getCreatedTimestamp(), QCApplication.getInstance() ));
		
		 loadProfileImage(completedGoal, profileImg);
	 }
	 
	 /**
	  * Milestone add row: two-color text, time and profile image, using the milestone layout.
	  */
	 private void bindMilestoneAddRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			
		 View row = inflater.inflate(R.layout.milestone_add_xml,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent addMilestone = service.getLatestEvent(personId, EventType.addMilestone);
		 lastUserId = addMilestone.getPerson();
		 profileImg.setOnClickListener (new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 openUserProfile(lastUserId);
			 }
		 });

		
		String innerCircleText = addMilestone.getInnerCircleText();
	 	if(!TextUtils.isEmpty(innerCircleText)&&innerCircleText.length()>1)
		{
	 		String[] split = innerCircleText.split(" ", 2);
			// When the text has no space, split returns one element and the remainder becomes
			// empty, so only the first word is shown.
			setTwoColorText(eventTxtView, split[0], " "+(split.length<2?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
		}
		 
		timeTxtView.setText(DateUtils.getRelativeTimeString(addMilestone.getCreatedTimestamp(), QCApplication.getInstance() ));
		loadProfileImage(addMilestone, profileImg);
	}
	 
	 /**
	  * Goal add row: same steps as the milestone add row, with the goal layout and the addGoal
	  * event type.
	  */
	 private void bindGoalAddRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			
		 View row = inflater.inflate(R.layout.goal_add,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
		 final EventDatabase service = new EventDatabase(context);
		final  QCEvent addGoal = service.getLatestEvent(personId, EventType.addGoal);
		 lastUserId = addGoal.getPerson();
		 profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserProfile(lastUserId);
			}
		});
		String innerCircleText = addGoal.getInnerCircleText();
	 	if(!TextUtils.isEmpty(innerCircleText)&&innerCircleText.length()>1)
		{
	 		String[] split = innerCircleText.split(" ", 2);
			setTwoColorText(eventTxtView, split[0], " "+(split.length<2?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
		}
		 
		timeTxtView.setText(DateUtils.getRelativeTimeString(addGoal.getCreatedTimestamp(), QCApplication.getInstance()));
		loadProfileImage(addGoal, profileImg);
	}
	 
	 /**
	  * Milestone today row: reuses the milestone layout with the milestoneToday event type and the
	  * same two-color text.
	  */
	 private void bindMilestoneTodayRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			
		 View row = inflater.inflate(R.layout.milestone_add_xml,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		 BetterCircleImageView profileImg =  (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent milestoneToday = service.getLatestEvent(personId, EventType.milestoneToday);
		 lastUserId = milestoneToday.getPerson();
		 profileImg.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 openUserProfile(lastUserId);
			}
		});
		 
			String innerCircleText = milestoneToday.getInnerCircleText();
			if(!TextUtils.isEmpty(innerCircleText)&&innerCircleText.length()>1)
			{
				String[] split = innerCircleText.split(" ", 2);
				setTwoColorText(eventTxtView, split[0]==null?""  : split[0], " "+(split.length<2||split[1]==null?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
			}
			 
		 timeTxtView.setText(DateUtils.getRelativeTimeString(milestoneToday.getCreatedTimestamp(), QCApplication.getInstance() ));
		 loadProfileImage(milestoneToday, profileImg);
	 }
	 
	 /**
	  * Day 1 row: text and time only, with no profile image or click handler. lastUserId is still
	  * updated.
	  */
	 private void bindDay1Row(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		 View row = inflater.inflate(R.layout.user_joined_item,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent day1 = service.getLatestEvent(personId, EventType.day1);
		 lastUserId = day1.getPerson();
		
		 eventTxtView.setText(day1.getInnerCircleText());
			
		 timeTxtView.setText(DateUtils.getRelativeTimeString(day1.getCreatedTimestamp(), QCApplication.getInstance() ));
	 }
	 
	 /**
	  * Day 2 row: same steps as the Day 1 row, for the day2 event type.
	  */
	 private void bindDay2Row(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		 View row = inflater.inflate(R.layout.user_joined_item,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent day2 = service.getLatestEvent(personId, EventType.day2);
		 lastUserId = day2.getPerson();
		
		 eventTxtView.setText(day2.getInnerCircleText());
			
		 timeTxtView.setText(DateUtils.getRelativeTimeString(day2.getCreatedTimestamp(), QCApplication.getInstance() ));
	 }
	 
	 /**
	  * Week 1 row: same text-and-time pattern for the week1 event type.
	  */
	 private void bindWeek1Row(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		 View row = inflater.inflate(R.layout.user_joined_item,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent week1 = service.getLatestEvent(personId, EventType.week1);
		 lastUserId = week1.getPerson();
			
		 eventTxtView.setText(week1.getInnerCircleText());
			
		 timeTxtView.setText(DateUtils.getRelativeTimeString(week1.getCreatedTimestamp(), QCApplication.getInstance() ));
		
	 }
	 
	 /**
	  * Week 2 row: same text-and-time pattern for the week2 event type.
	  */
	 private void bindWeek2Row(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
		 View row = inflater.inflate(R.layout.user_joined_item,null);
		 listView.addHeaderView(row, null, false);
		 TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
		 TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
			
		 final EventDatabase service = new EventDatabase(context);
		 final QCEvent week2 = service.getLatestEvent(personId, EventType.week2);
		 lastUserId = week2.getPerson();
		 eventTxtView.setText(week2.getInnerCircleText());
			
		 timeTxtView.setText(DateUtils.getRelativeTimeString(week2.getCreatedTimestamp(), QCApplication.getInstance() ));
		
	 }
	 
	 /**
	  * Inner circle share row: shows either a separate name and message, or a colored name
	  * followed by the rest of the description.
	  */
	 private void bindInnerCircleShareRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			View row = inflater.inflate(R.layout.share_smoke_item,null);
			listView.addHeaderView(row, null, false);
			BetterCircleImageView circleImageView = (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
			TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
			TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
			TextView eventTxtUserName = (TextView) row.findViewById(R.id.user_name);
			final EventDatabase service = new EventDatabase(context);
			final QCEvent innerCircleShared = service.getLatestEvent(personId, EventType.innerCircleShare);
			lastUserId = innerCircleShared.getPerson();
			circleImageView.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserProfile(lastUserId);
				}
			});
		
			String description = innerCircleShared.getEventDescription();
			// the user's name and message are joined by "-^-^"
			if(description!=null&&description.contains("-^-^")){
				// The separator is regex-escaped because split takes a pattern. For example,
				// "Sam-^-^Hello all" gives "Sam" and "Hello all".
				String[] splitArray = description.split("-\\^-\\^");
				String nameOfUser = splitArray[0] == null ? "" : splitArray[0];
				String messageByUser = splitArray[1] == null ? "": splitArray[1];
				eventTxtUserName.setVisibility(View.VISIBLE);
				// Hyphens, plus signs, dots, carets, colons and commas are stripped from the name.
				// For example, "Sam." becomes "Sam".
				nameOfUser = nameOfUser.replaceAll("[\\-\\+\\.\\^:,]","");
				eventTxtUserName.setText(nameOfUser);
				eventTxtView.setText(messageByUser);
			}else{
				eventTxtUserName.setVisibility(View.GONE);
				// replace matches the inner-circle text literally and removes every occurrence
				// of it.
				String updateEventDescription = innerCircleShared.getEventDescription().replace(innerCircleShared.getInnerCircleText(), "");
				// The inner-circle text is shown dark gray first, then the description with that
				// text removed, in light gray.
				setTwoColorText(eventTxtView, innerCircleShared.getInnerCircleText(), " "+updateEventDescription, R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
			}
			
			timeTxtView.setText(DateUtils.getRelativeTimeString(innerCircleShared.getCreatedTimestamp(), QCApplication.getInstance() ));
			
			loadProfileImage(innerCircleShared, circleImageView);
		}
	 
	 /**
	  * Smoke-free row: same steps as bindTypedRow, written out for the smokeFree type.
	  */
	 private void bindSmokeFreeRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			View row = inflater.inflate(R.layout.smoke_free_row,null);
			listView.addHeaderView(row, null, false);
			BetterCircleImageView circleImageView = (BetterCircleImageView) row.findViewById(R.id.profile_img);
			
			TextView timeTxtView = (TextView) row.findViewById(R.id.joined_time_duration);
			TextView eventTxtView = (TextView) row.findViewById(R.id.user_joined_name_with_description);
		
			EventDatabase service = new EventDatabase(context);
			final QCEvent smokeFree = service.getLatestEvent(personId, EventType.smokeFree);
			lastUserId = smokeFree.getPerson();
			circleImageView.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserProfile(lastUserId);
					
				}
			});

			String description = smokeFree.getEventDescription();
			// Null, empty or single-character descriptions leave the text view unchanged.
			if(!TextUtils.isEmpty(description)&&description.length()>1)
			{
				String[] split = description.split(" ", 2);
				setTwoColorText(eventTxtView, split[0]==null?""  : split[0], " "+(split.length<2||split[1]==null?"":split[1]), R.color.qc_text_dark_gray, R.color.qc_text_light_gray);
			}

			
			timeTxtView.setText(DateUtils.getRelativeTimeString(smokeFree.getCreatedTimestamp(), QCApplication.getInstance() ));
			
			loadProfileImage(smokeFree, circleImageView);
		}
	 
	 /**
	  * Visited-doctor events reuse the generic typed row and its smoke-free layout.
	  */
	 private void bindVisitedDoctorRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			this.bindTypedRow(context,EventType.visitedDoctor, inflater, personId, listView);
		}
	 
	 /**
	  * Quit-fund creation events also reuse the generic typed row.
	  */
	 private void bindCreateQuitFundRow(final Context context,LayoutInflater inflater,String personId,final ExpandableListView listView) {
			this.bindTypedRow(context, EventType.createQuitFund,inflater, personId, listView);
	 }
	 
	 /**
	  * Adds one header row for the event type named by typeName, for the given person. Each call
	  * adds another header to listView.
	  */
	 public void bindRow (final Context context,String typeName, LayoutInflater inflater,String personId,final ExpandableListView listView) {
			// valueOf is case-sensitive and throws IllegalArgumentException for a name that is not
			// an EventType constant.
			EventType type = EventType.valueOf(typeName);
			switch(type) {
			case MoodUpdate:
			case CountUpdate :
			case MoodAndCountUpdate:
				// All three mood and count types go to the same method, which then branches on the
				// stored event's own type.
				bindMoodRow(context, inflater,personId, listView);			
				break;
			case addGoal:
				bindGoalAddRow(context, inflater,personId, listView);			
				break;
			case addMilestone:
				bindMilestoneAddRow(context, inflater,personId, listView);
				break;
			case articleShare:
				bindArticleRow(context, inflater,personId, listView);		
				break;
			case quitTipShare:
				bindQuitTipRow(context, inflater,personId, listView);
				break;
			case quitCardShare:
				bindQuitCardRow(context, inflater,personId, listView);
				break;
			case quitTipPost:
				bindQuitTipPostRow(context, inflater,personId, listView);
				break;
			case supporterQuitTeam:
				bindSupporterJoinedRow(context, inflater,personId, listView);
				break;
			case quitterCheckInPrevious:
				bindQuitterCheckInRow(context, inflater,personId, listView);					
				break;
			case moodRingShare:
				bindMoodRingRow(context, inflater,personId, listView);							
				break;
			case quitterMsgSupporters:
				bindMsgSupportersRow(context, inflater,personId, listView);
				break;
			case completedGoal:
				bindCompletedGoalRow(context, inflater,personId, listView);
				break;
			case milestoneToday:
				bindMilestoneTodayRow(context, inflater,personId, listView);
				break;
			case day1:
				bindDay1Row(context, inflater,personId, listView);					
				break;
			case day2:
				bindDay2Row(context, inflater,personId, listView);
				break;
			case week1:
				bindWeek1Row(context, inflater,personId, listView);
				break;
			case week2:
				bindWeek2Row(context, inflater,personId, listView);
				break;
			case innerCircleShare:
				bindInnerCircleShareRow(context, inflater,personId, listView);
				break;
			case smokeFree:
				bindSmokeFreeRow(context, inflater,personId, listView);
				break;
			case visitedDoctor:
				bindVisitedDoctorRow(context, inflater,personId, listView);
				break;
			case createQuitFund:
				bindCreateQuitFundRow(context, inflater,personId, listView);
				break;
			// Any other event type adds no row and changes no state.
			default:
				break;
			}

	 }

}
