package com.d.imptools.news;

import java.io.Serializable;

/**
 * A news entry from the database; all accessors lock on the item because the adapter updates
 * entries from listener callbacks.
 */
public class NewsItem implements Serializable {
    /**
     * Epoch milliseconds; null when the entry has no time or it failed to parse.
     */
    private Long time;          //Время в миллисекундах
    /**
     * The database child key, which the adapter uses to match change and removal events.
     */
    private String key;         //Уникальный идентификатор ключа
    private Integer textSize;
    private String text, imageRef;
    private boolean isHtml = false;

    synchronized void setHtml(boolean bool) {
        isHtml = bool;
    } //Задаю параметр - HTML или нет

    synchronized boolean isHtml() {
        return isHtml;
    } //Возвращаю является ли текст HTML

    synchronized public String getKey() {
        return key;
    } //Возвращаю ключ

    synchronized public String getText() {
        return text;
    } //Возвращаю текст

    synchronized public Long getTime() {
        return time;
    } //Возвращаю время

    synchronized public void setKey(String key) {
        this.key = key;
    } //Задаю ключ

    synchronized public void setTime(Long time) {
        this.time = time;
    } //Задаю Время

    synchronized public void setText(String text) {
        this.text = text;
    } //Задаю текст

    synchronized public void setImageRef(String urlString) {
        this.imageRef = urlString;
    } //Задаю ссылку на картинку

    synchronized public String getImageRef() {
        return imageRef;
    } //Возвращаю ссылку на картинку

    synchronized public void setTextSize(Integer textSize) {
        this.textSize = textSize;
    } //Задаю размер текста

    synchronized Integer getTextSize() {
        // Never returns zero or a negative value, so a stored size that is invalid still renders
        // readably at size 1.
        return textSize == null ? null : textSize <= 0 ? 1 : textSize;
    } //Возвращаю размер текста. Если он равен 0 или меньше, то возвращаю 1

}
