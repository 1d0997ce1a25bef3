package renvolia.mobile.app.ui;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.composite.IDevSearch;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Search;
import renvolia.mobile.framework.ui.TableView;

public class ADDSearch extends ADDComposite implements IDevSearch {
	String searchKey = "";
	int instantSearchFilter;
	String instantSearchSQL;
	boolean isInstantOn = false;
	int searchType;
	boolean isfreeSearch = false;
	/**
	 * Field initializers run after the ADDComposite constructor returns, so they rely on _activity
	 * having been set there.
	 */
	LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	LinearLayout searchControl =  (LinearLayout)inflater.inflate(ADDConstants.CustomR.layout.seachcontrol(), null);
	EditText searchBox = (EditText)searchControl.findViewById(ADDConstants.CustomR.id.search_editbox());
	ImageButton searchBtn = (ImageButton)searchControl.findViewById(ADDConstants.CustomR.id.image_btn_search());
	
	public ADDSearch(IDevContainer container) {
		super(container, Constants.CompositeType.GOTOVIEW);
		searchBtn.setImageResource(android.R.drawable.ic_search_category_default);
	}

	@Override
	public void init(int type) {
		// The type argument is ignored; searchType is always 1.
		searchType =  1;
	}
	
	/**
	 * Registers local SQL and group meta with the offline helper for the
	 * instant search filter and the free search filter, if configured.
	 */
	@Override
	public void init(){
		// Missing settings default to -1 and false, and a filter is registered only for an id
		// above 0, which also turns instant search on. The instant filter uses LocalSQLBB and the
		// free filter uses LocalSQL, both with the same group meta.
		instantSearchFilter = this._composite.getCDValue("InstantSearchFilter", -1);
		isfreeSearch = this._composite.getCDValue("FreeSearch", false);
		if (instantSearchFilter > 0) {
			isInstantOn = true;
			Application.getTheOfflineHelper().setLocalSQL(instantSearchFilter, this._composite.getDAOADTComposite().LocalSQLBB);
			Application.getTheOfflineHelper().setGroup(instantSearchFilter, (DAOADTGroup)this._composite.getDAOADTComposite().Meta);
		}
		int altFilter = ((Search)(_composite)).getFilterForFree();
		if (altFilter > 0) {
			Application.getTheOfflineHelper().setLocalSQL(altFilter, this._composite.getDAOADTComposite().LocalSQL);
			Application.getTheOfflineHelper().setGroup(altFilter, (DAOADTGroup)this._composite.getDAOADTComposite().Meta);
		}
		
	}
	
	@Override
	public void render() {
		searchBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		
		searchBox.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled=false;
				// Acts on key release only, so one press runs one search. Other keys return false
				// and still reach the EditText.
				if ((event.getAction()== KeyEvent.ACTION_UP) && (keyCode==KeyEvent.KEYCODE_ENTER || keyCode==KeyEvent.KEYCODE_SEARCH))
				{
					((Search)(ADDSearch.this._composite)).search(searchBox.getText().toString());
					handled=true;
				}	
				return handled;
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Search)(ADDSearch.this._composite)).search(searchBox.getText().toString());
			}
		});
		
		_panel.add(searchControl);
	}

	/**
	 * Returns the search string for "-1", the instant search filter for 501
	 * (when instant search is on), or the instant search flag for 2001825.
	 */
	@Override
	public String getValue(String prop) {
		// Read fresh on each call. Free search turns the raw text into a phrase through
		// TableView.getSearchPhrase.
		searchKey = searchBox.getText().toString();
		if (isfreeSearch) searchKey = TableView.getSearchPhrase(searchKey, false, isInstantOn);
		
		// Any other prop returns null, as does 501 while instant search is off.
		return prop.equals("-1") ? searchKey : 
			   isInstantOn && prop.equals(Integer.toString(501)) ? Integer.toString(instantSearchFilter) : 
			   prop.equals(Integer.toString(Constants.Property.PROPID_DUMMY_IS_INSTANT_ON)) ? (isInstantOn ? "1" : "0") :
			   null; 		
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
		
	}

	@Override
	public void setValue(String prop, String data) {
		
	}

	@Override
	public boolean validateFields() {
		return false;
	}
	
	@Override
	public boolean isInstantOn() {
		return isInstantOn;
	}

	
}
