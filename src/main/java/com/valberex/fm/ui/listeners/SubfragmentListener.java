/*
 * Callbacks by which a sub-fragment reports championship, round and ranking data, and ranking
 * visibility, to its parent.
 */
package com.valberex.fm.ui.listeners;

import com.valberex.fm.objects.Rank;

import java.util.ArrayList;

public interface SubfragmentListener {
	public void setChampionshipId(long championshipId);
	public void setRoundId(long roundId);
	public void setRanking(ArrayList<Rank> ranking);
	public void setRankingVisible(boolean visible);
}
