/*
 * Menu composite view that lays out its cells as a horizontal, vertical or grid menu with a color
 * scheme, or as a context menu.
 */
package renvolia.mobile.framework.composite;

import java.util.Vector;

/** The Vectors hold MenuCellItem entries. */
public interface IDevMenu extends IDevComposite
{
    public void createMenu();

    public void createHorizontalMenu(Vector menuCellItems, int[] colorScheme);

    public void createVerticalMenu(Vector menuCellItems, int[] colorScheme);

    public void createGridMenu(Vector menuCellItems, int[] colorScheme);

    public void createContextMenu(Vector menuCellItems);
}
