/*
 * Looks up active asset records in the assets table, using ModelDao's generic query helpers with
 * Record as the model. Every finder filters on is_active equal to 1. Most finders pass their
 * values as bound arguments. findByNames instead builds an escaped IN list and then sorts the
 * results by the index of each record's PlanTile content.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AssetDao extends ModelDao<Record> {
    public AssetDao(Context context) {
        super(context);
    }

    @Override
    protected ContentValues toValues(Record assetRecord) {
        return assetRecord.toContentValues();
    }

    @Override
    protected Record fromCursor(Cursor cursor) {
        return new Record(cursor);
    }

    public Record findByName(String name) {
        // Returns only the first active row with this name, through ModelDao.queryOne, or null
        // when no row matches.
        return findOne("name=? AND is_active=?", new String[]{name, String.valueOf(1)});
    }

    public ArrayList<Record> findByNames(List<String> names) {
        // each name is quoted and escaped so it can not alter the query
        List<String> quotedNames = new ArrayList<>();
        for (String name : names) {
            // String.valueOf turns a null entry into the text null, so that entry is matched
            // literally instead of failing; a name such as o'b becomes 'o''b'.
            quotedNames.add(DatabaseUtils.sqlEscapeString(String.valueOf(name)));
        }
        return sortByPriority(queryAll("name in (" + TextUtils.join(",", quotedNames) + ") AND is_active=?", new String[] {String.valueOf(1)}));
    }

    private static ArrayList<Record> sortByPriority(ArrayList<Record> assets) {
        // Sorts in place in ascending order of PlanTile index, so indexes 3, 1, 2 come back as 1,
        // 2, 3; Collections.sort is stable, so records with equal indexes keep the order the query
        // returned.
        Collections.sort(assets, new Comparator<Record>() {
            @Override
            public int compare(Record assetOne, Record assetTwo) {
                double priorityOne = assetOne.contentAs(PlanTile.class).getIndex();
                double priorityTwo = assetTwo.contentAs(PlanTile.class).getIndex();

                if (priorityOne > priorityTwo) {
                    return 1;
                } else if (priorityOne < priorityTwo) {
                    return -1;
                }
                return 0;
            }
        });
        return assets;
    }

    public ArrayList<Record> findByType(String type) {
        return queryAll("type=? AND is_active=?", new String[]{type, String.valueOf(1)});
    }

    @Override
    public String getTableName() {
        return "assets";
    }

    public ArrayList<Record> findByCt2Description() {
        return queryAll("description=? AND is_active=?", new String[]{"CT2", String.valueOf(1)});
    }

    /**
     * Each fixed-type finder passes one hard-coded type id to findByType and returns every active
     * record of that type, unsorted.
     */
    public ArrayList<Record> findFixedAssetOne() {
        return findByType("01ddfe73-4a0a-4607-991c-d3027c96e576");
    }

    public ArrayList<Record> findFixedAssetTwo() {
        return findByType("d731fd61-70b6-400f-93b4-ab975848f462");
    }

    public ArrayList<Record> findFixedAssetThree() {
        return findByType("e091710c-0599-417d-aa30-c1e09b037515");
    }

    public ArrayList<Record> findByTypeExcludingJournal() {
        // Returns active records of this fixed type but leaves out those whose description is
        // journal, which are the rows findJournal draws from.
        return queryAll("type=? AND is_active = ? AND description != ?", new String[]{"cefe514f-864e-4dca-b531-21328c4bc331", String.valueOf(1), "journal"});
    }

    public Record findJournal() {
        // Returns only the first active journal row, whatever its type, or null.
        return findOne("is_active=? AND description = ?", new String[]{String.valueOf(1), "journal"});
    }

    public ArrayList<Record> findFixedAssetFour() {
        return findByType("1fd5816a-8584-45c8-8cb2-f83d2c8b0558");
    }
}
