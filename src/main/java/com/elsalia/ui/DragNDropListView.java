package com.elsalia.ui;

/**
 * Holds the drag-and-drop listener type that DragNDropAdapter extends.
 */
public class DragNDropListView {

	public interface OnItemDragNDropListener {
	}
}
