package net.eldazo.sahara.ui.vip;

/**
 * Plain holder with public, mutable fields; all identifiers are kept as strings and passed through
 * unchanged.
 */
public class VipItem {
    public String musicName;
    public String singerName;
    public String copyrightId;
    public String stCopyrightId;
    public String qqCopyrightId;
    public String zlCopyrightId;
    public String musicId;

    public VipItem(String musicName, String singerName, String copyrightId, String stCopyrightId, String qqCopyrightId, String zlCopyrightId, String musicId) {
        this.musicName = musicName;
        this.singerName = singerName;
        this.copyrightId = copyrightId;
        this.stCopyrightId = stCopyrightId;
        this.qqCopyrightId = qqCopyrightId;
        this.zlCopyrightId = zlCopyrightId;
        this.musicId = musicId;
    }
}
