/*
 * Tests for the suggestion generator's cards, which start() shows without selecting a tab. Ten
 * categories each show a word from their raw word list, coloured with the category's colour
 * through a single span. Tapping a card or pressing the floating button picks new words, and a
 * dragged card order survives a restart. TITLES, LISTS and COLOURS are parallel arrays: word()
 * looks up a card's position in TITLES from its title and uses that index in the other two.
 * Because words are random, a change is checked over repeated taps rather than after one.
 */
package com.d.imptools.utilities;

import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.d.imptools.R;

import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RandomizerTest extends UtilitiesTestBase {
    /**
     * Also the expected default order of the cards.
     */
    private static final List<String> TITLES = Arrays.asList("Place", "Profession", "Object", "Country", "Adjective",
            "Action", "Emotion", "Genre", "Character", "Conflict");
    /**
     * Same order as TITLES: index i is the word list of category TITLES[i].
     */
    private static final int[] LISTS = {R.raw.places, R.raw.professions, R.raw.nouns, R.raw.countries, R.raw.adjectives,
            R.raw.verbs, R.raw.emotions, R.raw.genres, R.raw.characters, R.raw.conflicts};
    /**
     * Same order as TITLES and LISTS.
     */
    private static final int[] COLOURS = {R.color.colorPlaces, R.color.colorProfessions, R.color.colorNouns,
            R.color.colorCountries, R.color.colorAdjectives, R.color.colorVerbs, R.color.colorEmotions,
            R.color.colorGenres, R.color.colorCharacters, R.color.colorConflicts};

    private ViewGroup cards() {
        return (ViewGroup) activity.findViewById(R.id.dragLinearLayout_container_suggestions_generator);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < cards().getChildCount(); i++)
            titles.add(((TextView) cards().getChildAt(i).findViewById(R.id.textView_title)).getText().toString());
        return titles;
    }

    /** Checks that card i shows a word of its category's list in the category's colour, and returns the word. */
    private String word(int i) {
        View card = cards().getChildAt(i);
        // A title missing from TITLES gives -1, and the array lookups below then throw.
        int category = TITLES.indexOf(((TextView) card.findViewById(R.id.textView_title)).getText().toString());
        Spanned text = (Spanned) ((TextView) card.findViewById(R.id.textView_suggestion_text)).getText();
        InputStream in = activity.getResources().openRawResource(LISTS[category]);
        // The "\A" delimiter makes the scanner return the whole file as one token, which is then
        // split into one word per line.
        List<String> words = Arrays.asList(new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("\n"));
        // The shown word is the failure message, so a miss names the stray word.
        assertTrue(text.toString(), words.contains(text.toString()));
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one colour span must cover the suggestion.
        assertEquals(1, spans.length);
        assertEquals(ContextCompat.getColor(activity, COLOURS[category]), spans[0].getForegroundColor());
        return text.toString();
    }

    @Test
    public void eachCardShowsAWordOfItsCategoryInItsColour() {
        start();
        assertEquals(TITLES, titles());
        for (int i = 0; i < TITLES.size(); i++) word(i);
    }

    @Test
    public void tappingACardGivesItANewWord() {
        start();
        // Card 3 is "Country" in the default order.
        String first = word(3), other = first;
        // Taps up to 50 times and stops as soon as the word changes, so an odd repeat of the same
        // word does not fail the test.
        for (int tap = 0; tap < 50 && other.equals(first); tap++) {
            cards().getChildAt(3).findViewById(R.id.linearLayout_container_suggestion_text).performClick();
            other = word(3);
        }
        assertNotEquals(first, other);
    }

    @Test
    public void theButtonRefreshesAllCards() {
        start();
        List<Set<String>> shown = new ArrayList<>();
        for (int i = 0; i < TITLES.size(); i++) shown.add(new HashSet<>(Arrays.asList(word(i))));
        // After the first word plus 30 presses, every card must have shown at least two different
        // words.
        for (int press = 0; press < 30; press++) {
            activity.findViewById(R.id.floatingActionButton_suggestion_generator).performClick();
            for (int i = 0; i < TITLES.size(); i++) shown.get(i).add(word(i));
        }
        for (Set<String> words : shown) assertTrue(words.toString(), words.size() > 1);
    }

    @Test
    public void anOrderThatCannotBeSavedIsReported() throws Exception {
        // Uses the card order's save file on tab 1. This list reports the system's IO error text.
        assertEquals("Input/output error", toastOfAFailedSave("suggestionsPlatePosition", 1, R.id.dragLinearLayout_container_suggestions_generator));
    }

    @Test
    public void draggingReordersTheCardsAndTheOrderIsKept() throws Exception {
        start();
        dragFirstDown(cards());
        // The drag swaps the first two cards, so Profession comes before Place.
        List<String> order = new ArrayList<>(TITLES);
        order.set(0, "Profession");
        order.set(1, "Place");
        assertEquals(order, titles());
        // The moved first card still shows a word of its own category in its own colour.
        word(0);
        restart();
        assertEquals(order, titles());
        for (int i = 0; i < TITLES.size(); i++) word(i);
    }
}
