package com.valberex.fm.adapters.items;

import com.valberex.fm.objects.Player;

/**
 * One row of a match line-up list: a group row shows mGroup (the players' type), and a player row
 * shows mPlayer.
 */
public class PlayerItem {

	/**
	 * A group row leaves mPlayer null and a player row leaves mGroup null, so a caller reads the
	 * getter that matches getType.
	 */
	public static final int TYPE_GROUP = 0;
	public static final int TYPE_PLAYER = 1;

	private int mType;
	private String mGroup;
	private Player mPlayer;

	/**
	 * A row made this way has no player.
	 */
	public PlayerItem(String group) {
		mType = TYPE_GROUP;
		mGroup = group;
	}

	public PlayerItem(Player player) {
		mType = TYPE_PLAYER;
		mPlayer = player;
	}

	public int getType() {
		return mType;
	}

	public String getGroup() {
		return mGroup;
	}

	public Player getPlayer() {
		return mPlayer;
	}

}
