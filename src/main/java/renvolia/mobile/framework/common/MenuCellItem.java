package renvolia.mobile.framework.common;

/** A menu cell joined with its menu item. */
public class MenuCellItem
{
    public int _cellId;
    public int _cellOrder;
    public int _cellLevel;
    public boolean _cellVisible;

    public int _itemId;
    public int _itemType;
    public String _itemName;
    public String _itemData;
    public String _image;
    public String _countSql;
    public String _expressionSql;

    public MenuCellItem()
    {
    }

    /** A visible item built outside a menu, e.g. a list's context action. */
    public MenuCellItem(int itemId, int itemType, String itemData, String itemName, String image, String countSql)
    {
        _itemId = itemId;
        _itemType = itemType;
        _itemData = itemData;
        _itemName = itemName;
        _image = image;
        _countSql = countSql;
        _cellVisible = true;
    }
}
