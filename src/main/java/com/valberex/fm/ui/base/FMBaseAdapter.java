package com.valberex.fm.ui.base;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

/**
 * Base adapter class that ignores null observers on unregister
 */
public abstract class FMBaseAdapter extends BaseAdapter {
	/**
	 * A null observer is ignored instead of being passed to the superclass.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null)
			super.unregisterDataSetObserver(observer);
	}
}
