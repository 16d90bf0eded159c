/*
 * Shows news as a vertical stack of cards inside a swipe-to-refresh layout, and opens the drawer
 * of the hosting MainActivity from an icon. onCreateView inflates the layout once, registers the
 * fragment with the NewsDataAdapter singleton so new entries arrive through addOneNews, and draws
 * every current item with refreshPage. addOneView builds one card from the adapter item at a given
 * index. A swipe checks connectivity on a worker thread, then posts either a rebuild or a toast,
 * and finally stops the spinner.
 */
package com.d.imptools.news;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.d.imptools.MainActivity;
import com.d.imptools.R;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class NewsFragment extends Fragment {
    /**
     * The view is cached so that later onCreateView calls return the same hierarchy and listeners
     * instead of inflating again.
     */
    private View rootView;
    private Context context;
    private NewsDataAdapter newsDataAdapter;
    private LinearLayout linearLayoutContainerNews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (rootView != null) {
            view = rootView;
        } else {
            context = getContext();
            rootView = inflater.inflate(R.layout.news, null);
            // устанавливаю подпалку меню
            rootView.findViewById(R.id.imageView_icon_drawer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) context).drawer.openDrawer(GravityCompat.START);
                }
            });
            // записываю основа континаер кардвью
            linearLayoutContainerNews = (LinearLayout) rootView.findViewById(R.id.linearLayout_news_container);
            // вывожу новость
            newsDataAdapter = NewsDataAdapter.getInstance();
            // Registering first means the add events the adapter posts can reach this fragment.
            newsDataAdapter.setFragment(this);
            // удаляю старые новости
            refreshPage();
            // обрабатываю рефрешь
            final SwipeRefreshLayout swipeRefreshLayout = ((SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout));
            // Created on the main thread, so the runnables posted to it from the worker thread
            // touch views on the UI thread.
            final Handler handler = new Handler();
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // checkInternet does blocking network I/O, which Android does not allow on the
                    // main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (Methods.checkInternet(context)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshPage();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            // The Handler runs posts in order, so the spinner stops after the
                            // refresh or the toast has been shown.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    }).start();
                }
            });
            view = rootView;
        }
        return view;
    }

    // EVENTS
    public void addOneNews() {
        // When the container already holds at least MAX_NEWS_SIZE cards, views are removed
        // starting at index MAX_NEWS_SIZE - 1. With 10 cards and a cap of 10, index 9 is removed,
        // the count drops to 9 and the loop ends.
        if (linearLayoutContainerNews.getChildCount() >= newsDataAdapter.MAX_NEWS_SIZE) {
            for (int i = newsDataAdapter.MAX_NEWS_SIZE - 1; i < linearLayoutContainerNews.getChildCount(); i++) {
                linearLayoutContainerNews.removeViewAt(i);
            }
        }
        // The adapter has just put the new item at index 0, so it is built from item 0 and
        // inserted at the top.
        addOneView(0, 0);
    }

    // LOCALS
    private void addOneView(int newsIndex, int position) {
        NewsItem newsItem = newsDataAdapter.getNewsItem(newsIndex);
        LayoutInflater layoutInflater = ((MainActivity) context).getLayoutInflater();
        View thisView = layoutInflater.inflate(R.layout.news_simple_item, null);
        CardView cardViewItem = (CardView) thisView.findViewById(R.id.CardView_container);
        // text
        if (newsItem.isHtml()) {
            ((TextView) cardViewItem.findViewById(R.id.message_text)).setText(Html.fromHtml(newsItem.getText()));
            ((TextView) cardViewItem.findViewById(R.id.message_text)).setMovementMethod(LinkMovementMethod.getInstance());
        } else { ((TextView) cardViewItem.findViewById(R.id.message_text)).setText(newsItem.getText()); }
        // NewsItem returns at least 1, and TextView.setTextSize treats the value as sp.
        if (newsItem.getTextSize() != null) {
            ((TextView) cardViewItem.findViewById(R.id.message_text)).setTextSize(newsItem.getTextSize());
        }
        // time
        ((TextView) cardViewItem.findViewById(R.id.message_time)).setText(Methods.getTimeString(newsItem.getTime()));
        // image
        final ImageView imageView = (ImageView) cardViewItem.findViewById(R.id.message_image);
        // A missing or malformed image reference makes getReferenceFromUrl throw. The exception is
        // printed and the card is still added, without an image.
        try {
            FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
            StorageReference ref = firebaseStorage.getReferenceFromUrl(newsItem.getImageRef());
            // Glide loads the image from Storage asynchronously and shows the placeholder until it
            // arrives.
            Glide.with(context).using(new FirebaseImageLoader()).load(ref).placeholder(R.drawable.improv_logo_launcher).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        linearLayoutContainerNews.addView(thisView, position);
    }

    private void refreshPage() {
        // Rebuilds every card from the adapter list.
        linearLayoutContainerNews.removeAllViews();
        for (int i = 0; i < newsDataAdapter.getNewsCount(); i++) {
            // Passing the current child count appends each card, so the on-screen order matches
            // the list, newest first.
            addOneView(i, linearLayoutContainerNews.getChildCount());
        }
    }
}
