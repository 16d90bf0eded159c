/*
 * Loads improviser profiles from the app's assets and turns their dates into Russian text for age
 * and experience. getPersonData walks each folder under persons and builds one Person from the
 * files it finds there. It keeps the result in the static persons list, so only the first full run
 * reads assets and later calls return that same list. The two calculate methods parse dd.MM.yyyy
 * dates against the current clock, using fixed 365-day years and 30-day months, and pick the
 * Russian plural ending from the number.
 */
package com.d.imptools.improvisers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Methods {

    private static final String ROOT_DIR_PERSONS = "persons";
    private static final String PERSONS_OTHER_CONTAINER_SYMBOL = "&";

    private static final String FILE_PERSON = "person";
    private static final String FILE_SMALL_IMAGE = "small_image";
    private static final String FILE_LARGE_IMAGE = "large_image";
    private static final String FILE_TEXT = "text";

    /**
     * Cache filled only when getPersonData finishes every folder; while it is non-null, no assets
     * are read again.
     */
    public static ArrayList<Person> persons;

    /**
     * Fixed lengths with no leap days or calendar months, so 365 days count as one year and 360
     * days already give twelve months.
     */
    private static final long YEAR_MILLIS = 365 * 24 * 60 * 60 * 1000L;
    private static final long MONTH_MILLIS = 30 * 24 * 60 * 60 * 1000L;

    public static ArrayList<Person> getPersonData(final Context context) throws IOException {

        // The context is only used on the call that fills the cache; later calls ignore it.
        if (persons != null)
            return persons;

        ArrayList<Person> personsArrayList = new ArrayList<>();

        for (String dirId : context.getAssets().list(ROOT_DIR_PERSONS)) {

            Person person = new Person();
            // Folder names must begin with id and digits, e.g. id12_anna gives id 12; anything
            // after the digits is ignored.
            Matcher matcher = Pattern.compile("^id([0-9]+).*$").matcher(dirId);
            matcher.find();
            person.setId(Long.parseLong(matcher.group(1)));

            // Files are recognised by name prefix, so the extension does not matter: person.txt,
            // text.html and small_image.png all match.
            for (String fileName : context.getAssets().list(ROOT_DIR_PERSONS + "/" + dirId)) {

                if (fileName.matches(FILE_PERSON + "\\.?.*$")) {

                    String text = readFile(context, ROOT_DIR_PERSONS + "/" + dirId + "/" + fileName);
                    // Lines are split on \n only, so a file saved with \r\n line ends keeps a
                    // trailing \r in each field.
                    String[] textSplit = text.split("\n");

                    // A file with fewer than six lines throws at the first missing index, which is
                    // caught here; with four lines, name through birthday are set and the start
                    // date and links stay null.
                    try {
                        person.setName(textSplit[0]);
                        person.setSurname(textSplit[1]);
                        person.setPatronymic(textSplit[2]);
                        person.setBirthday(textSplit[3]);
                        person.setImprovStartDate(textSplit[4]);
                        person.setLinks(textSplit[5]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A trailing block such as "&3, 7&" links persons 3 and 7 and is removed from
                // the displayed text.
                if (fileName.matches(FILE_TEXT + "\\.?.*$")) {

                    String text = readFile(context, ROOT_DIR_PERSONS + "/" + dirId + "/" + fileName);

                    // A trailing &...& block holds the ids of linked persons
                    matcher = Pattern.compile(PERSONS_OTHER_CONTAINER_SYMBOL + "(.*)" + PERSONS_OTHER_CONTAINER_SYMBOL + "$").matcher(text);

                    // The match is greedy: in "a & b &1&" the block runs from the first & to the
                    // last, so " b &1" is the group, 1 is the linked id and the text left is "a ".
                    if (matcher.find()) {
                        text = text.replaceFirst(matcher.group(0), "");
                        String linkedPersonsText = matcher.group(1);
                        // Any non-digit characters separate ids, so "3, 7", "3 7" and "3;7" all
                        // give [3, 7]; a block with no digits leaves idsLinked null.
                        matcher = Pattern.compile("[0-9]+").matcher(linkedPersonsText);
                        ArrayList<Long> linkedPersonIdArray = new ArrayList<>();
                        while (matcher.find()) {
                            linkedPersonIdArray.add(Long.parseLong(matcher.group()));
                        }
                        if (linkedPersonIdArray.size() > 0) {
                            person.setIdsLinked(linkedPersonIdArray);
                        }
                    }
                    // Set even when no block was found, in which case the text is kept whole.
                    person.setText(text);
                }

                if (fileName.matches(FILE_SMALL_IMAGE + "\\.?.*$")) {
                    // An IOException from open is not caught, so it leaves getPersonData before
                    // the cache is filled and the next call starts over.
                    try (InputStream image = context.getAssets().open(ROOT_DIR_PERSONS + "/" + dirId + "/" + fileName)) {
                        person.setSmallImage(Drawable.createFromStream(image, null));
                    }
                }

                if (fileName.matches(FILE_LARGE_IMAGE + "\\.?.*$")) {
                    try (InputStream image = context.getAssets().open(ROOT_DIR_PERSONS + "/" + dirId + "/" + fileName)) {
                        person.setLargeImage(Drawable.createFromStream(image, null));
                    }
                }
            }

            personsArrayList.add(person);
        }

        // Reached only after every folder was read without an uncaught exception.
        persons = personsArrayList;

        return persons;
    }

    /**
     * Example: for a start 100 days ago, the time is under a year, 100 / 30 gives 3 months and the
     * text ends with "3 месяца".
     */
    public static String calculateExperienceAndText(String impStartDate) {

        String text;
        // The parser is lenient by default, so an out-of-range date such as 32.01.2000 rolls over
        // to 01.02.2000 instead of failing.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        // Sentinel meaning the date did not parse; checked below along with the sign of
        // betweenTime.
        long startTime = Long.MIN_VALUE;
        try {
            startTime = dateFormat.parse(impStartDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long currentTime = System.currentTimeMillis();

        long betweenTime = currentTime - startTime;

        // A date still ahead of now and a date that did not parse both show the error text.
        if (betweenTime <= 0 || startTime == Long.MIN_VALUE) {
            text = "Ошибка!";
        } else if (betweenTime < MONTH_MILLIS) {
            text = "Импровизирует меньше месяца";
        } else if (betweenTime < YEAR_MILLIS) {
            long months = betweenTime / MONTH_MILLIS;
            // Plural forms are 1 месяц, 2 to 4 месяца, and 5 or more месяцев; months here runs
            // from 1 to 12, since up to 364 days divided by 30 gives at most 12.
            text = "Импровизирует " + (months == 1 ? "1 месяц" :
                    months < 5 ? months + " месяца" :
                            months + " месяцев");
        } else {
            long years = (betweenTime / YEAR_MILLIS);
            // Days left over beyond whole years, counted in 30-day months, from 0 to 12.
            long months = (betweenTime % YEAR_MILLIS) / MONTH_MILLIS;

            text = "Импровизирует ";

            // Leftover months round the text: 0 to 3 gives "a bit over N", 4 to 8 gives N.5, and 9
            // or more gives "almost N+1", e.g. 1 year and 300 days leaves 10 months, so years
            // becomes 2 and the text is "почти 2 года".
            if (months <= 3) {
                // Year plurals are 1 год, 2 to 4 года and 5 to 20 лет, then by last digit: 21 год,
                // 22 года, 25 лет, 30 лет.
                text += "чуть больше " + ( years == 1 ? "1 год" :
                        years < 5 ? years + " года" :
                                years < 21 ? years + " лет" :
                                        years % 10 == 0 ? years + " лет" :
                                                years % 10 == 1 ? years + " год" :
                                                        years % 10 < 5 ?  years + " года" : years + " лет");


            } else if ( months > 3 &&  months < 9) {
                text += "~ " + ( years == 1 ? "1.5 года" :
                        years < 5 ? years + ".5 года" :
                                years + ".5 лет");
            } else if ( months >= 9) {
                years += 1;
                text += "почти " + ( years == 1 ? "1 год" :
                        years < 5 ? years + " года" :
                                years < 21 ? years + " лет" :
                                        years % 10 == 0 ? years + " лет" :
                                                years % 10 == 1 ? years + " год" :
                                                        years % 10 < 5 ?  years + " года" : years + " лет");
            }
        }
        return text;
    }

    /**
     * A birthday that fails to parse leaves -1, which shows "Ошибка!".
     */
    public static String calculateAgeAndText(String birthday) {

        String text;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        long initialTime = -1;
        try {
            initialTime = dateFormat.parse(birthday).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long currentTime = System.currentTimeMillis();

        long betweenTime = currentTime - initialTime;
        // Whole 365-day years, so leap days move the change early: 30 real years are about 10957
        // days, but 30 is shown from day 10950, a week before the birthday.
        long years = (betweenTime / YEAR_MILLIS);

        // Uses the same year plurals as the experience text, e.g. 23 gives "Возраст 23 года".
        text = betweenTime <= 0 || initialTime == -1 ? "Ошибка!" : "Возраст " + ( years == 1 ? "1 год" :
                                                            years < 5 ? years + " года" :
                                                            years < 21 ? years + " лет" :
                                                            years % 10 == 0 ? years + " лет" :
                                                            years % 10 == 1 ? years + " год" :
                                                            years % 10 < 5 ?  years + " года" : years + " лет");
        return text;
    }


    /**
     * Reads a whole asset into a string one char at a time, decoded with the platform default
     * charset. Any error, including a missing file, is printed, and whatever was read up to then
     * is returned, so a missing file gives empty text.
     */
    private static String readFile(Context context, String path) {

        String text = "";

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(path)))) {

            int symbol;

            do {
                symbol = reader.read();
                if (symbol != -1) {
                    text += (char) symbol;
                }
            } while (symbol != -1);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return text;
    }
}
