/*
 * Reads ten word lists from raw resources into memory, wraps every line in an HTML font tag with
 * its category colour, and returns random entries by category key. The constructor fills
 * SUGGESTIONS_NAMES, whose labels line up by index with SUGGESTIONS_KEYS. It then pairs each raw
 * file with a buffer by position in files and allBuffers and fills them all through getNextSet.
 * getNextSuggestion picks one line at random from a single buffer, or for RANDOM picks a buffer
 * first and then a line.
 */
package com.d.imptools.utilities.generator;

import android.support.v4.content.ContextCompat;

import com.d.imptools.GlobalAdapter;
import com.d.imptools.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class DataAdapter {

    /**
     * Static yet rebuilt by each constructor call, and null until the first DataAdapter exists.
     */
    public static String[] SUGGESTIONS_NAMES;
    public static final String PLACE = "PLACE";
    public static final String PROFESSION = "PROFESSION";
    public static final String NOUN = "NOUN";
    public static final String CONFLICT = "CONFLICT";
    public static final String COUNTRY = "COUNTRY";
    public static final String ADJECTIVE = "ADJECTIVE";
    public static final String VERB = "VERB";
    public static final String EMOTION = "EMOTION";
    public static final String GENRES = "GENRES";
    public static final String CHARACTER = "CHARACTER";
    public static final String RANDOM = "RANDOM";
    /**
     * RANDOM is not in this array and has no entry in SUGGESTIONS_NAMES.
     */
    public static final String[] SUGGESTIONS_KEYS = {PLACE, PROFESSION, NOUN, COUNTRY, ADJECTIVE, VERB, EMOTION, GENRES, CHARACTER, CONFLICT};

    /**
     * Raw resource ids; entry i is read into allBuffers.get(i).
     */
    ArrayList<Integer> files = new ArrayList<>();
    ArrayList<String> placesBuffer = new ArrayList<>(100);
    ArrayList<String> professionsBuffer = new ArrayList<>(100);
    /**
     * Capacities are only initial size hints; the real size is the number of lines read.
     */
    ArrayList<String> nounsBuffer = new ArrayList<>(35000);
    ArrayList<String> countriesBuffer = new ArrayList<>(100);
    ArrayList<String> adjectivesBuffer = new ArrayList<>(1000);
    ArrayList<String> verbsBuffer = new ArrayList<>(1000);
    ArrayList<String> emotionsBuffer = new ArrayList<>(100);
    ArrayList<String> conflictsBuffer = new ArrayList<>(100);
    ArrayList<String> charactersBuffer = new ArrayList<>(100);
    ArrayList<String> genresBuffer = new ArrayList<>(100);

    ArrayList<ArrayList<String>> allBuffers = new ArrayList<>();

    public DataAdapter() {
        SUGGESTIONS_NAMES = new String[]{
                GlobalAdapter.currentContext.getString(R.string.place),
                GlobalAdapter.currentContext.getString(R.string.profession),
                GlobalAdapter.currentContext.getString(R.string.noun),
                GlobalAdapter.currentContext.getString(R.string.country),
                GlobalAdapter.currentContext.getString(R.string.adjective),
                GlobalAdapter.currentContext.getString(R.string.verb),
                GlobalAdapter.currentContext.getString(R.string.emotion),
                GlobalAdapter.currentContext.getString(R.string.Genres),
                GlobalAdapter.currentContext.getString(R.string.character),
                GlobalAdapter.currentContext.getString(R.string.conflict)
        };
        // The order here must match the order of allBuffers below, or words go into the wrong
        // buffer and get the wrong colour.
        files.add(R.raw.places);
        files.add(R.raw.professions);
        files.add(R.raw.nouns);
        files.add(R.raw.countries);
        files.add(R.raw.adjectives);
        files.add(R.raw.verbs);
        files.add(R.raw.emotions);
        files.add(R.raw.conflicts);
        files.add(R.raw.genres);
        files.add(R.raw.characters);

        allBuffers.add(placesBuffer);
        allBuffers.add(professionsBuffer);
        allBuffers.add(nounsBuffer);
        allBuffers.add(countriesBuffer);
        allBuffers.add(adjectivesBuffer);
        allBuffers.add(verbsBuffer);
        allBuffers.add(emotionsBuffer);
        allBuffers.add(conflictsBuffer);
        allBuffers.add(genresBuffer);
        allBuffers.add(charactersBuffer);
        getNextSet();
    }

    public String getNextSuggestion(String key) {
        String returnStr = null;
        switch (key) {
            case PLACE:
                // Random.nextInt throws IllegalArgumentException for 0, so asking for a category
                // whose buffer is empty fails.
                returnStr = placesBuffer.get(new Random().nextInt(placesBuffer.size()));
                break;
            case PROFESSION:
                returnStr = professionsBuffer.get(new Random().nextInt(professionsBuffer.size()));
                break;
            case NOUN:
                returnStr = nounsBuffer.get(new Random().nextInt(nounsBuffer.size()));
                break;
            case CONFLICT:
                returnStr = conflictsBuffer.get(new Random().nextInt(conflictsBuffer.size()));
                break;
            case COUNTRY:
                returnStr = countriesBuffer.get(new Random().nextInt(countriesBuffer.size()));
                break;
            case ADJECTIVE:
                returnStr = adjectivesBuffer.get(new Random().nextInt(adjectivesBuffer.size()));
                break;
            case VERB:
                returnStr = verbsBuffer.get(new Random().nextInt(verbsBuffer.size()));
                break;
            case EMOTION:
                returnStr = emotionsBuffer.get(new Random().nextInt(emotionsBuffer.size()));
                break;
            case CHARACTER:
                returnStr = charactersBuffer.get(new Random().nextInt(charactersBuffer.size()));
                break;
            case GENRES:
                returnStr = genresBuffer.get(new Random().nextInt(genresBuffer.size()));
                break;
            case RANDOM:
                // Each of the ten buffers is equally likely, whatever its size. With 100 places
                // and 35000 nouns, one given place comes up with chance 1/1000 and one given noun
                // with chance 1/350000.
                int fileNumber = new Random().nextInt(allBuffers.size());
                returnStr = allBuffers.get(fileNumber).get(new Random().nextInt(allBuffers.get(fileNumber).size()));
                break;
        }
        // Null for a key that matches no case; a null key makes the string switch throw
        // NullPointerException.
        return returnStr;
    }

    private void getNextSet() {
        // Buffers are told apart by identity and position, not by content: two buffers left
        // empty are equal and would get the same file and colour.
        int bufferIndex = 0;
        for (ArrayList<String> buffer : allBuffers) {
            buffer.clear();
            String color;
            if (buffer == placesBuffer) {
                // getColor gives an ARGB int and substring(2) drops the two alpha digits, so
                // 0xFF3366CC becomes "ff3366cc" and then "3366cc".
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorPlaces)).substring(2);
            } else if (buffer == professionsBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorProfessions)).substring(2);
            } else if (buffer == nounsBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorNouns)).substring(2);
            } else if (buffer == conflictsBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorConflicts)).substring(2);
            } else if (buffer == countriesBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorCountries)).substring(2);
            } else if (buffer == adjectivesBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorAdjectives)).substring(2);
            } else if (buffer == verbsBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorVerbs)).substring(2);
            } else if (buffer == emotionsBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorEmotions)).substring(2);
            } else if (buffer == charactersBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorCharacters)).substring(2);
            } else if (buffer == genresBuffer) {
                color = Integer.toHexString(ContextCompat.getColor(GlobalAdapter.currentContext, R.color.colorGenres)).substring(2);
            }else {
                color = "000000";
            }

            // bufferIndex++ pairs the n-th buffer with the n-th raw file. The reader uses the
            // platform default charset.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(GlobalAdapter.currentContext.getResources().openRawResource(files.get(bufferIndex++))))) {
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    // Reading stops at the first empty line, so no line after it is loaded.
                    if (strLine.length() == 0) break;
                    // For the line "forest" and colour "3366cc", this stores <font
                    // color="#3366cc">forest</font>.
                    buffer.add("<font color=\"#" + color + "\">" + strLine + "</font>");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
