/*
 * One stored answer to a quit-history question, read from a database row or turned into
 * ContentValues under the keys _id, question and answer.
 */
package com.pelletix.us.QuittersCircle.model.quithistory;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

public class QuitHistoryAnswer implements QuitHistoryRecord {
    private String id;
    private String question;
    private String answer;

    public QuitHistoryAnswer() {
    }

    public QuitHistoryAnswer(Cursor cursor) {
        fromCursor(cursor);
    }

    public QuitHistoryAnswer(String id, String question, String answer) {
        this.id = id;
        this.question = question;
        this.answer = answer;
    }

	/**
	 * Copies the cursor's current row into ContentValues; a column absent from the row leaves the
	 * matching field null because getAsString returns null for a missing key.
	 */
	private void fromCursor(Cursor cursor) {
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);

		id = values.getAsString("_id");
		question = values.getAsString("question");
		answer = values.getAsString("answer");
	}

	@Override
	public String getId() {
		return id;
	}

	public String getAnswer() {
		return answer;
	}

	/**
	 * Uses the same keys that fromCursor reads, so writing these values and reading the row back
	 * gives the same id, question and answer.
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", id);
		contentValues.put("question", question);
		contentValues.put("answer", answer);
		return contentValues;
	}
}
