/*
 * Keeps the activeTiles table as a snapshot of a list of Record tiles, stored as ItemRecord rows
 * through the ModelDao base. saveTiles replaces the table with a given list. matchesTiles compares
 * the stored rows with a list by position. getActiveTiles reads the rows back as Records sorted by
 * order_id.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelletix.us.QuittersCircle.model.Identifiable;
import com.pelletix.us.QuittersCircle.model.item.ItemRecord;
import com.pelletix.us.QuittersCircle.model.entity.Record;
import com.pelletix.us.QuittersCircle.quitplan.data.model.PlanTile;

import java.util.ArrayList;
import java.util.Objects;

public class ActiveTilesTable extends ModelDao {

    public ActiveTilesTable(Context ctx) {
        super(ctx);
    }


    @Override
    protected ContentValues toValues(Identifiable object) {
        // Only ItemRecord objects can be written; any other Identifiable fails this cast with
        // ClassCastException.
        ItemRecord itemRecord = (ItemRecord) object;
        return toContentValues(itemRecord);
    }

    protected ContentValues toContentValues(ItemRecord itemRecord) {
        return itemRecord.toContentValues();
    }

    protected ItemRecord readTile(Cursor cursor) {
        return new ItemRecord(cursor);
    }


    @Override
    protected Identifiable fromCursor(Cursor cursor) {
        return readTile(cursor);
    }

    public void saveTiles(ArrayList<Record> tiles) {
        // Clearing first makes the table hold exactly the given list, so tiles missing from it are
        // dropped; an empty list leaves the table empty.
        deleteAll();
        for (Record tile : tiles) {
            // Each row's index comes from the tile's content read as a PlanTile, so every tile's
            // content must be readable that way.
            insert2(new ItemRecord(tile.getId(), tile.getCreateTime(),
                    tile.getDescription(), tile.getName(),
                    tile.getType(), tile.isActive(), tile.getContent(),
                    tile.contentAs(PlanTile.class).getIndex(), tile.getUpdatedTime()));
        }
    }

    @Override
    public String getTableName() {
        return "activeTiles";
    }

    public boolean matchesTiles(ArrayList<Record> tiles) {
        ArrayList<ItemRecord> currentTiles = findAll();

        // A different count means a change. Equal counts go on to a pairwise check, so the same
        // tiles in another order do not match.
        if (currentTiles.size() != tiles.size()) {
            return false;
        } else {
            for (int i = 0; i < currentTiles.size(); i++) {
                if (!currentTiles.get(i).getId().equals(tiles.get(i).getId())
                    || !Objects.equals(currentTiles.get(i).getUpdatedTime(), tiles.get(i).getUpdatedTime())) {
                    return false;
                }
            }

            return true;
        }
    }

    public ArrayList<Record> getActiveTiles() {
        SQLiteDatabase db = getDatabase();
        ArrayList<Record> tiles = new ArrayList<>();
        Cursor c;
        try {
            c = db.query(
                    "activeTiles",    // a. table
                    null,    // b. column names
                    null,    // c. selections
                    null,    // d. selections args
                    null,    // e. group by
                    null,    // f. having
                    "order_id");    // g. order by

            // On a query error the exception is printed and the tiles read so far are returned, or
            // an empty list if none were read.
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        tiles.add(new Record(c));
                    } while (c.moveToNext());
                }
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        closeDatabase();
        return tiles;
    }
}
