/*
 * Keeps tip content in a single shared instance built on AsyncList, with all storage going through
 * a TipsTable created on each call. Inserts run in UpdateTask bodies and paged loads in a
 * RefreshTask, while load start and finish are announced by broadcasts. loadTips replaces
 * tipContents only after its task's work runs, so getTipContents returns the previous list until
 * then.
 */
package com.pelletix.us.QuittersCircle.model.content;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.Utils.SharedPreferencesStore;
import com.pelletix.us.QuittersCircle.database.event.TipsTable;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class TipContentManager extends AsyncList<TipContent> {
    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private final static TipContentManager INSTANCE = new TipContentManager();
    /**
     * Starts empty and is replaced as a whole, not appended to, by each loadTips call.
     */
    ArrayList<TipContent> tipContents = new ArrayList<>();
    /**
     * Holds the value returned by the last insertTips call, which is also stored in preferences as
     * the last tip insert id.
     */
    long savedCount;

    public static TipContentManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs synchronously on the caller's thread, always passing 0 as the final argument.
     */
    public ArrayList<TipContent> queryTips(String selection, String[] selections, int order) {
        TipsTable tipsTable = new TipsTable(QCApplication.getInstance());
        return tipsTable.queryTips(selection, selections, order, 0);
    }

    @Override
    protected ArrayList<TipContent> fetchItems() {
        return null;
    }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingQuitTips);
    }

    @Override
    public void onItemAdded(final TipContent tip) {

        new UpdateTask() {
            @Override
            protected void performWork() {
                TipsTable tipsTable = new TipsTable(QCApplication.getInstance());
                tipsTable.insertTip(tip);
            }
        }.execute();
    }

    /**
     * Results arrive asynchronously, so callers should read getTipContents after the finish
     * broadcast rather than right after calling this.
     */
    public void loadTips(final String selection, final String[] selectionArgs, final int orderBy, final int limitBy, final int pageNumber) {
        new RefreshTask() {
            @Override
            protected void performWork() {
                TipsTable tipsTable = new TipsTable(QCApplication.getInstance());
                tipContents = tipsTable.queryTipsPaged(selection, selectionArgs, orderBy, limitBy, pageNumber);
            }
        }.execute();
    }

    @Override
    protected ArrayList<TipContent> loadCachedItems() {
        TipsTable tipsTable = new TipsTable(QCApplication.getInstance());
        return tipsTable.getTips(-1);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingQuitTipsFinished);
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected void persistItem(final TipContent tipContent) {
        TipsTable tipsTable = new TipsTable(QCApplication.getInstance());
        tipsTable.updateTip(tipContent);
    }

    public void saveTips(final ArrayList<TipContent> tips) {
        new UpdateTask() {
            @Override
            protected void performWork() {
                TipsTable table = new TipsTable(QCApplication.getInstance());
                // The count returned by insertTips is what gets recorded as the last tip insert
                // id.
                savedCount = table.insertTips(tips);
                SharedPreferencesStore.setLastTipInsertId(QCApplication.getInstance(), savedCount);
            }
        }.execute();
    }

    /**
     * Returns the live list rather than a copy, so callers see whatever the latest loadTips
     * assigned.
     */
    public ArrayList<TipContent> getTipContents() {
        return tipContents;
    }

}
