package com.zenlalio.game;

/**
 * The download details of one app-list entry (a glist entry read back by VersionManager).
 */
public class GameDetail {

	public String gameId;
	public String gameName;
	public String gameLib;
	public String version;
	public String level;
	public String forceUpdate;
	public String url;
	public int gameType;
	public String savePath;
	public boolean patch;
	public long size;
	public String omd5;
	public String nmd5;
	public String dmd5;
	public int flag;
	public String notifyTitle;
	public String notifyMsg;
	public String icon;
}
