/*
 * Runs named device-side actions: lead lookup and creation, booth lookup, schedule and to-do
 * edits, auto-sync toggles, lead upload, and export of captured leads as an HTML table by email or
 * to a file. A caller builds the object with a method name and parameters, then calls Run. Run
 * picks the handler by the lowercased name and wraps the handler's DAOOpResult, together with a
 * shared ErrorObject, in a Response. Most handlers pass pmList[0] to filters through
 * FilterRequestLocal and read a single return value. The export path reads lead rows, and the
 * question and option texts, through raw SQL on the filter result store. EOCLead stores the local
 * lead id that GetCurrentLeadID reads back.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

import org.json.me.JSONObject;

public class ActionRequestLocal implements IRunnable
{
	/**
	 * Property key under which EOCLead stores the local id of the current lead; GetCurrentLeadID
	 * reads the same key, so both must keep using this one constant.
	 */
	static int PROPID_LEAD_IDLOCAL = 1200007318;
	static int PROPID_VENDOR_LEAD_QUESTIONNAIRE_POLL = 1006240;
	/**
	 * Filter ids passed to FilterRequestLocal; several handlers pair an exists-check filter with
	 * an add, update or remove filter.
	 */
	static int FID_MCLIENT_LEAD_EXISTS = 12001541;
	static int FID_ATTENDEE_EXISTS = 12001537;
	static int FID_MCLIENT_INSERTLEAD = 12001555;
	static int FID_ENABLE_AUTOSYNC = 12001664;
	static int FID_DISABLE_AUTOSYNC = 12001665;
	static int FID_EXTRACT_LEAD = 12001666;
	static int FID_VENDOR_BOOTH_EXISTS = 12001764;
	static int FID_MC_ADD_VIRTUAL_LEAD = 12001766;
	static int FID_MCLIENT_ADDTOSCHEDULELOCAL = 12001903;
	static int FID_MCLIENT_REMOVEFROMSCHEDULELOCAL = 12001908;
	static int FID_MCLIENTEXISTSINSCHEDULE = 12001909;
	static int FID_MCLIENTUPDATESCHEDULE = 12001910;
	static int FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL = 12001912;
	static int FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL = 12001913;
	static int FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE = 12001914;
	static int FID_MCLIENT_UPDATEEXHIBITORSCHEDULE = 12001915;
	static int FID_MCLIENTEXISTSINSCHEDULE1 = 12002183;
	static int FID_MCLIENT_ADDTODOTOSCHEDULE = 12002180;
	static int FID_MCLIENT_REMOVETODOFROMSCHEDULE = 12002181;
	
	/**
	 * Only the first returned row is used, so if several polls match, the one chosen depends on
	 * the store's row order.
	 */
	private static String POLLSELECT = "SELECT id from poll where Type = 6";
	/**
	 * The single ? is bound to the lead id passed to GetQnResponseIDForLead.
	 */
	private static String QNRESPSELECT = "SELECT cQuestionnaireResponse from lead where cid = ?";
	
	/**
	 * Returns whatever EOCLead last stored under PROPID_LEAD_IDLOCAL through the same LM object.
	 */
	public static String GetCurrentLeadID()
	{
		return Application.getTheLM().getData(PROPID_LEAD_IDLOCAL);
	}
	/**
	 * Reads the first column of the first row; with no rows, or a null record list, it returns
	 * "-1" as the not-found marker.
	 */
	public static String GetQnResponseIDForLead(String leadid)
	{
		String ret = "-1";
		String [] param = new String[1];
		param[0] = leadid;
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(QNRESPSELECT, param);
		if(idata.RecordList != null && (idata.RecordList.size() > 0))
		{
			DAOInstanceData row = (DAOInstanceData)idata.RecordList.elementAt(0);
			DAOPropertyData propdata = (DAOPropertyData)row.DataList.elementAt(0);
			ret = propdata.Value;
		}
		return ret;
	}
	
	/**
	 * Same first-row, first-column pattern, with "-1" when no poll row exists; LoadContent passes
	 * the result straight to GetPoll.
	 */
	String GetVendorQuestionnairePoll()
	{
		String pollid = "-1";
		DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(POLLSELECT, null);
		if(idata.RecordList != null && (idata.RecordList.size() > 0))
		{
			DAOInstanceData row = (DAOInstanceData)idata.RecordList.elementAt(0);
			DAOPropertyData propdata = (DAOPropertyData)row.DataList.elementAt(0);
			pollid = propdata.Value;
		}
		
		return pollid;
	}
	/**
	 * The id is concatenated into the SQL, not bound. An empty result or any failure to parse the
	 * stored Json gives null, so callers must treat null as no poll; LoadContent then prints
	 * answers without question or option text.
	 */
	DAOADTPoll GetPoll(String pollid)
	{
		String SQL = "SELECT Json FROM Poll WHERE Id = " + pollid;
		DAOInstanceData filterResult = StoreMgr.FilterResultStore.GetRowsForRawSQL(SQL, null);
		
		if(filterResult != null && filterResult.RecordList.size()>0)
		{			
			try			
			{				
				DAOInstanceData instData = (DAOInstanceData)filterResult.RecordList.elementAt(0);				
				DAOPropertyData jsonProp = (DAOPropertyData)instData.DataList.elementAt(0);
				JSONObject jsonObj = new JSONObject(jsonProp.Value);				
				DAOADTPoll poll = new DAOADTPoll();				
				poll.fromJSON(jsonObj);
				return poll;			
			}			
			catch(Exception e)			
			{				
			}		
		}
		return null;
	}
	
	/**
	 * Stored lowercased by the constructor so that Run matches names case-insensitively.
	 */
	String methodName;
	String retType;
	/**
	 * Handler parameters; every handler that reads them expects element 0 to be a DAOInstanceData
	 * whose DataList holds the user's input.
	 */
	Object pmList[];
	INotify notify;
	
	/**
	 * Lowercasing happens here, so a null methodName throws at construction.
	 */
	public ActionRequestLocal(String methodName, String retType, Object pmList[], INotify notify)
	{
		this.methodName = methodName.toLowerCase();
		this.retType = retType;
		this.pmList = pmList;
		this.notify = notify;
	}
	
	/**
	 * True when the first property of pmList[0] is non-null and not blank after trimming; EOCLead
	 * and EOCLookup check this before running any filter. Example: "  " fails, " 12 " passes.
	 */
	boolean IsLookupdataValid()
	{
		DAOInstanceData data = (DAOInstanceData)pmList[0];
		DAOPropertyData propdata = (DAOPropertyData)data.DataList.elementAt(0);
		if(propdata.Value != null && propdata.Value.trim().compareTo("") != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * The filter runs first, so if it throws, neither the config value nor the application flag
	 * changes, and the result carries only the message, without errorObject's code. On success
	 * Error copies that code, which Run creates as 0.
	 */
	public DAOOpResult EnableSync(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		try
		{
			DAOInstanceData data = new DAOInstanceData();			
			FilterRequestLocal.RunFilter(FID_ENABLE_AUTOSYNC, data);
			Constants.GlobalConfig.SetMCAutoSync(1);
			Application.setAutoSyncEnabled(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EnableSync", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		result.Error = errorObject._ErrorCode;
		result.Msg = "Periodic sync enabled";
		return result;
	}

	/**
	 * Mirror of EnableSync with value 0 and flag false; the same order and failure behaviour
	 * apply.
	 */
	public DAOOpResult DisableSync(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		try
		{
			DAOInstanceData data = new DAOInstanceData();			
			FilterRequestLocal.RunFilter(FID_DISABLE_AUTOSYNC, data);
			Constants.GlobalConfig.SetMCAutoSync(0);
			Application.setAutoSyncEnabled(false);
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.DisableSync", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		result.Error = errorObject._ErrorCode;
		result.Msg = "Periodic sync disabled";
		return result;
	}
	
	/**
	 * Upload needs a connection: when isConnected reports none, its message is returned as is and
	 * no sync is tried. A false return from DoForwardSync is reported as an error text, while
	 * Error still holds errorObject's code.
	 */
	DAOOpResult SaveLeads(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		boolean uploaded = false;
		try
		{
			IDevUtil.ConnectStatus cs = Application.getTheApp().isConnected();
			if(!cs.isConnected)
			{
				result.Msg = cs.msg;
				return result;
			}
			uploaded = Application.getTheVM().DoForwardSync();
			
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.SaveLead", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		if(uploaded)
		{
			result.Msg = "Uploaded";
		}
		else
		{
			result.Msg = "An error occured.";
		}
		return result;
	}
	
	/**
	 * Maps a question id string to its text by a linear search of poll.Questions; if no id
	 * matches, the id string itself comes back. A non-numeric id makes parseInt throw, and that
	 * propagates out of LoadContent.
	 */
	String GetQuestion(DAOADTPoll poll, String question)
	{
		for(int i = 0; i < poll.Questions.length; i++)
		{
			if(poll.Questions[i].Id == Integer.parseInt(question))
			{
				question = poll.Questions[i].Text;
				break;
			}
		}
		return question;
	}
	
	/**
	 * Searches options only inside the question whose id matches, returning the first matching
	 * option's text, or the option id string unchanged. Either id being non-numeric throws as in
	 * GetQuestion.
	 */
	String GetOption(DAOADTPoll poll, String question, String option)
	{
		for(int i = 0; i < poll.Questions.length; i++)
		{
			if(poll.Questions[i].Id == Integer.parseInt(question))
			{
				for(int j = 0; j < poll.Questions[i].Options.length; j++)
				{
					if(poll.Questions[i].Options[j].Id == Integer.parseInt(option))
					{
						option = poll.Questions[i].Options[j].Text;
						return option;
					}
				}
			}
		}
		return option;
	}

	
	/**
	 * Appends one two-cell table row, or nothing when value is null or empty. Only the value is
	 * escaped; name goes in as given.
	 */
	void AddRow(StringBuffer sb, String name, String value)
	{
		if(value != null && value.length() > 0)
		{
			StringBuffer sbrow = new StringBuffer();
			sbrow.append("<tr>");
			sbrow.append("<td>");
			sbrow.append(name);
			sbrow.append("</td>");
			sbrow.append("<td>");
			// Ampersands are replaced first; doing them after the angle brackets would turn "&lt;"
			// into "&amp;lt;". Example: "a<b&c" becomes "a&lt;b&amp;c".
			sbrow.append(Utilities.replace(Utilities.replace(Utilities.replace(value, "&", "&amp;"), "<", "&lt;"), ">", "&gt;"));
			sbrow.append("</td>");
			sbrow.append("</tr>");
			sb.append(sbrow.toString());
		}
	}
	
	/**
	 * Builds an HTML page of all extracted leads and returns true only if the extract filter gave
	 * at least one row. With none, sb still gets an empty table and false comes back, which
	 * EmailLeads and SaveLeadsLocal use to skip output.
	 */
	boolean LoadContent(StringBuffer sb) throws Exception
	{
		boolean ret = false;
		DAOInstanceData data = new DAOInstanceData();
		DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_EXTRACT_LEAD, data);
		
		sb.append("<html><body><table>");
		// Each row holds one answer in a fixed column layout: 0 lead id, 1 registration id, 2 to 7
		// name, company, title, email, phone and notes, 8 question id, 9 option id, 10 option
		// data.
		if(idata.RecordList != null && (idata.RecordList.size() > 0))
		{
			sb.append("<tr/>");
			String pollid = GetVendorQuestionnairePoll();
			// The poll is loaded once per call and used for every row; when it is null, question
			// and option text stay empty.
			DAOADTPoll poll = GetPoll(pollid);
			// Holds the previous row's lead id so that contact rows are written only when the id
			// changes; rows of one lead must therefore be adjacent. Example: lead ids 5, 5, 7 give
			// 5's contact rows once, two answer rows, then 7's contact rows and its answer.
			int currentleadid = -1;
			for(int i = 0; i < idata.RecordList.size(); i++)
			{
				ret = true;
				int leadIdColumn = 0;
				DAOInstanceData row = (DAOInstanceData)idata.RecordList.elementAt(i);
				DAOPropertyData leadIdProp = (DAOPropertyData)row.DataList.elementAt(leadIdColumn);
				// parseInt throws on a non-numeric lead id, which aborts the whole export through
				// the throws clause.
				int newleadid = Integer.parseInt(leadIdProp.Value);
				int regIdColumn = leadIdColumn + 1;
				int questionColumn;
				if(currentleadid != newleadid)
				{
					currentleadid = newleadid;
					
					DAOPropertyData regIdProp = (DAOPropertyData)row.DataList.elementAt(regIdColumn);
					String id = regIdProp.Value;
					
					int nameColumn = regIdColumn + 1;
					DAOPropertyData nameProp = (DAOPropertyData)row.DataList.elementAt(nameColumn);
					String name = nameProp.Value;
					
					int companyColumn = nameColumn + 1;
					DAOPropertyData companyProp = (DAOPropertyData)row.DataList.elementAt(companyColumn);
					String company = companyProp.Value;
					
					int titleColumn = companyColumn + 1;
					DAOPropertyData titleProp = (DAOPropertyData)row.DataList.elementAt(titleColumn);
					String title = titleProp.Value;
					
					int emailColumn = titleColumn + 1;
					DAOPropertyData emailProp = (DAOPropertyData)row.DataList.elementAt(emailColumn);
					String email = emailProp.Value;
					
					int phoneColumn = emailColumn + 1;
					DAOPropertyData phoneProp = (DAOPropertyData)row.DataList.elementAt(phoneColumn);
					String phone = phoneProp.Value;
					
					int notesColumn = phoneColumn + 1;
					DAOPropertyData notesProp = (DAOPropertyData)row.DataList.elementAt(notesColumn);
					String notes = notesProp.Value;
					
					// Column 8 in both branches: notes sit at regIdColumn + 6, so the question id
					// follows at regIdColumn + 7.
					questionColumn = notesColumn + 1;
					AddRow(sb, "Registration ID", id);
					AddRow(sb, "Name", name);
					AddRow(sb, "Company", company);
					AddRow(sb, "Title", title);
					AddRow(sb, "Email", email);
					AddRow(sb, "Phone", phone);
					AddRow(sb, "Notes", notes);
				}
				else
				{
					// same lead as the previous row: skip its seven contact columns
					questionColumn = regIdColumn + 7;
				}
					
				
				DAOPropertyData questionProp = (DAOPropertyData)row.DataList.elementAt(questionColumn);
				String questionID = questionProp.Value;
				
				int optionColumn = questionColumn + 1;
				DAOPropertyData optionProp = (DAOPropertyData)row.DataList.elementAt(optionColumn);
				String option = optionProp.Value;
				
				int optionDataColumn = optionColumn + 1;
				DAOPropertyData optionDataProp = (DAOPropertyData)row.DataList.elementAt(optionDataColumn);
				String optiondata = optionDataProp.Value;
				
				int nextColumn = optionDataColumn + 1;
				String questiontext = "";
				String optiontext = "";
				// Option text is looked up only when both ids are non-empty. Example: question "3"
				// with option "" gives the question text and an empty option text.
				if(poll != null)
				{
					if(questionID.length() > 0)
					{
						questiontext = GetQuestion(poll, questionID);
					}
					if(questionID.length() > 0 && option.length() > 0)
					{
						optiontext = GetOption(poll, questionID, option);
					}
				}
				
				// The question text is the label and the option text followed by the free-text
				// option data is the value; AddRow drops the row only when that value is empty, so
				// an empty label can still be written.
				AddRow(sb, questiontext, optiontext + optiondata);
			}
		}
		sb.append("</table></body></html>");
		return ret;
	}
	
	/**
	 * Composes an email only when LoadContent found rows. Any exception, including one from
	 * composing, returns a generic message without copying errorObject's code into Error.
	 */
	DAOOpResult EmailLeads(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		
		boolean sendemail = false;
		try
		{
			StringBuffer sb = new StringBuffer();
			sendemail = LoadContent(sb);
			if(sendemail)
			{
				IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
				// The first argument is passed empty; the HTML page goes as the content.
				util.emailContent("", sb.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		if(sendemail)
		{
			result.Msg = "Email composed";
		}
		else
		{
			result.Msg = "No data to send";
		}
		result.Error = errorObject._ErrorCode;
		
		return result;
	}
	
	/**
	 * Same flow as EmailLeads, but the page is written to a file instead of composed as an email.
	 */
	DAOOpResult SaveLeadsLocal(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		
		boolean save = false;
		try
		{
			StringBuffer sb = new StringBuffer();
			save = LoadContent(sb);
			if(save)
			{
				IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
				// Folder and file name are fixed, so every save targets the same path.
				util.saveFile("Renvolia", "Leads.html", sb.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("ActionRequestLocal.EmailLeads", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		if(save)
		{
			result.Msg = "File saved in Renvolia folder";
		}
		else
		{
			result.Msg = "No data to save";
		}
		result.Error = errorObject._ErrorCode;
		
		return result;
	}
	
	
	/**
	 * Finds or creates the local lead for the looked-up input. Two existence checks run in order
	 * on pmList[0], attendee then lead; a throw from either returns at once with its own message.
	 * The local id is then stored for GetCurrentLeadID, and EventData tells the caller whether the
	 * attendee was found ("1") or not ("0").
	 */
	DAOOpResult EOCLead(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		if(!IsLookupdataValid())
		{
			result.Msg = "Data is not valid";
		}
		else
		{
			DAOInstanceData idata;
			boolean attendeeexists = true;
			String attendeeid = "0";
			try
			{
				idata = FilterRequestLocal.RunFilter(FID_ATTENDEE_EXISTS, (DAOInstanceData)pmList[0]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
				result.Msg = "Attendee record check failed";
				return result;
			}
			
			// An empty return value means no attendee; attendeeid then stays "0", and that value
			// goes into a newly inserted lead.
			String retval = FilterRequestLocal.GetReturnValue(idata);
			if(retval.compareTo("") == 0 )
			{
				attendeeexists = false;
			}	
			else
			{
				attendeeid = retval;
			}
			
			boolean leadexists = true;
			try
			{
				idata = FilterRequestLocal.RunFilter(FID_MCLIENT_LEAD_EXISTS, (DAOInstanceData)pmList[0]);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
				result.Msg = "Lead record check failed";
				return result;
			}
			
			retval = FilterRequestLocal.GetReturnValue(idata);
			if(retval.compareTo("") == 0 )
			{
				leadexists = false;
			}
			
			// On the existing path, the lead-exists return value is used directly as the local id.
			String localleadid;
			if(!leadexists)
			{
				int leadid;
				int qnresponseid;
				try
				{
					leadid = Utilities.getNumericId();
					localleadid = Utilities.getId();
					qnresponseid = Utilities.getNumericId();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
					result.Msg = "Lead creation failed";
					return result;
				}
				
				DAOInstanceData data = (DAOInstanceData)pmList[0];
				// Insert arguments are positional: numeric lead id, string local id, questionnaire
				// response id, attendee id, then the lookup value from pmList[0]; the filter's
				// parameter order must match.
				Vector args = new Vector();
				args.addElement(Integer.toString(leadid));
				args.addElement(localleadid);
				args.addElement(Integer.toString(qnresponseid));
				args.addElement(attendeeid);
				
				DAOPropertyData propdata = (DAOPropertyData)data.DataList.elementAt(0);
				args.addElement(propdata.Value);
				try
				{
					FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTLEAD, args);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Trace.WriteInfo("ActionRequestLocal.EOCLead", e.getMessage());
					result.Msg = "Lead creation failed";
					return result;
				}
			}
			else
			{
				localleadid = retval;
			}
			
			// Runs on both the new and the existing path, so later calls to GetCurrentLeadID see
			// this lead.
			Application.getTheLM().setData(PROPID_LEAD_IDLOCAL, localleadid);
			// Data is the lead-exists filter result, even when a new lead was just inserted.
			result.Data = idata;
			if(attendeeexists)
			{
				result.EventData = "1";
			}
			else
			{
				result.EventData = "0";
			}
			
			result.Msg = "";
		}
		
		return result;
	}
	
	/**
	 * A null, empty or "0" return from the exists check all mean not yet scheduled. Example: a
	 * return of "4521" updates entry 4521; "0" creates a new numeric id and adds it with
	 * pmList[0]'s InstanceId.
	 */
	DAOOpResult AddToSchedule(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		
		try
		{
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE, (DAOInstanceData)pmList[0]);
			String retval = FilterRequestLocal.GetReturnValue(idata);
			
			Vector args = new Vector();
			if(retval != null && retval.compareTo("") != 0 && retval.compareTo("0") != 0)
			{
				String calevtid = retval;
				args.addElement(calevtid);
				FilterRequestLocal.RunFilter(FID_MCLIENTUPDATESCHEDULE, args);
			}
			else
			{
				String calevtid = Integer.toString(Utilities.getNumericId());
				args.addElement(calevtid);
				DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
				args.addElement(Integer.toString(tempdata.InstanceId));
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTOSCHEDULELOCAL, args);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddToSched", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		result.Msg = "Event added to your schedule";
		return result;
	}
	
	/**
	 * The filter's return value is read but not used; success is reported whenever the filter does
	 * not throw.
	 */
	DAOOpResult RemoveFromSchedule(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		
		try
		{
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEFROMSCHEDULELOCAL, (DAOInstanceData)pmList[0]);
			FilterRequestLocal.GetReturnValue(idata);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveFromSched", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		result.Msg = "Event removed from your schedule";
		return result;
	}
	
	
	
	/**
	 * Adds only when the exists check returns null, empty or "0"; when an entry already exists,
	 * nothing is written, yet the same success message comes back.
	 */
	DAOOpResult AddToDoToSchedule(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		
		try
		{
			
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENTEXISTSINSCHEDULE1, (DAOInstanceData)pmList[0]);
			String retval = FilterRequestLocal.GetReturnValue(idata);
			Vector args = new Vector();
			
			if(retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
			{
				String calevtid = Integer.toString(Utilities.getNumericId());
				args.addElement(calevtid);
				// The new numeric id is passed twice, followed by a new string local id, the title
				// from property 0 and the description from property 1 of pmList[0].
				args.addElement(calevtid);
				String localid = Utilities.getId();
				args.addElement(localid);
				DAOInstanceData data = (DAOInstanceData)pmList[0];
				DAOPropertyData titleProp = (DAOPropertyData)data.DataList.elementAt(0);
				String title = titleProp.Value;
				DAOPropertyData descProp = (DAOPropertyData)data.DataList.elementAt(1);
				String desc = descProp.Value;
				
				args.addElement(title);
				args.addElement(desc);
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDTODOTOSCHEDULE, args);
			}
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddToSched", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		result.Msg = "Item added to your To Do List";
		return result;
	}
	
	/**
	 * As with RemoveFromSchedule, success is reported unless the filter throws.
	 */
	DAOOpResult RemoveToDoFromSchedule(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		
		try
		{
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVETODOFROMSCHEDULE, (DAOInstanceData)pmList[0]);
			FilterRequestLocal.GetReturnValue(idata);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveFromSched", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		result.Msg = "Item removed from your To Do List";
		return result;
	}
	
	/**
	 * Same update-or-add logic as AddToSchedule, using the exhibitor filters and pmList[0]'s
	 * InstanceId for new entries.
	 */
	DAOOpResult AddExhibitorToSchedule(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		
		try
		{
			
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_EXHIBITOREXISTSINSCHEDULE, (DAOInstanceData)pmList[0]);
			String retval = FilterRequestLocal.GetReturnValue(idata);
			
			Vector args = new Vector();
			if(retval != null && retval.compareTo("") != 0 && retval.compareTo("0") != 0)
			{
				String associd = retval;
				args.addElement(associd);
				FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEEXHIBITORSCHEDULE, args);
			}
			else
			{
				String associd = Integer.toString(Utilities.getNumericId());
				args.addElement(associd);
				DAOInstanceData tempdata = (DAOInstanceData)pmList[0];
				args.addElement(Integer.toString(tempdata.InstanceId));
				FilterRequestLocal.RunFilter(FID_MCLIENT_ADDEXHIBITORSCHEDULELOCAL, args);
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("AddExhibitorToSchedule", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		result.Msg = "Exhibitor added to your To Do List";
		return result;
	}
	
	/**
	 * Success unless the remove filter throws; its return value is ignored.
	 */
	DAOOpResult RemoveExhibitorFromSchedule(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		
		try
		{
			DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_MCLIENT_REMOVEEXHIBITORFROMSCHEDULELOCAL, (DAOInstanceData)pmList[0]);
			FilterRequestLocal.GetReturnValue(idata);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Trace.WriteInfo("RemoveExhibitorFromSchedule", e.getMessage());
			result.Msg = "An error occured.";
			return result;
		}
		
		result.Msg = "Exhibitor removed from your To Do List";
		return result;
	}
	
	
	/**
	 * Checks that the booth entered in pmList[0] belongs to a vendor, then records that vendor and
	 * adds a virtual lead of type Lookup for it.
	 */
	DAOOpResult EOCLookup(ErrorObject errorObject) 
	{
		DAOOpResult result = new DAOOpResult();
		result.Error = errorObject._ErrorCode;
		
		if(!IsLookupdataValid())
		{
			result.Msg = "Please enter a valid Booth number";
		}
		else
		{
			DAOInstanceData idata;
			try
			{
				// Runs on the device only when the application allows this filter offline and the
				// offline helper marks it local; otherwise a synchronous "EZREADER_RUN_FILTER"
				// call sends a run info built from the same input.
				if(Application.AllowOffline(Integer.toString(FID_VENDOR_BOOTH_EXISTS)) && Application.getTheOfflineHelper().IsLocal(FID_VENDOR_BOOTH_EXISTS))
				{
					idata = FilterRequestLocal.RunFilter(FID_VENDOR_BOOTH_EXISTS, (DAOInstanceData)pmList[0]);
				}
				else
				{
					DAOFilterRunInfo ri = FilterRequestLocal.createRunInfo((DAOInstanceData)pmList[0], FID_VENDOR_BOOTH_EXISTS);
					Object []params = {ri};
					Response response = CommMgr.executeSynchronous(true, "EZREADER_RUN_FILTER", "EZREADER_RUN_FILTER", params);
					idata = (DAOInstanceData)response.getRetObject();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Trace.WriteInfo("EOCLookup", e.getMessage());
				result.Msg = "Exhibitor record check failed";
				return result;
			}
			
			String retval = FilterRequestLocal.GetReturnValue(idata);
			
			boolean vendorexists = true;
			String vendorid = "0";
			// Null, empty and "0" all count as no vendor.
			if(retval == null || retval.compareTo("") == 0 || retval.compareTo("0") == 0)
			{
				vendorexists = false;
			}	
			else
			{
				vendorid = retval;
			}
			
			if(vendorexists)
			{
				try
				{
					// The vendor id is stored before the virtual lead is added. If that filter
					// throws, the id stays stored and the result goes back as a failed check.
					Application.getTheLM().setData(Constants.Property.PROPID_DUMMY_ID, vendorid);
					
					Vector params = new Vector();
					params.addElement(vendorid);
					params.addElement(Integer.toString(Constants.VirtualLeadType.Lookup));
					FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD, params);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Trace.WriteInfo("EOCLookup", e.getMessage());
					result.Msg = "Exhibitor record check failed";
					// result.Error was copied before this point, so this -1 reaches the caller
					// only through the errorObject inside the Response.
					errorObject._ErrorCode = -1;
					return result;
				}
				result.Msg = "";
			}
			else
			{
				result.Msg = "No exhibitor found";
				// As above, the -1 is visible only through errorObject, not result.Error.
				errorObject._ErrorCode = -1;
			}
		}
		
		return result;
	}
	

	/**
	 * Matches the lowercased name against fixed lowercase strings; an unknown name runs nothing
	 * and returns a null result with error code 0. The ErrorObject created here is shared with the
	 * handler, so changes it makes, such as EOCLookup's -1, travel in the Response.
	 */
	public Response Run()
	{
		int errorCode = 0;
		String errorMessage = "";
		DAOOpResult result = null;
		ErrorObject errorObject = new ErrorObject(errorCode, errorMessage);
		
		if(methodName.compareTo("eoclead") == 0)
		{
			result = EOCLead(errorObject);
		}
		else if(methodName.compareTo("enablesync") == 0)
		{
			result = EnableSync(errorObject);
		}
		else if(methodName.compareTo("disablesync") == 0)
		{
			result = DisableSync(errorObject);
		}
		else if(methodName.compareTo("saveleads") == 0)
		{
			result = SaveLeads(errorObject);
		}
		else if(methodName.compareTo("emailleads") == 0)
		{
			result = EmailLeads(errorObject);
		}
		else if(methodName.compareTo("saveleadslocal") == 0)
		{
			result = SaveLeadsLocal(errorObject);
		}
		else if(methodName.compareTo("eoclookup") == 0)
		{
			result = EOCLookup(errorObject);
		}
		else if(methodName.compareTo("addtoschedule") == 0)
		{
			result = AddToSchedule(errorObject);
		}
		else if(methodName.compareTo("removefromschedule") == 0)
		{
			result = RemoveFromSchedule(errorObject);
		}
		else if(methodName.compareTo("addexhibitortoschedule") == 0)
		{
			result = AddExhibitorToSchedule(errorObject);
		}
		else if(methodName.compareTo("removeexhibitorfromschedule") == 0)
		{
			result = RemoveExhibitorFromSchedule(errorObject);
		}
		else if(methodName.compareTo("addtodotoschedule") == 0)
		{
			result = AddToDoToSchedule(errorObject);
		}
		else if(methodName.compareTo("removetodofromschedule") == 0)
		{
			result = RemoveToDoFromSchedule(errorObject);
		}
		
		
		return new Response(errorObject, result);
	}
}
