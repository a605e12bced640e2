/*
 * Loads content items through ContentDao into shared list fields on a single instance, and
 * announces progress with app-wide broadcast messages. Each load method posts a loading message,
 * runs its queries in a FetchTask or RefreshTask, stores the results in fields and then posts the
 * matching finished message. Callers should read the getters after the finished message, because
 * the fields are assigned inside the task just before it is posted. Several article loaders put
 * one default item, found by a fixed local id, at the front of the loaded list. The AsyncList
 * hooks broadcast pendingMessage when a load starts and when it finishes.
 */
package com.pelletix.us.QuittersCircle.model.content;

import com.pelletix.us.QuittersCircle.QCApplication;
import com.pelletix.us.QuittersCircle.database.event.ContentDao;
import com.pelletix.us.QuittersCircle.model.AsyncList;
import com.pelletix.us.QuittersCircle.model.person.Person;
import com.pelletix.us.QuittersCircle.model.person.PersonManager;
import com.pelletix.us.pfizerdefaultmodule.Model.PfizerMessage;

import java.util.ArrayList;

public class ContentRepository extends AsyncList<ContentItem> {

    ArrayList<ContentItem> articles;
    ArrayList<ContentItem> recentArticles;
    ArrayList<ContentItem> secondaryArticles;
    ArrayList<ContentItem> supporterArticles;
    ArrayList<ContentItem> relatedArticles;
    ArrayList<ContentItem> quitCards;
    ArrayList<ContentItem> quitCardList;
    ArrayList<ContentItem> tips;
    /**
     * Set by loadCachedItems and broadcast by onLoadStart and onLoadFinished.
     */
    PfizerMessage pendingMessage = null;


    /**
     * Maps the three article types to the articles message, and Tip and QuitCard to their own
     * messages. Any other type gives null, so loadContent posts no loading message for it.
     */
    private PfizerMessage loadingMessageFor(ContentType type) {
        switch (type) {
            case Article:
            case ForSupporterArticles:
            case ForQuitterArticles:
                return PfizerMessage.LoadingArticles;
            case Tip:
                return PfizerMessage.LoadingQuitTips;
            case QuitCard:
                return PfizerMessage.LoadingQuitCards;
        }
        return null;
    }

    private void postMessage(PfizerMessage message) {
        QCApplication.sendMessageBroadcast(message);
    }

    /**
     * Uses the same grouping as loadingMessageFor, returning the finished message and null for
     * other types.
     */
    private PfizerMessage finishedMessageFor(ContentType type) {
        switch (type) {
            case Article:
            case ForSupporterArticles:
            case ForQuitterArticles:
                return PfizerMessage.LoadingArticlesFinished;
            case Tip:
                return PfizerMessage.LoadingQuitTipsFinished;
            case QuitCard:
                return PfizerMessage.LoadingQuitCardsFinished;
        }
        return null;
    }

    private void postFinishedMessage(PfizerMessage message) {
        QCApplication.sendMessageBroadcast(message);
    }

    private void setRecentArticles(ArrayList<ContentItem> recentArticles) {
        this.recentArticles = recentArticles;

    }

    private void setSupporterArticles(ArrayList<ContentItem> supporterArticles) {
        this.supporterArticles = supporterArticles;

    }

    private void setRelatedArticles(ArrayList<ContentItem> relatedArticles) {
        this.relatedArticles = relatedArticles;

    }
    final void setTips(ArrayList<ContentItem> tips) {
        this.tips = tips;

    }

    /**
     * Created when the class is loaded, so every caller shares the same lists.
     */
    private static final ContentRepository instance = new ContentRepository();

    public static ContentRepository getInstance() {
        return instance;
    }

    /**
     * Loads every article into the articles field, without the default-item step that the other
     * article loaders apply.
     */
    private void loadArticles() {
        postMessage(PfizerMessage.LoadingArticles);
        new FetchTask() {
            @Override
            protected void performWork() {
                ContentDao dao = new ContentDao(QCApplication.getInstance());
                articles = dao.findArticles();
                postFinishedMessage(PfizerMessage.LoadingArticlesFinished);
            }
        }.execute();
    }

    /**
     * Queries on the calling thread, unlike the load methods, and returns whatever the DAO finds.
     */
    public ContentItem getContent(int contentID) {
        ContentDao dao = new ContentDao(QCApplication.getInstance());
        ContentItem item = dao.findByContentId(contentID);
        return item;
    }

    /**
     * A localContentID of -1 ignores the type and loads all articles instead. Only Tip and
     * QuitCard results are stored; for an article type the task runs no query. For example,
     * loadContent(5, Article) posts LoadingArticles and then LoadingArticlesFinished without
     * changing any field.
     */
    public void loadContent(final int localContentID, final ContentType type) {

        if (localContentID == -1) {
            loadArticles();
            return;
        }

        PfizerMessage message = loadingMessageFor(type);

        if (message != null) {
            postMessage(message);
        }
        new FetchTask() {
            @Override
            protected void performWork() {
                ContentDao dao = new ContentDao(QCApplication.getInstance());

                if (type.ordinal() == ContentType.Tip.ordinal())
                {
                    tips = dao.findByTypes(localContentID, type);
                    setTips(tips);
                }
                if (type.ordinal() == ContentType.QuitCard.ordinal())
                {
                    quitCardList = dao.findByTypes(localContentID,type);
                }
                PfizerMessage message = finishedMessageFor(type);
                if (message != null) {
                    postFinishedMessage(message);
                }
            }
        }.execute();
    }
    /**
     * Fills three lists in one task: recent articles ordered by timestamp for orderType, related
     * articles for isForSupporter, and, for users who are both supporter and quitter, supporter
     * articles. A localContentID of -1 loads all articles instead.
     */
    public void loadArticlesByTimestamp(final int localContentID, final ContentType isForSupporter, final ContentType orderType) {
                if (localContentID == -1) {
                loadArticles();
                return;
            }

                postMessage(PfizerMessage.LoadingArticles);

                new FetchTask() {
                @Override
                protected void performWork() {
                ContentDao dao = new ContentDao(QCApplication.getInstance());

                recentArticles = dao.findByTypeOrdered(localContentID, "timestamp",orderType);
                /* Default article shown at the top of the list */
                ContentItem item = dao.findByLocalId("0251fef6-62b7-4d2d-bf7c-99347a033ca8");
                // With fetched [A, B] and default D: for ForQuitterArticles D overwrites A, giving
                // [D, B]; for any other order type D is inserted, giving [D, A, B], unless the
                // list already starts with D. An empty or null list is left as is.
                if(recentArticles!=null && recentArticles.size()>0) {
                    if (orderType == ContentType.ForQuitterArticles && item != null) {
                        recentArticles.set(0, item);
                    }
                    else if (item != null) {
                        if(!recentArticles.get(0).getLocalId().equalsIgnoreCase(item.getLocalId())) {
                            recentArticles.add(0, item);
                        }
                    }

                }
                setRecentArticles(recentArticles);

                /* Also load related articles */
                relatedArticles = dao.findByTypeOrdered(localContentID, "timestamp",isForSupporter);
                setRelatedArticles(relatedArticles);

                /* Load Supporter Articles */

                Person person = PersonManager.getInstance().getCurrentPerson();

                // If the person is not both supporter and quitter, supporterArticles keeps
                // whatever an earlier call stored.
                if(person.isSupporterFlag() && person.isQuitterFlag()) {
                    supporterArticles = dao.findByTypeOrdered(localContentID, "timestamp", ContentType.ForSupporterArticles);
                    // The default item is prepended whenever the list is non-empty and the default
                    // exists, with no check of the first entry.
                    if(supporterArticles!=null && supporterArticles.size()>0 && item != null) {
                        supporterArticles.add(0, item);
                    }
                    setSupporterArticles(supporterArticles);
                }

                postFinishedMessage(PfizerMessage.LoadingArticlesFinished);
            }
        }.execute();
    }


    /**
     * Replaces articles with those matching the sub-type and audience, then applies the same
     * default-item placement as loadArticlesByTimestamp: overwrite position 0 for
     * ForQuitterArticles, otherwise insert at the front unless it is already first.
     */
    public void loadArticlesFor(final ContentType subContentType, final String isForQuitterOrSupporter) {
        postMessage(PfizerMessage.LoadingArticles);

        new FetchTask() {
            @Override
            protected void performWork() {
                ContentDao dao = new ContentDao(QCApplication.getInstance());
                articles = dao.findBySubTypeOrdered(subContentType, isForQuitterOrSupporter);
                /* Default article shown at the top of the list */
                ContentItem item = dao.findByLocalId("0251fef6-62b7-4d2d-bf7c-99347a033ca8");
                if(articles!=null && articles.size()>0) {
                    if(subContentType == ContentType.ForQuitterArticles && item != null) {
                        articles.set(0, item);
                    }
                    else if(item!=null) {
                        if(!articles.get(0).getLocalId().equalsIgnoreCase(item.getLocalId()))
                         articles.add(0, item);
                    }
                }
                postFinishedMessage(PfizerMessage.LoadingArticlesFinished);
            }
        }.execute();
    }


    /**
     * Saves each item through a new DAO.
     */
    @Override
    protected void persistItem(ContentItem item) {
        ContentDao dao = new ContentDao(QCApplication.getInstance());
        dao.save(item);
    }

    @Override
    protected void onLoadFinished() {
        if (pendingMessage != null) {
            QCApplication.sendMessageBroadcast(pendingMessage);
        }
    }

    /**
     * Returns null and adds nothing; the lists are filled only by the explicit load methods.
     */
    @Override
    protected ArrayList<ContentItem> fetchItems() {
        return null;
    }

    @Override
    protected void onItemAdded(ContentItem item) {

    }

    /**
     * Delegates to AsyncList's replaceLast.
     */
    public void updateItem(ContentItem item) {

        super.replaceLast(item);
    }

    /**
     * Returns null right away; the real work runs in a task that fills articles, tips and quit
     * cards. pendingMessage is set to the loading message before the task starts, and to the
     * finished message once the three queries are done, so the hooks broadcast whichever stage has
     * been reached.
     */
    @Override
    protected ArrayList<ContentItem> loadCachedItems() {

        pendingMessage = PfizerMessage.LoadingQuitspirationData;

        new FetchTask() {
            @Override
            protected void performWork() {
                ContentDao dao = new ContentDao(QCApplication.getInstance());
                articles = dao.findArticles();
                secondaryArticles = dao.findTips();
                quitCards = dao.findQuitCards();
                pendingMessage = PfizerMessage.LoadingQuitspirationDataFinished;
            }
        }.execute();


        return null;
    }

    @Override
    protected void onLoadStart() {
        if (pendingMessage != null) {
            QCApplication.sendMessageBroadcast(pendingMessage);
        }
    }

    /**
     * Always false, so the list never asks for another page.
     */
    @Override
    protected boolean canLoadMore() {
        return false;
    }

    public ArrayList<ContentItem> getRecentArticles() {
        return recentArticles;
    }

    public ArrayList<ContentItem> getSupporterArticles() {
        return supporterArticles;
    }

    public ArrayList<ContentItem> getQuitCardList()
    {
        return  quitCardList;
    }
    /**
     * Uses a RefreshTask, unlike the other loaders, and stores its result in quitCards rather than
     * quitCardList.
     */
    public void loadQuitCards() {
        postMessage(PfizerMessage.LoadingQuitCards);
        new RefreshTask() {
            @Override
            protected void performWork() {
                ContentDao dao = new ContentDao(QCApplication.getInstance());
                quitCards = dao.findQuitCards();
                postFinishedMessage(PfizerMessage.LoadingQuitCardsFinished);
            }
        }.execute();
    }

    public ArrayList<ContentItem> getArticles() {return articles;}
    public ArrayList<ContentItem> getSecondaryArticles() {return secondaryArticles;}
    public ArrayList<ContentItem> getQuitCards() {
        return quitCards;
    }

}
