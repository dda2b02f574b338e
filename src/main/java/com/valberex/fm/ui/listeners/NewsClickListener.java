/*
 * Callback invoked with the NewsItem the user taps in a list.
 */
package com.valberex.fm.ui.listeners;

import com.valberex.fm.adapters.items.NewsItem;

public interface NewsClickListener {
	void onNewsClick(NewsItem newsItem);
}
