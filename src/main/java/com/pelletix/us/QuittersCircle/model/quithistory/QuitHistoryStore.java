/*
 * Keeps quit-history answers in the "quitHistory" table through ModelDao. ModelDao's storage and
 * lookup go through toValues and fromCursor, which here convert to and from QuitHistoryAnswer.
 * Answer ids carry a "quitHistoryAnswer" prefix that getAnswerFor adds.
 */
package com.pelletix.us.QuittersCircle.model.quithistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelletix.us.QuittersCircle.database.event.ModelDao;
import com.pelletix.us.QuittersCircle.model.Identifiable;

public class QuitHistoryStore extends ModelDao {
	public QuitHistoryStore(Context context) {
		super(context);
	}

	@Override
	protected ContentValues toValues(Identifiable candidate) {
		// Only QuitHistoryAnswer is accepted; any other Identifiable makes this cast throw
		// ClassCastException.
		QuitHistoryAnswer quitHistoryAnswer = (QuitHistoryAnswer) candidate;
		return toContentValues(quitHistoryAnswer);
	}

	protected ContentValues toContentValues(QuitHistoryAnswer quitHistoryAnswer) {
		return quitHistoryAnswer.toContentValues();
	}

	protected QuitHistoryAnswer fromCursor2(Cursor cursor) {
		return new QuitHistoryAnswer(cursor);
	}

	public String getAnswerFor(String id) {
		// The key is the prefix plus the caller's id, so id "3" looks up "quitHistoryAnswer3";
		// with no such row the method returns null.
		QuitHistoryAnswer quitHistoryAnswer = (QuitHistoryAnswer) findById("quitHistoryAnswer" + id);
		return quitHistoryAnswer != null ? quitHistoryAnswer.getAnswer() : null;
	}

	@Override
	protected Identifiable fromCursor(Cursor cursor) {
		return fromCursor2(cursor);
	}

	@Override
	public String getTableName() {
		return "quitHistory";
	}

	// The quit history is complete once all six answers are stored
	public boolean isComplete() {
		// The count must be exactly six, so a table holding seven rows reports incomplete.
		return findAll().size() == 6;
	}
}
