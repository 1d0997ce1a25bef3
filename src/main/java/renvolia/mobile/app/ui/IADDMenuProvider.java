package renvolia.mobile.app.ui;

import java.util.Vector;

/** A composite that offers items (MenuCellItem) for the screen's options menu. */
public interface IADDMenuProvider {
	public Vector GetContextMenuItems();
}
