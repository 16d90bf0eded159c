/*
 * Holds one improviser's profile: Methods.getPersonData fills it through its setters, and
 * RVAdapter and PersonPageFragment read its package-private fields directly.
 */
package com.d.imptools.improvisers;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class Person {

    long                id;
    /**
     * Ids from the text file's &...& block; stays null when the text has none.
     */
    ArrayList<Long>     idsLinked;
    String              name;
    String              surname;
    String              patronymic;
    /**
     * Both dates are kept as dd.MM.yyyy text and parsed only when age or experience is shown.
     */
    String              birthday;
    String              improvStartDate;
    String              text;
    Drawable            smallImage;
    Drawable            largeImage;
    /**
     * HTML shown as the clickable colleagues line on the person page.
     */
    String             links;

    public void setId(long id) {
        this.id = id;
    }

    public void setIdsLinked(ArrayList<Long> idsLinked) {
        this.idsLinked = idsLinked;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setImprovStartDate(String improvStartDate) {
        this.improvStartDate = improvStartDate;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSmallImage(Drawable smallImage) {
        this.smallImage = smallImage;
    }

    public void setLargeImage(Drawable largeImage) {
        this.largeImage = largeImage;
    }

    public void setLinks(String links) {
        this.links = links;
    }
}
