/*
 * Keeps one process-wide list of news items from the Firebase Realtime Database node "news",
 * newest first and capped at MAX_NEWS_SIZE. The lazily built singleton attaches a child listener
 * in its constructor. Each added child is parsed into a NewsItem by setNewsParameters, put at the
 * front by addNews, and then drawn by calling addOneNews on the fragment stored through
 * setFragment. NewsFragment reads the list back through getNewsCount and getNewsItem, so
 * setFragment must run before queued add events are handled.
 */
package com.d.imptools.news;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewsDataAdapter {
    public static final String  NOTIFICATION_KEY_TEXT = "d.text";
    public static final String NOTIFICATION_KEY_Fragment = "d.fragment";
    /**
     * These are the child names read under each news entry.
     */
    public static final String DATABASE_KEY_TEXT = "text";
    public static final String DATABASE_KEY_HTML = "html";
    public static final String DATABASE_KEY_TEXT_SIZE = "text_size";
    public static final String DATABASE_KEY_TIME = "time";
    public static final String DATABASE_KEY_PICTURE = "pic";
    /**
     * This is an instance field that NewsFragment also reads to limit how many cards it keeps.
     */
    public int MAX_NEWS_SIZE = 10;
    public final String NEWS_KEY = "news";
    private  Fragment fragment;
    private  List < NewsItem > newsList;
    private static NewsDataAdapter newsDataAdapter;

    /**
     * The first call builds the instance, and building it is what starts the database listener.
     */
    public static NewsDataAdapter getInstance() {
        if (newsDataAdapter == null) {
            newsDataAdapter = new NewsDataAdapter();
        }
        return newsDataAdapter;
    }

    private NewsDataAdapter() {
        // The synchronizedList wrapper makes each single add, remove and get call synchronized on
        // the list.
        if (newsList == null) { newsList = Collections.synchronizedList(new ArrayList<NewsItem>());}
        if (newsList.size() > MAX_NEWS_SIZE) {
            for (int i = MAX_NEWS_SIZE; i < newsList.size(); i++) {
                newsList.remove(i);
            }
        }
        // Firebase first reports every existing child through onChildAdded and then reports each
        // new one. Because every item is inserted at index 0, the entry delivered last ends up
        // first in the list.
        FirebaseDatabase.getInstance().getReference(NEWS_KEY).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                (new Handler()).post(new Runnable() {
                    // The Handler is bound to the looper of the thread running the callback, so
                    // parsing and view insertion happen after the callback has returned.
                    @Override
                    public void run() {
                        // Any exception is printed and that entry is skipped. If the fragment is
                        // null, the item has already been added to the list but no card is shown
                        // for it.
                        try {
                            NewsItem newsItem = new NewsItem();
                            setNewsParameters(newsItem, dataSnapshot);
                            NewsDataAdapter newsDataAdapter = NewsDataAdapter.getInstance();
                            newsDataAdapter.addNews(newsItem);
                            ((NewsFragment) fragment).addOneNews();
                        } catch (Exception e) {e.printStackTrace();}
                    }
                });
                Log.e("FIREBASE", "onChildAdded " + dataSnapshot.toString());
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                try {
                    // The item is updated in place by key. Cards already on screen are not
                    // rebuilt, so the change shows only after refreshPage runs.
                    for (NewsItem newsItem : newsList) {
                        if (newsItem.getKey().equals(dataSnapshot.getKey())) {
                            setNewsParameters(newsItem, dataSnapshot);
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
                Log.e("FIREBASE", "onChildChanged");
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                try {
                    // The item is removed by key. Its card stays on screen until the next
                    // refreshPage.
                    for (NewsItem newsItem : newsList) {
                        if (newsItem.getKey().equals(dataSnapshot.getKey())) {
                            newsList.remove(newsItem);
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
                Log.e("FIREBASE", "onChildRemove");
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * The stored fragment is later cast to NewsFragment by the listener.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void clear() {
        newsList.clear();
    }

    /**
     * The list grows at the front and is trimmed from the tail, going backwards so that indices
     * stay valid. With MAX_NEWS_SIZE 10 and 10 items, adding one gives 11, and the loop removes
     * only index 10.
     */
    public void addNews(NewsItem newsItem) {
        newsList.add(0, newsItem);
        int deletedCount = newsList.size();
        if (newsList.size() > MAX_NEWS_SIZE) {
            for (int i = deletedCount - 1; i > MAX_NEWS_SIZE - 1; i--) {
                newsList.remove(i);
            }
        }
    }

    public int getNewsCount() {
        return newsList.size();
    }

    public NewsItem getNewsItem(int position) {
        // Returns null for a position past the end of the list.
        return position >= newsList.size() ? null : newsList.get(position);
    }

    /**
     * Every field is overwritten and missing children reset it, so an update from onChildChanged
     * also clears fields that were deleted in the database.
     */
    private void setNewsParameters(NewsItem newsItem, DataSnapshot dataSnapshot) {
        newsItem.setKey(dataSnapshot.getKey());
        // html
        if (dataSnapshot.child(DATABASE_KEY_HTML).getValue()!= null) {
            // Boolean.parseBoolean yields true only for the text "true", ignoring case. Anything
            // else gives false.
            newsItem.setHtml(Boolean.parseBoolean(dataSnapshot.child(DATABASE_KEY_HTML).getValue().toString()));
        } else {newsItem.setHtml(false);}
        // image
        if (dataSnapshot.child(DATABASE_KEY_PICTURE).getValue() != null) {
            newsItem.setImageRef(dataSnapshot.child(DATABASE_KEY_PICTURE).getValue().toString());
        } else {
            newsItem.setImageRef(null);
        }
        // text
        if (dataSnapshot.child(DATABASE_KEY_TEXT).getValue() != null) {
            newsItem.setText(dataSnapshot.child(DATABASE_KEY_TEXT).getValue().toString());
        } else {
            newsItem.setText(null);
        }
        // text size
        if (dataSnapshot.child(DATABASE_KEY_TEXT_SIZE).getValue() != null) {
            // A value that is not a whole number throws NumberFormatException to the caller. In
            // onChildAdded the item is then not added, and in onChildChanged it is left partly
            // updated.
            newsItem.setTextSize(Integer.parseInt(dataSnapshot.child(DATABASE_KEY_TEXT_SIZE).getValue().toString()));
        } else {
            newsItem.setTextSize(null);
        }
        // time
        if (dataSnapshot.child(DATABASE_KEY_TIME).getValue() != null) {
            try {
                // SimpleDateFormat reads the value in the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
                String str = dataSnapshot.child(DATABASE_KEY_TIME).getValue().toString();
                // An empty or unparseable time leaves the earlier time unchanged instead of
                // resetting it to null.
                if (str != null && str.length() > 0) {
                    Date date = sdf.parse(str);
                    long time = date.getTime();
                    newsItem.setTime(time);
                }
            } catch (Exception e) { e.printStackTrace(); }
        } else {
            newsItem.setTime(null);
        }
    }
}
