package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.serialization.DAOLayoutPubSub;

import java.util.Vector;

/** The first pub/sub row of a subscriber and transform, with the LayoutContexts gathered for it. */
public class RowContainer
{
    public DAOLayoutPubSub _row;
    public int _index;
    public Vector _contextArray = new Vector();

    public RowContainer(DAOLayoutPubSub row, int index)
    {
        _row = row;
        _index = index;
    }
}
