package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.FieldInfo;

import java.util.Vector;

import org.json.me.JSONObject;

public interface IDevTableView extends IDevComposite
{
    public void init(int type, JSONObject style, boolean useAlternateColors, boolean growingList,
            boolean enableFastScroll, boolean multiRowSelect);

    public void setHeaders(FieldInfo[] columnHeaders);

    /** Shows the rows (each a FieldValue[]); null changes nothing. */
    public void show(Vector rowData);

    public void RenderListViewAction();

    public void setEmptyString(String emptyString);

    public void setPageInfo(boolean isPagePrev, boolean isPageNext);

    public void resetData();

    /** Instance ids of the selected rows. */
    public Object[] getValues();
}
