/*
 * Shows rows of field values in an Android ListView inside a composite panel, with either
 * prev/next pager buttons or a growing list that asks for the next page, optional multi-row
 * selection through a check box on the right edge, context-menu and footer actions, and a floating
 * letter overlay while fast scrolling. init must run first, because it creates lf, the adapter,
 * the list view, the footer and the overlay that every other method uses. show() stores incoming
 * rows twice: as one Hashtable per row in _fieldData through addRows, and as FieldValue arrays in
 * lf and the adapter, which asks lf to build each row's layout. The listeners write the selection
 * state (selectedRowIndex, selectedRows, touchX), which getValue, getValues and the adapter then
 * read. Paging goes to the TableView composite's onPage with "P" or "N".
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.ADDStyleListField;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;
import renvolia.mobile.framework.ui.TableView;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

public class ADDTable extends ADDComposite implements IDevTableView, IADDMenuProvider {

    /**
     * Set to STYLE_LIST by init whatever type is passed; setHeaders and reset act only under that
     * value.
     */
    int listType = 0;

    /**
     * Row position last selected, clicked, long-pressed or reached at the end of a scroll; -1
     * means none, and getValue(String) then returns null.
     */
    int selectedRowIndex = -1;

    /**
     * Holds the adapter's row count at the moment "Show more..." gains focus and asks for the next
     * page.
     */
    int selectRow = -1;

    /**
     * True appends each new page to the rows already shown; false rebuilds the list from lf's rows
     * and uses the pager instead.
     */
    boolean growingList = false;

    /**
     * Starts true; with a growing list it chooses between asking for the next page on reaching the
     * last row (true) and showing a "Show more..." text view (false).
     */
    boolean useFooterView = true;

    /**
     * Copied from isPageNext in setPageInfo; the scroll and selection listeners ask for the next
     * page only while it is true.
     */
    boolean moreAvailable = false;

    /**
     * Gates the first-letter overlay in onScroll.
     */
    boolean enableFastScroll = false;

    /**
     * Positions of checked rows in multi-select mode; the adapter reads it to draw each check box,
     * getValues maps it to values, and resetData clears it.
     */
    Vector<Integer> selectedRows = new Vector<Integer>();

    boolean multiRowSelect = false;

    /**
     * Last touch x inside the list, written only by TouchEventListener, which is attached only in
     * multi-select mode; the item click compares it with displayWidth - checkBoxWidth.
     */
    int touchX = -1;

    int touchY = -1;

    /**
     * Screen width in pixels, read once in init.
     */
    int displayWidth = -1;

    /**
     * Width of the check box column, converted from dp to pixels once when the table is built.
     */
    int checkBoxWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.FieldSettings.LISTCHECKBOX_WIDTH);

    JSONObject style = null;

    /**
     * Tagged with this table in init, so code holding only the ListView can reach the table.
     */
    ListView _listView = null;

    LinearLayout footer = null;

    TableViewAdapter _listAdapter = null;

    /**
     * Builds each row's layout and keeps all rows received so far; it is created in init.
     */
    ADDStyleListField lf = null;

    /**
     * "Show more..." text view, used only by a growing list without the footer view.
     */
    TextView _autoGrow = null;

    TextView _emptyView = null;

    /**
     * Inflated only when the list is not growing; setPageInfo checks it for null.
     */
    TableLayout _pager = null;

    /**
     * One click listener shared by the pager buttons and the "Show more..." view; each view's tag
     * says which page to ask for.
     */
    PageClick _pageClick = null;

    LayoutInflater layoutInflate = null;

    /**
     * Creates a new instance of ADDTable
     */
    public ADDTable(IDevContainer container) {
        super(container, Constants.CompositeType.TABLEVIEW);
        // Each element becomes one row's Hashtable of field values, filled by addRows.
        _fieldData = new Vector<Hashtable>();
        _pageClick = new PageClick();
    }

    /**
     * Floating text that shows the first letter of the top visible row during fast scroll; it is
     * added to the window manager as a window of its own.
     */
    private TextView mDialogText;

    /**
     * True while the letter overlay is visible; removeWindow clears it.
     */
    private boolean mShowing;

    /**
     * Set by the runnable posted in init; onScroll shows no overlay before it is true.
     */
    private boolean mReady;

    private WindowManager mWindowManager;

    /**
     * Letter shown last; a hidden overlay reappears only when the letter changes.
     */
    private char mPrevLetter = Character.MIN_VALUE;

    /**
     * Hides the overlay; onScroll posts it with a one-second delay.
     */
    private final class RemoveWindow implements Runnable {

        public void run() {
            removeWindow();
        }
    }

    private RemoveWindow mRemoveWindow = new RemoveWindow();

    /**
     * Created with no arguments, so it posts to the looper of the thread that built the table.
     */
    Handler mHandler = new Handler();

    public ListView getListVw() {
        return _listView;
    }

    /**
     * Builds the view tree: a RelativeLayout holding the list, the pager for a paged list, and a
     * bottom footer for action buttons, with the empty-text view added to the panel before it. It
     * also wires every list listener and prepares the letter overlay.
     */
    public void init(int type, JSONObject style, boolean useAlternateColors, boolean growingList, boolean enableFastScroll,
                     boolean multiRowSelect) {

        listType = Constants.ListType.STYLE_LIST;
        this.style = style;
        this.growingList = growingList;
        this.enableFastScroll = enableFastScroll;
        this.multiRowSelect = multiRowSelect;
        lf = new ADDStyleListField(_activity, listType, this.style, useAlternateColors, this);

        layoutInflate = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout container = new RelativeLayout(_activity);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        container.setLayoutParams(containerParams);

        // footer
        footer = new LinearLayout(_activity);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Pins the footer to the bottom of the container, below the list and pager.
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footer.setLayoutParams(footerParams);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundColor(Color.LTGRAY);

        _listView = new ListView(_activity);
        _listView.setTag(this);
        _listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        _listView.setDividerHeight(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(2));
        _listView.setDividerHeight(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0));
        _listView.setOnItemClickListener(new ItemClickListener());

        // Without this listener touchX stays -1, so a click can never reach the check box branch.
        if (multiRowSelect)
            _listView.setOnTouchListener(new TouchEventListener());
        _listView.setOnCreateContextMenuListener(new OnCreateMenuListener());
        _listView.setOnItemSelectedListener(new ItemSelectedListener());
        _listView.setOnScrollListener(new onScrollListener());
        _listView.setSelectionAfterHeaderView();

        _listView.setItemsCanFocus(true);
        _listView.setFastScrollEnabled(true);

        _listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Starts with no rows; show() fills it.
        _listAdapter = new TableViewAdapter(_activity, new Vector());
        _listView.setAdapter(_listAdapter);

        // Hidden until show() finds zero rows; setEmptyString can replace its text.
        _emptyView = new TextView(_activity);
        _emptyView.setText("No information available");
        _emptyView.setVisibility(View.GONE);

        _panel.add(_emptyView);

        displayWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();

        // select list view to fill to top of parent
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        listParams.addRule(RelativeLayout.ABOVE, footer.getId());
        _listView.setLayoutParams(listParams);

        container.addView(_listView);

        // The pager is only added for a paged list; its buttons are wired in setPageInfo.
        if (!growingList) {

            _pager = (TableLayout) layoutInflate.inflate(ADDConstants.CustomR.layout.pager(), null);
            container.addView(_pager);
        }
        container.addView(footer);

        _panel.add(container);

        mWindowManager = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
        mDialogText = (TextView) layoutInflate.inflate(ADDConstants.CustomR.layout.list_position(), null);
        mDialogText.setVisibility(View.INVISIBLE);

        // The overlay window is added on a later pass of the message loop. mReady is set before
        // addView, so it is true even when addView throws; the exception goes to
        // RenvoliaException.InnerException.
        mHandler.post(new Runnable() {
            public void run() {
                mReady = true;
                // Not focusable and not touchable, so the overlay never takes input from the list
                // beneath it.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                try {
                    mWindowManager.addView(mDialogText, lp);
                } catch (Exception ex) {
                    RenvoliaException.InnerException(ex);
                }

            }
        });

    }

    /**
     * Reads field id from the row that was selected last.
     */
    public String getValue(String id) {
        return -1 == selectedRowIndex ? null : getValue(selectedRowIndex, id);
    }

    public void setValue(String id, String strValue) {

    }

    /**
     * For each checked position, in the order the rows were checked, it reads that row's value
     * stored under id "-1". If no rows are checked, it returns an empty array.
     */
    public Object[] getValues() {
        int nSize = selectedRows.size();
        Object[] objIds = new Object[selectedRows.size()];
        for (int i = 0; i < nSize; i++) {
            int nId = Integer.parseInt(selectedRows.get(i).toString());
            objIds[i] = getValue(nId, "-1");
        }
        return objIds;
    }

    /**
     * Field definitions go to lf, which uses them to lay out each row.
     */
    public void setHeaders(FieldInfo[] columnHeaders) {
        if (Constants.ListType.STYLE_LIST == listType) {
            lf.setFields(columnHeaders);
        }
    }

    /**
     * Picks one of three modes: a growing list with the footer view only records whether more
     * pages exist; a growing list without it rebuilds the "Show more..." view; a paged list
     * updates the pager buttons. A paged list with both flags false leaves the buttons as they
     * were.
     */
    public void setPageInfo(boolean isPagePrev, boolean isPageNext) {
        if (growingList && useFooterView) {
            moreAvailable = isPageNext;
        } else if (growingList && !useFooterView) {
            // Clears the selection so an old row is not read after the page changes.
            selectedRowIndex = -1;
            String displayMessage = "";
            if (isPageNext) {
                displayMessage = "Show more...";
            }
            // The old view is removed and added again below, so it always stays the last view in
            // the panel.
            if (_autoGrow != null)
                _panel.getFieldManager().removeView(_autoGrow);
            if (_autoGrow == null) {

                _autoGrow = new TextView(_activity);
                _autoGrow.setGravity(Gravity.RIGHT);
                _autoGrow.setTypeface(Typeface.DEFAULT_BOLD);
                _autoGrow.setFocusable(true);
                _autoGrow.setText(displayMessage);
                // The text check means the request fires only while the view reads "Show more...",
                // not while it reads "Loading..." or the empty string.
                _autoGrow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && _autoGrow.getText().equals("Show more...")) {
                            ((TableView) _composite).onPage("N");

                            _autoGrow.setText("Loading...");
                            selectRow = _listView.getAdapter().getCount();
                        }
                    }
                });
                _autoGrow.setClickable(true);
                // The "N" tag makes PageClick ask for the next page when the view is clicked.
                _autoGrow.setTag("N");
                _autoGrow.setOnClickListener(_pageClick);
            } else {
                _autoGrow.setText(displayMessage);
            }
            _panel.add(_autoGrow);

        } else if ((_pager != null) && (isPagePrev || isPageNext)) {

            // Both buttons get their tags and listeners on every call, and each is enabled and
            // focusable only when its page exists.
            Button btnPrev = (Button) _pager.findViewById(ADDConstants.CustomR.id.ButtonPrev());
            Button btnNext = (Button) _pager.findViewById(ADDConstants.CustomR.id.ButtonNext());

            btnPrev.setTag("P");
            btnNext.setTag("N");

            btnPrev.setOnClickListener(_pageClick);
            btnNext.setOnClickListener(_pageClick);

            if (isPagePrev) {
                btnPrev.setEnabled(true);
                btnPrev.setFocusable(true);
            } else {
                btnPrev.setEnabled(false);
                btnPrev.setFocusable(false);
            }

            if (isPageNext) {
                btnNext.setEnabled(true);
                btnNext.setFocusable(true);
            } else {
                btnNext.setEnabled(false);
                btnNext.setFocusable(false);
            }

        }
    }

    /*
     * (non-Javadoc)
     *
     * @see renvolia.mobile.framework.composite.IDevTableView#reset()
     */
    public void reset() {
        // Clears all stored rows and then redraws the list as empty.
        resetData();
        if (Constants.ListType.STYLE_LIST == listType) {
            // A ListView draws its rows from the adapter: it is told that the rows are gone.
            _listAdapter.notifyDataSetChanged();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see renvolia.mobile.framework.composite.IDevTableView#resetData()
     */
    public void resetData() {
        // Clears the three row stores (lf, the adapter, _fieldData) and the checked positions, so
        // none of them holds stale rows.
        if (lf != null)
            lf.delete();
        if (_listAdapter != null)
            _listAdapter.ResetData();
        if (_fieldData != null)
            _fieldData.removeAllElements();
        selectedRows.clear();
    }

    /*
     * (non-Javadoc)
     *
     * @see renvolia.mobile.framework.composite.IDevTableView#setEmptyString(java.lang.String)
     */
    public void setEmptyString(String emptyString) {
        if (_emptyView != null)
            _emptyView.setText(emptyString);
        if (growingList && !useFooterView && _autoGrow != null) {
            _autoGrow.setText(emptyString);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see renvolia.mobile.framework.composite.IDevTableView#show(java.util.Vector)
     */
    public void show(Vector vtRowData) {
        // A null vector changes nothing. Rows go into _fieldData and lf first. A growing list then
        // appends only the new rows to the adapter. A paged list reloads the adapter from
        // everything lf holds.
        if (vtRowData != null) {
            addRows(vtRowData);
            lf.addRowData(vtRowData);
            if (growingList) {
                _listAdapter.AddRows(vtRowData);
            } else {
                _listAdapter.ResetData();
                _listAdapter.AddRows(this.lf.getRowData());
            }

            // when it is empty, only show the empty description
            if (lf.getSize() == 0) {
                _emptyView.setVisibility(View.VISIBLE);
                _listView.setVisibility(View.GONE);

            } else {
                _listView.setVisibility(View.VISIBLE);
                _emptyView.setVisibility(View.GONE);
            }
            // Refresh makes the ListView draw again, and reDrawLstView then resizes it to the
            // screen.
            _listAdapter.Refresh();
            reDrawLstView();
        }

    }

    /**
     * Each element must be a FieldValue array; each array becomes a new Hashtable row, filled
     * through addField with one entry per field id.
     */
    public void addRows(Vector rowData) {
        if (rowData != null) {
            int rowsize = rowData.size();
            if (rowsize > 0) {
                // Reserves room for all new rows at once.
                _fieldData.ensureCapacity(_fieldData.size() + rowsize);

                for (int nRowLoop = 0; nRowLoop < rowsize; nRowLoop++) {
                    FieldValue field[] = (FieldValue[]) rowData.elementAt(nRowLoop);

                    // The new row's index is the size before adding it, e.g. with 3 rows stored,
                    // two new rows get indexes 3 and 4.
                    int nRow = _fieldData.size();
                    _fieldData.addElement(new Hashtable());

                    int fieldsize = field.length;
                    for (int nFieldLoop = 0; nFieldLoop < fieldsize; nFieldLoop++) {
                        // Only the field's value is kept; every other FieldData argument is zero,
                        // null or false.
                        FieldData fieldData = new FieldData(0, null, null, field[nFieldLoop].Value, false,
                                false);
                        addField(nRow, field[nFieldLoop].Id, fieldData);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see renvolia.mobile.framework.composite.IDevTableView#isDirty()
     */
    public boolean isDirty() {
        // Always false, and setDirty below does nothing.
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see renvolia.mobile.framework.composite.IDevTableView#setDirty(boolean)
     */
    public void setDirty(boolean isDirty) {
    }

    /*
     * (non-Javadoc)
     *
     * @see renvolia.mobile.framework.composite.IDevTableView#validateFields()
     */
    public boolean validateFields() {
        return true;
    }

    public void addAction(String name, int cookie) {
    }

    /**
     * Returns null when no row is selected, the list is empty, or the composite has no context
     * actions. Otherwise it builds one MenuCellItem per action, with the action id parsed as an
     * int, so an id that is not a number throws NumberFormatException.
     */
    public Vector GetContextMenuItems() {
        Vector menuItems = null;
        if (-1 != _listView.getSelectedItemPosition() && _listView.getAdapter().getCount() > 0) {
            Vector vtActions = _composite.GetContextActions();
            int actionlen = vtActions.size();
            if (actionlen != 0) {
                menuItems = new Vector();
                for (int i = 0; i < actionlen; i++) {
                    FieldValue fd = (FieldValue) vtActions.elementAt(i);
                    menuItems.add(i, new MenuCellItem(Integer.parseInt(fd.Id), 0, fd.Id, fd.Value, "", ""));
                }
            }
        }
        return menuItems;
    }

    /**
     * Runs on every item click before the selection is recorded; an IllegalArgumentException is
     * swallowed, so the click goes on.
     */
    void setstyles(View view) {
        try {
            boolean inList = view.getParent() instanceof ListView;
            Drawable bg = _activity.getResources().getDrawable(ADDUtil.getResource("menuitem_background_focus9"));
            bg.setState(new int[] {android.R.attr.state_pressed, android.R.attr.state_focused});
            view.getBackground();
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The clicked view's tag ("P" or "N") is passed to the composite as the page to load.
     */
    class PageClick implements View.OnClickListener {

        public void onClick(View v) {

            String clkVal = (String) v.getTag();
            ((TableView) _composite).onPage(clkVal);

        }
    }

    /**
     * Tracks keyboard or trackball selection.
     */
    class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            selectedRowIndex = position;
            // Selecting the last row asks for the next page while more exist, e.g. with 20 rows,
            // position 19 triggers it.
            if (moreAvailable && position + 1 == _listAdapter.getCount())
                ((TableView) _composite).onPage("N");

        }

        public void onNothingSelected(AdapterView<?> parent) {
            int nFirstVisibleItem = 0;
            nFirstVisibleItem++;
        }
    }

    class onFocusChangeListener implements View.OnFocusChangeListener {
        public void onFocusChange(View v, boolean hasFocus) {
        }
    }

    /**
     * Handles a context-menu pick for a long-pressed row.
     */
    class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

        public boolean onMenuItemClick(MenuItem item) {

            // Records the long-pressed row as selected before notifying, so getValue reads that
            // row while the action runs.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            selectedRowIndex = info.position;

            String id = Integer.toString(item.getItemId());

            ((TableView) _composite).notifyAction(id);
            return true;
        }
    }

    /**
     * Adds one menu entry per context action. The item id is the parsed action id and the order is
     * its index. With no actions, no menu entries are added.
     */
    class OnCreateMenuListener implements View.OnCreateContextMenuListener {

        public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {

            Vector vtActions = _composite.GetContextActions();

            int actionlen = vtActions.size();
            if (actionlen == 0)
                return;

            for (int i = 0; i < actionlen; i++) {
                FieldValue fd = (FieldValue) vtActions.elementAt(i);
                MenuItem mnuItem = menu.add(0, Integer.parseInt(fd.Id), i, fd.Value);
                mnuItem.setOnMenuItemClickListener(new MenuItemClickListener());
            }

        }
    }

    /**
     * A click either toggles the row's check box or runs the Open action.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            setstyles(v);

            selectedRowIndex = position;
            Vector vtActions = _composite.GetContextActions();

            // a touch on the right edge toggles the row's check box
            if (multiRowSelect && touchX > displayWidth - checkBoxWidth) {
                // Expects the row layout from lf: its second child is a LinearLayout whose first
                // child is the CheckBox.
                View targetView = ((LinearLayout) v).getChildAt(1);
                CheckBox listCheckBox = (CheckBox) ((LinearLayout) targetView).getChildAt(0);
                // The state is read before toggle(), so adding or removing the position matches
                // the box's new state.
                if (listCheckBox.isChecked()) {
                    selectedRows.remove(Integer.valueOf(position));
                } else {
                    selectedRows.add(Integer.valueOf(position));
                }
                listCheckBox.toggle();
            } else {
                // Outside the check box, only the predefined Open action fires, and only when it
                // is among the composite's context actions; any other action is not run by a
                // click.
                for (Object actionObj : vtActions) {
                    FieldValue fd = (FieldValue) actionObj;

                    if (fd.Id.equals(Integer.toString(Constants.PredefAction.Open))) {
                        ((TableView) _composite).notifyAction(Integer.toString(Constants.PredefAction.Open));
                        return;
                    }
                }
            }

        }

    }

    /**
     * Records the touch position for ItemClickListener.
     */
    class TouchEventListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            touchX = (int) event.getX();

            // Returning false lets the ListView still handle the touch, so the item click fires
            // afterwards with touchX already set.
            return false;
        }
    }

    class onScrollListener implements AbsListView.OnScrollListener {
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Detects the end of the list to ask for the next page, then drives the first-letter
         * overlay.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            int selectedIndex = firstVisibleItem + visibleItemCount - 1;
            // The end is reached when the first visible row plus the visible count equals the
            // total, e.g. 15 + 5 = 20 selects row 19.
            if (visibleItemCount + firstVisibleItem == totalItemCount) {
                selectedRowIndex = selectedIndex;
                // No new request is sent while getIsInCall reports true.
                if (moreAvailable && !((TableView) _composite).getIsInCall()) {
                    ((TableView) _composite).onPage("N");
                }

            }

            /* Section of code to handle Fast Scrolling */
            if (!enableFastScroll)
                return;

            int index = firstVisibleItem + visibleItemCount - 1;

            if (!mReady)
                return;
            // The overlay needs stored rows and a non-empty first field in the top visible row.
            if (_fieldData == null || _fieldData.size() <= 0)
                return;
            // Reads the top visible row's first field from the adapter's rows.
            FieldValue[] fldvals = (FieldValue[]) _listAdapter._rowCollection.elementAt(firstVisibleItem);
            if (fldvals[0].Value == null || fldvals[0].Value.length() == 0)
                return;

            char firstLetter = fldvals[0].Value.toUpperCase().charAt(0);
            // A hidden overlay reappears only for a letter different from the last one shown.
            if (!mShowing && firstLetter != mPrevLetter) {
                mShowing = true;
                mDialogText.setVisibility(View.VISIBLE);
            }

            mDialogText.setText(Character.valueOf(firstLetter).toString());
            // Each scroll event pushes the hide back, so the overlay disappears one second after
            // the last scroll.
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.postDelayed(mRemoveWindow, 1000);
            mPrevLetter = firstLetter;
        }
    }

    /**
     * Serves rows held as FieldValue arrays. The vector passed in is the one it fills and clears.
     */
    public class TableViewAdapter extends BaseAdapter {
        Vector _rowCollection;

        Activity _context;

        public TableViewAdapter(Activity context, Vector list) {
            _context = context;
            _rowCollection = list;

        }

        public int getViewTypeCount() {
            return super.getViewTypeCount();
        }

        /**
         * Does not notify the list; callers call Refresh or notifyDataSetChanged afterwards.
         */
        public void ResetData() {
            _rowCollection.removeAllElements();
        }

        public void AddRows(Vector list) {

            for (Object obj : list) {
                _rowCollection.addElement(obj);
            }

        }

        public void Refresh() {
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return _rowCollection.size();
        }

        public Object getItem(int position) {
            return _rowCollection.elementAt(position);
        }

        /**
         * The row id is the position itself.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new row layout from lf on each call. In multi-select mode the check box state
         * comes from selectedRows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            FieldValue[] fldVals = (FieldValue[]) _rowCollection.elementAt(position);
            LinearLayout lnr = null;
            boolean checked = false;
            if (multiRowSelect) {
                // The int position is boxed, so contains() compares it by value with the stored
                // Integers.
                if (selectedRows.contains(position))
                    checked = true;
                lnr = lf.GetCustomLayout(_context, position, fldVals, checked);
            } else {
                lnr = lf.GetCustomLayout(_context, position, fldVals);
            }
            // Backgrounds cycle through the list colors by position, e.g. with two colors even
            // rows get the first one and odd rows the second.
            int colorPos = position % ADDConstants.COLOR.List.colors.length;
            lnr.setBackgroundColor(ADDConstants.COLOR.List.colors[colorPos]);
            return lnr;
        }

    }

    /**
     * Adds up the heights, in dp, of goto views and horizontal menus in the composite's layout;
     * cells with no composite are skipped. For example, one goto view and one horizontal menu give
     * GOTO_HEIGHT + MENU_HEIGHT.
     */
    @Override
    int getMenuSearchOffset() {
        Layout lyt = _composite.GetLayout();
        Vector v = lyt.getLayoutCells();
        int offset = 0;
        for (int i = 0; i < v.size(); ++i) {
            LayoutCell lc = (LayoutCell) v.elementAt(i);
            Composite comp = lc.getComposite();
            if (comp == null)
                continue;
            if (comp.getCompositeType() == Constants.CompositeType.GOTOVIEW) {
                offset = offset + ADDConstants.PANEL.GOTO_HEIGHT;
            } else if (comp.getCompositeType() == Constants.CompositeType.MENU) {
                Menu menu = (Menu) comp;
                if (menu.getMenuStyle() == Constants.MenuStyle.HORIZONTAL) {
                    offset = offset + ADDConstants.PANEL.MENU_HEIGHT;
                }
            }
        }
        return offset;
    }

    /**
     * Sizes the list to the display height minus the menu and goto heights and a fixed 88 dp, all
     * converted to pixels.
     */
    public void reDrawLstView() {
        final ListView listVw = _listView;
        if (listVw != null) {
            final LayoutParams args = (listVw.getLayoutParams() != null) ? listVw.getLayoutParams() : new LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

            // Total height of the display
            Display display = _activity.getWindowManager().getDefaultDisplay();

            int offsetht = getMenuSearchOffset();
            int offsetHeight = offsetht + 88;
            int ht = display.getHeight() - ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(offsetHeight);
            // A Height string is read as a fraction of that height, e.g. "0.5" halves it; when it
            // is null or 0 the full height is used.
            String strHeight = this._composite.getDAOADTComposite().Composite.Height;
            float fHeight = 0;
            if (strHeight != null) {
                fHeight = new Float(strHeight);
            }

            // actionoffset (25 px) plus the footer's height is taken off only once the footer has
            // a measured height, e.g. ht 600 and a 50 px footer give a 525 px list. The list's
            // grandparent, cast to LinearLayout, gets the full ht.
            int actionoffset = 25;

            if (fHeight != 0) {

                ht = (int) (ht * fHeight);
            }

            // set ListView height to Total height - Height of other Components
            listVw.getLayoutParams().height = ht - ((footer.getHeight() > 0) ? footer.getHeight() + actionoffset : 0);

            // Set the LinearLayout height = total Height - Bottom Margin
            ((LinearLayout) listVw.getParent().getParent()).getLayoutParams().height = ht;

        }
    }

    /**
     * Runs on mHandler after the delay. Clearing mShowing lets the next new letter show the
     * overlay again.
     */
    private void removeWindow() {

        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Footer buttons are built only in multi-select mode when the composite defines actions;
     * otherwise the footer is hidden.
     */
    @Override
    public void RenderListViewAction() {
        if (multiRowSelect && this._composite.getDAOADTComposite().Composite.CompositeActions != null) {
            for (int i = 0; i < this._composite.getDAOADTComposite().Composite.CompositeActions.length; i++) {
                DAOCompositeAction compaction = this._composite.getDAOADTComposite().Composite.CompositeActions[i];
                // Hidden actions get no button.
                if (compaction.Style == Constants.ActionStyle.Hidden)
                    continue;
                String actionName = compaction.Name;
                // A missing name, or the literal text "null", falls back to the name of the action
                // it refers to.
                if (actionName == null || "null".equals(actionName)) {
                    DAOAction action = this._composite.getAction(compaction.ActionId);
                    actionName = action.Name;
                }
                this.addAction(actionName, compaction.ActionId, compaction.Position);
            }
        } else {
            footer.setVisibility(View.GONE);
        }

    }

    /**
     * Adds one footer button per action. GetButtonSpecifications supplies the width at index 0 and
     * the font size at index 1. The button's id is the action id, its clicks go to _bch, and
     * weight 0 keeps its own width inside the centered footer.
     */
    public void addAction(String text, int id, int position) {

        // Set button specifications
        int[] Specifications = this.GetButtonSpecifications();

        int buttonwidth = Specifications[0];
        int fontsize = Specifications[1];
        // Create Button
        Button bf = new Button(_activity);
        bf.setText(text);
        bf.setId(id);
        bf.setOnClickListener(_bch);
        bf.setWidth(buttonwidth);
        bf.setTextSize(fontsize);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                0.0f);
        bf.setLayoutParams(lp);
        bf.setGravity(Gravity.CENTER);

        footer.addView(bf);
    }

}
