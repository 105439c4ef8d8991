/*
 * Serializable holder of the title, url, cover, intro and date strings of one article. It has only
 * the default constructor, so every field is null until its setter runs. Nothing here checks the
 * date format or the url.
 */
package net.eldazo.sahara.entity;

import java.io.Serializable;

/**
 * An article shown in a WebView from its url; inter is the short introduction, date starts with
 * "yyyy-MM-dd".
 */
public class Article implements Serializable {

    private String title;
    private String url;
    private String cover;
    private String inter;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getInter() {
        return inter;
    }

    public void setInter(String inter) {
        this.inter = inter;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
