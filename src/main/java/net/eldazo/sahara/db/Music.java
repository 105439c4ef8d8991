/*
 * Plain holder for one MUSIC row. Every field is a nullable wrapper, so a NULL column stays null
 * instead of becoming zero or false. MusicDao builds instances through the full constructor in
 * column order 0 to 8 and writes them back through the getters.
 */
package net.eldazo.sahara.db;

public class Music {
    /**
     * Null until inserted; MusicDao.updateKeyAfterInsert fills it with the generated row id.
     */
    private Long id;
    private Long time;
    private Float start;
    private Float end;
    private String musicId;
    private String musicImg;
    private String musicName;
    private String musicSinger;
    /**
     * Three states: true and false are stored as 1 and 0, and null as NULL.
     */
    private Boolean like;
    public Music() {}
    public Music(Long id) {
        this.id = id;
    }
    /**
     * Argument order equals MusicDao's column order, so readEntity passes cursor columns offset+0
     * through offset+8 straight in.
     */
    public Music(Long id, Long time, Float start, Float end, String musicId, String musicImg, String musicName, String musicSinger, Boolean like) {
        this.id = id;
        this.time = time;
        this.start = start;
        this.end = end;
        this.musicId = musicId;
        this.musicImg = musicImg;
        this.musicName = musicName;
        this.musicSinger = musicSinger;
        this.like = like;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getTime() {
        return time;
    }
    public void setTime(Long time) {
        this.time = time;
    }
    public Float getStart() {
        return start;
    }
    public void setStart(Float start) {
        this.start = start;
    }
    public Float getEnd() {
        return end;
    }
    public void setEnd(Float end) {
        this.end = end;
    }
    public String getMusicId() {
        return musicId;
    }
    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
    public String getMusicImg() {
        return musicImg;
    }
    public void setMusicImg(String musicImg) {
        this.musicImg = musicImg;
    }
    public String getMusicName() {
        return musicName;
    }
    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }
    public String getMusicSinger() {
        return musicSinger;
    }
    public void setMusicSinger(String musicSinger) {
        this.musicSinger = musicSinger;
    }
    public Boolean getLike() {
        return like;
    }
    public void setLike(Boolean like) {
        this.like = like;
    }
}
