package com.zenlalio.yljt.download;

import com.zenlalio.game.PinyinHelper;

/***
 * @description: App缓存信息类
 */
public class CachedAppInfo {
    public String gameLib;
    public String gameName;
    public int verCode;
    public String verName;
    /***
     * 图标的 path
     */
    public String icon;
    public int flags;
    public String sortLetters;

    public CachedAppInfo(String gameLib, String gameName, int verCode,
                         String verName, String icon, int flags) {
        this.gameLib = gameLib;
        this.gameName = gameName;
        this.verCode = verCode;
        this.verName = verName;
        this.icon = icon;
        this.flags = flags;
        // The first character of the pinyin spelling decides the index letter, so a non-empty
        // gameName is needed; an empty spelling throws from substring.
        String pinyin = PinyinHelper.getInstance().getSelling(gameName);
        String sortString = pinyin.substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            setSortLetters(sortString.toUpperCase());
        } else {
            setSortLetters("#");
        }
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    @Override
    public String toString() {
        return "CachedAppInfo{" +
                "gameLib='" + gameLib + '\'' +
                ", gameName='" + gameName + '\'' +
                ", verCode=" + verCode +
                ", verName='" + verName + '\'' +
                ", icon='" + icon + '\'' +
                ", flags=" + flags +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }

    /**
     * Builds one self-closing glist element. Only the game name is escaped; lib, version name and
     * icon path are written as they are.
     */
    public static StringBuffer CacheToSb(CachedAppInfo info) {
        String format3;
        StringBuffer sb = new StringBuffer();
        format3 = "<glist glib=\"" + info.gameLib + "\" ";
        sb.append(format3);
        format3 = "gver=\"" + info.verCode + "\" ";
        sb.append(format3);
        format3 = "gvname=\"" + info.verName + "\" ";
        sb.append(format3);
        String gamename = info.gameName;
        // Skips escaping when "&amp;" already appears, so an already-escaped name is not turned
        // into "&amp;amp;". A name mixing "&amp;" with a bare "&" keeps the bare one.
        if (!gamename.contains("&amp;")) {
            gamename = gamename.replaceAll("&", "&amp;");
        }
        format3 = "gname=\"" + gamename + "\" ";
        sb.append(format3);
        format3 = "ppath=\"" + info.icon + "\" ";
        sb.append(format3);
        format3 = "flag=\"" + info.flags + "\" ";
        sb.append(format3);
        format3 = "/>";
        sb.append(format3);
        return sb;
    }
}
