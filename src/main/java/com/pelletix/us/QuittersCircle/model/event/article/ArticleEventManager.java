/*
 * Keeps one shared AsyncList of article-share events and wires its hooks to the event database.
 * Adding an item saves it, persisting an item updates its stored timestamp, and both fetching and
 * cache loading read every articleShare event. canLoadMore reports whether any such event is
 * stored, and the start and finish hooks broadcast loading messages. Each database call opens a
 * new EventDatabase on the application context.
 */
package com.pelletix.us.QuittersCircle.model.event.article;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.R;
import com.pelletix.us.QuittersCircle.database.event.EventDatabase;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.event.EventType;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class ArticleEventManager extends AsyncList {

    private ArticleEventManager(){
        super();
    }

    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static final ArticleEventManager INSTANCE = new ArticleEventManager();
    public static ArticleEventManager getInstance(){ return INSTANCE; }

    @Override
    protected void onItemAdded(Object article) {
        insertArticle((ArticleEvent) article);
    }

    /**
     * deleteArticle here only calls updateEventTimestamp on the database for the given article.
     */
    @Override
    protected void persistItem(Object article){
        deleteArticle((ArticleEvent) article);
    }

    /**
     * Runs the same query as loadCachedItems; castList turns any null entry into an empty
     * ArticleEvent.
     */
    @Override
    protected ArrayList<ArticleEvent> fetchItems() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return ArticleEvent.castList(db.getEventsByType(EventType.articleShare));
    }

    public void save(Object article) { saveArticle((ArticleEvent) article);  }

    @Override
    protected ArrayList<ArticleEvent> loadCachedItems() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return ArticleEvent.castList(db.getEventsByType(EventType.articleShare));
    }

    @Override
    protected boolean canLoadMore() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return (db.hasEventType(EventType.articleShare));
    }

    @Override
    protected void onLoadStart() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingArticles);
    }

    @Override
    protected void onLoadFinished() {
        QCApplication.sendMessageBroadcast(PfizerMessage.LoadingArticlesFinished);
    }

    /**
     * True when a stored event has the fixed content identifier below and, as its inner-circle
     * text, the quitter_circle_says string resolved for the device's current locale.
     */
    public boolean hasIntroArticle() {
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        return db.existsWhere(
                "content=? AND innerCircleText=? ",
                new String[] {"0251fef6-62b7-4d2d-bf7c-99347a033ca8", QCApplication.getInstance().getString(R.string.quitter_circle_says)});
    }
    /**
     * Calls super.add rather than save, which would route back here through the override and
     * recurse without end.
     */
    public void saveArticle(ArticleEvent article){
        super.add(article);
    }

    /**
     * Reached through onItemAdded whenever AsyncList adds an item.
     */
    protected void insertArticle(ArticleEvent article){
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        db.saveEvent(article);
    }

    protected void deleteArticle(ArticleEvent article){
        EventDatabase db = new EventDatabase(QCApplication.getInstance());
        db.updateEventTimestamp(article);
    }



}
