/*
 * Holds one news-list entry that is either a News object or an advertisement built from title,
 * subtitle, link and image strings. The constructor chosen fixes the tag: the News constructor
 * sets TYPE_NEWS and leaves every ad field null, while the four-string constructor sets TYPE_AD
 * and leaves mNews null.
 */
package com.valberex.fm.adapters.items;

import com.valberex.fm.objects.News;

public class NewsItem {
	
	public static final int TYPE_AD = 0;
	public static final int TYPE_NEWS = 1;
	
	private News mNews;
	private int mType;
	private String mAdTitle;
	private String mAdSubtitle;
	private String mAdLink;
	private String mAdImage;
	
	public NewsItem(News news) {
		mNews = news;
		mType = TYPE_NEWS;
	}
	
	public NewsItem(String adTitle, String adSubTitle,  String adLink, String adImage) {
		mAdTitle = adTitle;
		mAdSubtitle = adSubTitle;
		mAdLink = adLink;
		mAdImage =  adImage;
		mType = TYPE_AD;
	}

	public News getNews() {
		return mNews;
	}

	public void setNews(News news) {
		this.mNews = news;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Changing the tag alone does not fill the fields of the other kind, so they can stay null.
	 */
	public void setType(int type) {
		this.mType = type;
	}

	public String getAdTitle() {
		return mAdTitle;
	}

	public void setAdTitle(String adTitle) {
		this.mAdTitle = adTitle;
	}

	public String getAdSubtitle() {
		return mAdSubtitle;
	}

	public void setAdSubtitle(String adSubtitle) {
		this.mAdSubtitle = adSubtitle;
	}

	public String getAdLink() {
		return mAdLink;
	}

	public void setAdLink(String adLink) {
		this.mAdLink = adLink;
	}

	public String getAdImage() {
		return mAdImage;
	}

	public void setAdImage(String adImage) {
		this.mAdImage = adImage;
	}
	
}
