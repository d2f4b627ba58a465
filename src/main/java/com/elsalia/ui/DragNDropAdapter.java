/*
 * Combines a list adapter with the drag-and-drop item callbacks, plus an integer drag-handler
 * lookup.
 */
package com.elsalia.ui;

import android.widget.ListAdapter;

public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {
	
	int getDragHandler();
}
