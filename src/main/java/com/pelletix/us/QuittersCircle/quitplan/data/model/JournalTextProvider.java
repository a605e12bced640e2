/*
 * Chooses journal strings from Android string resources, based on today's smoke count and a
 * target. Callers set both numbers, and each is zero until set. The stored event is kept for
 * callers and does not affect which text is chosen.
 */
package com.pelletix.us.QuittersCircle.quitplan.data.model;

import android.content.Context;

import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.model.event.stored.StoredEvent;

public class JournalTextProvider {
	
	private int smokesToday = 0;
	private int target = 0;
	
	private StoredEvent event;
	
	private final Context context;
	
	public JournalTextProvider(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * The test is strictly greater: with a target of 5, a count of 5 is not over target but 6 is,
	 * and the defaults of 0 and 0 are not over.
	 */
	private boolean isOverTarget() {
		return smokesToday > target;
	}
	
	public StoredEvent getEvent(){
		return event;
	}
	
	public void setSmokesToday(int smokesToday) {
		this.smokesToday = smokesToday;
	}
	
	public void setEvent(StoredEvent event) {
		this.event = event;
	}
	
	public String getJournalText() {
		return context.getString(isOverTarget() ? R.string.daily_journal_text_4 : R.string.daily_journal_text_2);
	}
	
	public void setTarget(int target) {
		this.target = target;
	}
	
	public String getSmokeCountText() {
		// A count of exactly 1 selects text_3; 0, 2 and any higher count use text_2.
		return context.getString(getSmokesToday() == 1 ? R.string.journal_smoke_count_today_text_3 : R.string.journal_smoke_count_today_text_2);
	}
	
	public int getSmokesToday() {
		return smokesToday;
	}
}
