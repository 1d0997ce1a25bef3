/*
 * Renders one poll question into the composite's panel and reads the answer back as a vote.
 * showQuestion adds an optional question counter, the bold question text, then a radio list or
 * drop-down for Regular and Comment questions and a comment box for Comment and CommentOnly
 * questions. The radio and spinner listeners record the chosen option index in selectedOption,
 * which getVote turns into an option Id on the same vote object it was given, along with the
 * comment text. showPollResult instead shows a results page in a WebView. NoDefaultSpinner lets
 * the drop-down start with no item chosen.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.ui.IDevContainer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * ADD implementation of poll view
 */
public class ADDPollView extends ADDComposite implements IDevPollView {
	/**
	 * The vote passed to showQuestion; getVote writes the answer into this same object and returns
	 * it.
	 */
	DAOADTVote vote = null;
	DAOADTPollQuestion question =  null;
	TextView lblQNo = null;
	TextView lblQuestion = null;
	/**
	 * Created only for the drop-down display style.
	 */
	NoDefaultSpinner spinnerField = null;
	RadioGroup radioGroup =  null;
	EditText fldComment =  null;
	/**
	 * Index into question.Options of the chosen option, or -1 when none is chosen; showQuestion
	 * resets it and the radio and spinner listeners update it.
	 */
	int selectedOption =  -1;
	/**
	 * When true, the first option is preselected for an unsaved vote (null, or with both Id and
	 * LocalId null) on a question with more than one option.
	 */
	boolean defaultSelect =  false;
	
	public ADDPollView(IDevContainer container) {
		super(container, Constants.CompositeType.POLL);		
	}

	@Override
	public String getValue(String prop) {
		return null;
	}

	@Override
	public void setValue(String prop, String data) {
		
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
		
	}

	@Override
	public boolean validateFields() {
		return false;
	}
	
	@Override
	public void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int totalQCount) {
		this.vote = vote;
		this.question =  question;
		// Reset so that a choice made on a previously shown question is not carried into getVote.
		this.selectedOption =  -1;
		
		// The counter appears only for multi-question polls; for Order 2 of 5 it reads "[Question
		// 2 of 5]".
		if(totalQCount > 1) {
			this.lblQNo =  new TextView(_activity);
			lblQNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			lblQNo.setTextColor(Color.GRAY);
			
			String strNoText =  "[Question " + Integer.toString(question.Order) + " of " + Integer.toString(totalQCount) + "]";
			lblQNo.setText(strNoText);
			this._panel.add(lblQNo);
		}
		
		
		this.lblQuestion =  new TextView(_activity);
		lblQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ADDConstants.FieldSettings.POLLQUESTION_FONTSIZE);
		lblQuestion.setTextColor(ADDConstants.COLOR.POLLQUESTION_COLOR);
		lblQuestion.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
		lblQuestion.setText(question.Text);
		this._panel.add(lblQuestion);
		
		// types 1 and 2 offer option choices
		if(question.Type == Constants.Poll.QuestionType.Regular || question.Type == Constants.Poll.QuestionType.Comment) {
			// display style 1: radio list
			if(question.DisplayStyle == Constants.Poll.DisplayStyle.Radio) {
				this.radioGroup = new RadioGroup(_activity);
				
				boolean isSelected;
				RadioButton radioBtnOption; 
				for(int i=0; i < question.Options.length; i++) {					
					isSelected =  false;
					// A saved vote checks the button whose option Id matches its OptionId.
					if(vote != null && vote.OptionId == question.Options[i].Id)
						isSelected =  true;
					
					// Default selection applies only to the first button. selectedOption is set
					// here directly because the change listener is attached after the loop, so
					// this check() call does not reach it.
					if((vote == null || (vote.Id == null && vote.LocalId == null)) && this.defaultSelect == true && i == 0 && question.Options.length > 1) {
						isSelected =  true;
						this.selectedOption =  0;
					}
					
					radioBtnOption = new RadioButton(_activity);
					radioBtnOption.setText(question.Options[i].Text);
					// The tag holds the option index, which the change listener parses back into
					// selectedOption.
					radioBtnOption.setTag(i);
					this.radioGroup.addView(radioBtnOption);
					
					if(isSelected == true) {
						this.radioGroup.check(radioBtnOption.getId());
					}
				}
				
				// Attached after the initial checks, so preselecting a saved vote leaves
				// selectedOption at -1 and getVote keeps the vote's existing OptionId.
				this.radioGroup.setOnCheckedChangeListener(new radioCheckedChangeListener());
				this._panel.add(this.radioGroup);				
			}
			// display style 2: drop down
			else if(question.DisplayStyle == Constants.Poll.DisplayStyle.DropDown) {
				EnumOption[] options =  new EnumOption[question.Options.length];
				int selectedIndex =  -1;
				for(int i=0; i < question.Options.length; i++) {
					if(vote != null && vote.OptionId == question.Options[i].Id) {
						selectedIndex =  i;
					}
					
					// For an unsaved vote with default selection on, index 0 wins over any match
					// found in the loop.
					if((vote == null || (vote.Id == null && vote.LocalId == null)) && this.defaultSelect == true && question.Options.length > 1) {
						selectedIndex =  0;
						this.selectedOption =  0;
					}
					
					// EnumOption pairs each option Id with its text for the adapter, in the same
					// order as question.Options.
					options[i] =  new EnumOption(question.Options[i].Id, question.Options[i].Text);
				}
				
				// NoDefaultSpinner starts with no item chosen and shows its prompt, so no option
				// is picked unless the vote or the default selects one.
				this.spinnerField =  new NoDefaultSpinner(_activity);
				
				ArrayAdapter<EnumOption> adapter =  new ArrayAdapter<EnumOption>(_activity, android.R.layout.simple_spinner_item, options);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				this.spinnerField.setAdapter(adapter);
				this.spinnerField.setOnItemSelectedListener(new spinnerSelectionListener());
				
				// setSelection is skipped at -1 so the spinner keeps showing its prompt.
				if(selectedIndex > -1) {
					this.spinnerField.setSelection(selectedIndex);
				}
				
				this._panel.add(this.spinnerField);
			}
		}
		
		// types 2 and 3 take a text comment
		if(question.Type == Constants.Poll.QuestionType.Comment || question.Type == Constants.Poll.QuestionType.CommentOnly) {
			TextView lblText =  new TextView(_activity);
			lblText.setText("Comment");
			this._panel.add(lblText);
			
			this.fldComment =  new EditText(_activity);
			this.fldComment.setMinLines(3);			
			// Comment text is capped at 500 characters.
			this.fldComment.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
			// Prefills the saved comment so an edit keeps it.
			if(vote != null && vote.Data != null)
			{
				this.fldComment.setText(vote.Data);
			}
			
			this._panel.add(this.fldComment);
		}
	}

	/**
	 * Reads the current answer into the vote given to showQuestion, so showQuestion must run
	 * first. An option Id is written only when selectedOption is at least 0; otherwise the
	 * existing OptionId stays. For Comment and CommentOnly questions the comment box text replaces
	 * Data.
	 */
	@Override
	public DAOADTVote getVote() {		
		if(question.Type == Constants.Poll.QuestionType.Regular || question.Type == Constants.Poll.QuestionType.Comment) {
			int selectedIndex =  -1;
			if(question.DisplayStyle == Constants.Poll.DisplayStyle.Radio) {
				selectedIndex =  this.selectedOption;
			}
			
			if(question.DisplayStyle == Constants.Poll.DisplayStyle.DropDown) {
				selectedIndex = this.selectedOption;
			}
			
			if(selectedIndex > -1) {
				this.vote.OptionId =  question.Options[selectedIndex].Id;
				
			}
		}
		
		if(question.Type == Constants.Poll.QuestionType.Comment || question.Type == Constants.Poll.QuestionType.CommentOnly) {
			this.vote.Data =  this.fldComment.getText().toString();
		}		
		
		return this.vote;
	}

	/**
	 * Sets the container title and loads the results page for pollId; for pollId 7 the page path
	 * "/PollResult.aspx?pollid=7" is appended to the base URL.
	 */
	@Override
	public void showPollResult(int pollId) {
		_container.setTitle("Survey Results");
		
		WebView webView =  new WebView(_activity);
		LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		webView.setLayoutParams(lp);
		
		String url =  ConstantString.STR_URL + "/PollResult.aspx?pollid=" + pollId;
		this._panel.add(webView);
		
		WebSettings webSettings =  webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(false);
		// With LOAD_NO_CACHE the page is fetched from the network each time, so the results shown
		// are current.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl(url);
	}

	class radioCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			group.getCheckedRadioButtonId();
			// The checked button is looked up through the activity by id, and its tag, the option
			// index, becomes selectedOption.
			RadioButton rdBtn  =  (RadioButton)_activity.findViewById(group.getCheckedRadioButtonId());
			selectedOption = Integer.parseInt(rdBtn.getTag().toString());
		}
		
	}
	
	class spinnerSelectionListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Spinner positions match the order of question.Options, since the adapter was built
			// from an array in that order.
			selectedOption =  position;			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}

	@Override
	public void clearField() {
		// showQuestion only adds views, so this must run before another question is shown, or the
		// views stack up.
		this._panel.removeAll();
	}
	
	/**
	 * Spinner that shows its prompt instead of preselecting the first item.
	 */
	class NoDefaultSpinner extends Spinner
	{
		public NoDefaultSpinner(Context context)
		{
			super(context);
		}
		public NoDefaultSpinner(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}
		
		/**
		 * Wraps the adapter in a proxy, then uses non-public AdapterView methods found by name to
		 * set both the next and the current selected positions to -1. The spinner then shows no
		 * item instead of the first. Any reflection failure is rethrown as a RuntimeException.
		 */
		@Override
		public void setAdapter(SpinnerAdapter orig)
		{
			final SpinnerAdapter adapter = newProxy(orig);
			
			super.setAdapter(adapter);
			
			try
			{
				final Method m = AdapterView.class.getDeclaredMethod(
						"setNextSelectedPositionInt", int.class);
				m.setAccessible(true);
				
				m.invoke(this, -1);
				
				final Method n = AdapterView.class.getDeclaredMethod(
						"setSelectedPositionInt", int.class);
				n.setAccessible(true);
				
				n.invoke(this, -1);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		/**
		 * The proxy implements only SpinnerAdapter, so callers see that interface and not the
		 * adapter's concrete class.
		 */
		protected SpinnerAdapter newProxy(SpinnerAdapter obj)
		{
			return (SpinnerAdapter)Proxy.newProxyInstance(
					obj.getClass().getClassLoader(),
					new Class[]{SpinnerAdapter.class},
					new SpinnerAdapterProxy(obj));
		}
		
		class SpinnerAdapterProxy implements InvocationHandler
		{
			protected SpinnerAdapter obj;
			protected Method getView;
			
			protected SpinnerAdapterProxy(SpinnerAdapter obj)
			{
				this.obj = obj;				
				try
				{
					this.getView = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			
			@Override
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
			{
				try
				{
					// Only getView calls with a negative position are intercepted, which is how
					// the spinner asks for its closed view when nothing is selected; every other
					// call goes to the wrapped adapter.
					return m.equals(this.getView) && (Integer)(args[0]) < 0 ? getView((Integer)(args[0]), (View)(args[1]), (ViewGroup)(args[2])) : m.invoke(this.obj, args);
				}
				catch (InvocationTargetException e)
				{
					// Unwraps the wrapped adapter's own exception so callers see it unchanged
					// rather than as an InvocationTargetException.
					throw e.getTargetException();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
			
			protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException
			{
				if (position < 0)
				{
					// When nothing is selected, a standard spinner item view is inflated and shows
					// the spinner's prompt text.
					final TextView v = (TextView)((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_spinner_item, parent, false);
					v.setText(getPrompt());
					return v;
				}
				
				return this.obj.getView(position, convertView, parent);
			}
		}
	}
}
