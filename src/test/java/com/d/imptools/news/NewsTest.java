/*
 * Tests the news section: each test writes the JSON database the app reads, opens News, runs the
 * looper while background work finishes, then reads texts, text sizes, ages, links and pictures
 * off the cards. data points the app's file locations at the test's folder before start, and clear
 * removes them, stops any probe server and turns real drawing off again. Native graphics mode
 * gives real bitmaps, so the pixels of loaded pictures can be compared.
 */
package com.d.imptools.news;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.d.imptools.AppTestBase;
import com.d.imptools.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * News from the start: each test writes its own database JSON and pictures into a temporary folder
 * that the Firebase stand-ins read; the probe of pull-to-refresh goes to a server on this machine.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest extends AppTestBase {
    /** An 8x6 red PNG. */
    private static final String RED_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAGCAIAAABxZ0isAAAAEUlEQVR42mP4z8CAFTEMpAQAMygv0TfMha4AAAAASUVORK5CYII=";
    /**
     * The colour at pixel (0, 0) of each card that shows no loaded picture.
     */
    private static final int PLACEHOLDER = 0xFF3F51B5;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File db;
    /**
     * Created only by the pull-to-refresh test; clear stops it when it is set.
     */
    private HttpServer server;

    @Before
    public void data() {
        db = new File(tmp.getRoot(), "db.json");
        // These properties must be set before start() so the app reads these locations.
        System.setProperty("imptools.database.file", db.getPath());
        System.setProperty("imptools.storage.dir", tmp.getRoot().getPath());
    }

    @After
    public void clear() {
        System.clearProperty("imptools.database.file");
        System.clearProperty("imptools.storage.dir");
        System.clearProperty("imptools.probe.url");
        if (server != null) server.stop(0);
        // One test turns real draw traversals on; resetting them keeps later tests from drawing
        // for real.
        ShadowView.setUseRealDrawTraversals(false);
    }

    @Test
    public void listsTheNewestItemsWithHtmlSizeAgeAndPicture() throws Exception {
        new File(tmp.getRoot(), "bucket").mkdir();
        Files.write(new File(tmp.getRoot(), "bucket/red.png").toPath(), Base64.getDecoder().decode(RED_PNG));
        long now = System.currentTimeMillis();
        // Twelve items are written but only ten cards appear, so n01 and n02 are left out. n11 is
        // 30 h old and shows "Вчера"; n12 is 210 min old and shows "3 часа назад". Only n12 has
        // html set, so n11 shows "<b>" literally.
        write("{'news': {" + items(1, 10)
                + ", 'n11': {'text': 'Plain <b>', 'text_size': 0, 'time': '" + time(now - 30 * 3600000L) + "', 'pic': 'gs://bucket/none.png'}"
                + ", 'n12': {'text': 'A <b>show</b> <a href=\\\"http://example.com\\\">here</a>', 'html': 'true', 'text_size': 30,"
                + " 'time': '" + time(now - 210 * 60000L) + "', 'pic': 'gs://bucket/red.png'}}}");
        start();
        openSection(R.id.menu_news);
        final ViewGroup list = list();
        // Waits until the first card's image is a TransitionDrawable, the form its loaded picture
        // takes.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0 && image(0).getDrawable() instanceof TransitionDrawable;
            }
        });
        assertEquals(Arrays.asList("A show here", "Plain <b>", "News 10", "News 9", "News 8", "News 7", "News 6",
                "News 5", "News 4", "News 3"), column(R.id.message_text));
        // Only items with a time show an age; the rest are empty.
        assertEquals(Arrays.asList("3 часа назад", "Вчера", "", "", "", "", "", "", "", ""), column(R.id.message_time));

        TextView top = text(0, R.id.message_text);
        URLSpan[] links = ((Spanned) top.getText()).getSpans(0, top.length(), URLSpan.class);
        assertEquals("http://example.com", links[0].getURL());
        assertTrue(top.getMovementMethod() instanceof LinkMovementMethod);
        links[0].onClick(top);
        // Clicking the span starts an activity whose data is the link.
        assertEquals("http://example.com", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(text(1, R.id.message_text).getMovementMethod());
        // text_size 30, 0 (at least 1) and none (the layout's 16sp)
        assertEquals(sp(30), top.getTextSize(), 0.01);
        assertEquals(sp(1), text(1, R.id.message_text).getTextSize(), 0.01);
        assertEquals(sp(16), text(2, R.id.message_text).getTextSize(), 0.01);

        Drawable picture = ((TransitionDrawable) image(0).getDrawable()).getDrawable(1);
        assertEquals(0xFFFF0000, ((GlideBitmapDrawable) picture).getBitmap().getPixel(0, 0));
        // The other nine cards show the placeholder, including n11, whose picture file does not
        // exist.
        for (int i = 1; i < 10; i++)
            assertEquals(PLACEHOLDER, ((BitmapDrawable) image(i).getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void anItemAddedWhileOpenAppearsAtTheTop() throws Exception {
        write("{'news': {" + items(1, 10) + "}}");
        start();
        openSection(R.id.menu_news);
        assertEquals("News 10", column(R.id.message_text).get(0));
        // With n11 added, after 1 s the list shows News 11 on top and still ten cards, so News 1
        // drops off.
        write("{'news': {" + items(1, 11) + "}}");
        idleFor(1000);
        assertEquals(Arrays.asList("News 11", "News 10", "News 9", "News 8", "News 7", "News 6", "News 5", "News 4",
                "News 3", "News 2"), column(R.id.message_text));
    }

    @Test
    public void pullToRefreshShowsChangesWhenTheServerAnswers() throws Exception {
        // An array so the server's handler thread and the test share one changeable status.
        final int[] status = {503};
        // Port 0 picks a free port, read back when the probe URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(status[0], -1);
                exchange.close();
            }
        });
        server.start();
        System.setProperty("imptools.probe.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        write("{'news': {" + items(1, 3) + "}}");
        // The spinner calls onRefresh when its animation ends, which only a drawn frame reports.
        ShadowView.setUseRealDrawTraversals(true);
        start();
        openSection(R.id.menu_news);
        // This removes n03 and edits n02. Unlike an added item, neither shows after 1 s: the list
        // stays as it was until a refresh.
        write("{'news': {'n01': {'text': 'News 1'}, 'n02': {'text': 'News 2, corrected'}}}");
        idleFor(1000);
        assertEquals(Arrays.asList("News 3", "News 2", "News 1"), column(R.id.message_text));

        pull();
        // A 503 from the probe gives a toast and leaves the list unchanged.
        assertEquals("Can't connect to the server", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("News 3", "News 2", "News 1"), column(R.id.message_text));

        status[0] = 200;
        // Clearing old toasts means a null latest toast proves the successful refresh showed none.
        ShadowToast.reset();
        pull();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(Arrays.asList("News 2, corrected", "News 1"), column(R.id.message_text));
    }

    @Test
    public void ageTextFollowsRussianPluralRules() {
        long now = System.currentTimeMillis(), minute = 60000, hour = 60 * minute, day = 24 * hour;
        // The first age is an hour in the future, and like 30 s it reads "Только что".
        long[] ages = {-hour, 30000, 90 * 1000, 3 * minute + 30000, 21 * minute + 30000, 22 * minute + 30000,
                25 * minute + 30000, 11 * hour + minute, 21 * hour + minute, 25 * hour, 22 * day + hour, 30 * day + hour,
                150 * day, 364 * day, 366 * day};
        String[] texts = {"Только что", "Только что", "Минуту назад", "3 минуты назад", "21 минуту назад",
                "22 минуты назад", "25 минут назад", "11 часов назад", "21 час назад", "Вчера", "22 дня назад",
                "Месяц назад", "5 месяцев назад", "12 месяцев назад", "Больше года назад"};
        for (int i = 0; i < ages.length; i++) assertEquals(texts[i], Methods.getTimeString(now - ages[i]));
        // A null time gives an empty string.
        assertEquals("", Methods.getTimeString(null));
    }

    /** Drags the list down past the refresh distance and waits until the spinner stops. */
    private void pull() throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A 600 px drag: down at y 10, moves in 20 px steps up to 610, then up at 610.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 610; y += 20)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        // The refresh must already be running when the finger lifts.
        assertTrue(swipe.isRefreshing());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    /** Runs the main looper until condition holds, waiting for the app's background threads. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each round sleeps 10 ms and runs the looper for 20 ms, for at most 500 rounds before it
        // fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idleFor(20);
        }
        if (!condition.call()) fail("timed out");
    }

    private void write(String json) throws IOException {
        // Single quotes become double quotes, so JSON can be written here without escaping. A
        // literal double quote inside a value must be written as \\\" to survive as an escaped
        // quote.
        Files.write(db.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
    }

    /** Items nFROM..nTO, keyed in the order they were added, with the text "News N". */
    private static String items(int from, int to) {
        List<String> items = new ArrayList<>();
        // items(1, 3) gives "'n01': {'text': 'News 1'}, 'n02': ..., 'n03': ...". The two-digit
        // keys keep n10 after n09 as strings.
        for (int i = from; i <= to; i++) items.add(String.format(Locale.US, "'n%02d': {'text': 'News %d'}", i, i));
        return String.join(", ", items);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(new Date(millis));
    }

    private float sp(int size) {
        // Converts sp to pixels with the display's metrics, the unit getTextSize returns.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, activity.getResources().getDisplayMetrics());
    }

    private ViewGroup list() {
        return (ViewGroup) activity.findViewById(R.id.linearLayout_news_container);
    }

    private TextView text(int card, int id) {
        return (TextView) list().getChildAt(card).findViewById(id);
    }

    private ImageView image(int card) {
        return (ImageView) list().getChildAt(card).findViewById(R.id.message_image);
    }

    /** The text of view id on each card, top to bottom. */
    private List<String> column(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) texts.add(text(i, id).getText().toString());
        return texts;
    }
}
