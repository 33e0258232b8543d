package com.zenlalio.game;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * One game/app of the app-list config (a glist entry), as kept by VersionManager.
 */
public class GameInfo implements Serializable {

	public String gameId;
	public String version;
	public String forceUpdate;
	public String gameName;
	public String gameLib;
	public int gameType;
	public int downloadStatus;
	public int cid;
	public int nettype;
	// a Drawable does not serialize; it is reloaded from icon
	public transient Drawable iconDrawable;
	public String icon;
	public String omd5;
	public String nmd5;
	public String dmd5;
	public int downloadType;
	public boolean autodl;
	public long size;
	public String savePath;
	public long sid;
	public boolean patch;
	public String notifyTitle;
	public String notifyMsg;
	public String level;
	public String appProvider;
	public int flag;
	public String adt;
	private String sortLetters;

	public GameInfo(String gameId, String version, String forceUpdate, String gameName, String gameLib,
			int gameType, int downloadStatus, int cid, int nettype) {
		this.gameId = gameId;
		this.version = version;
		this.forceUpdate = forceUpdate;
		this.gameName = gameName;
		this.gameLib = gameLib;
		this.gameType = gameType;
		this.downloadStatus = downloadStatus;
		this.cid = cid;
		this.nettype = nettype;
	}

	public String getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameLib() {
		return gameLib;
	}

	public String getIcon() {
		return icon;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public int getFlag() {
		return flag;
	}

	public int getCid() {
		return cid;
	}

	public String getAdt() {
		return adt;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/** The same game: same id and package. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GameInfo)) {
			return false;
		}
		GameInfo other = (GameInfo) o;
		return eq(gameId, other.gameId) && eq(gameLib, other.gameLib);
	}

	@Override
	public int hashCode() {
		return (gameId == null ? 0 : gameId.hashCode()) * 31 + (gameLib == null ? 0 : gameLib.hashCode());
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
