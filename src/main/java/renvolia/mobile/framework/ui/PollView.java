/*
 * Shows a poll one question at a time and keeps one vote per question in the votes vector, indexed
 * by question position. Load reads the poll's JSON from a local table. For poll type 6 it also
 * loads saved answers for the current lead, then shows the first question. notifyAction moves
 * between questions with Next and Previous, storing the device view's vote each time, and Submit
 * saves them. Type 6 writes votes locally through insert or update filters, and other types send
 * them to the server, whose reply Notify handles. Render must run before Load, because
 * showQuestion uses the device poll view that Render obtains.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevPollView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTPoll;
import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTPollResult;
import renvolia.mobile.framework.serialization.DAOADTVote;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

public class PollView extends Composite implements INotify
{

	//Renders one question at a time
	static int FID_MCLIENT_INSERTQNRESULT = 12001574;
	/**
	 * submitPollResponse uses this id for votes that already have an Id, with three args (local
	 * id, option id, option data); the insert id above takes seven.
	 */
	static int FID_MCLIENT_UPDATEQNRESULT = 12001575;

	protected IDevPollView _devPollView;
	/**
	 * Zero-based index of the shown question, also used as the index into votes.
	 */
	int currentQNo = 0;
	int totalQCount = 0;
	//Local copy
	Vector votes = new Vector();
	/**
	 * Stays null until Load parses a poll; endDate comes from the poll's EndTime and decides in
	 * showQuestion whether Submit is offered.
	 */
	DAOADTPoll poll = null;
	Date endDate = null;
	/**
	 * LoadVotes reads the selected columns by position in this order, so changing the order breaks
	 * it; the single parameter is the current lead id.
	 */
	private static String VOTESSELECT = "Select cid, cIdLocal, cQuestion,cOption,cOptionData from QnResult where cRelID = ?";

	public PollView()
	{
	}

	public PollView(Layout layout, LayoutCell layoutcell, DAOADTComposite daoadtcomposite)
	{
		super(layout, layoutcell, daoadtcomposite);
	}

	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		Composite pv = new PollView();
		pv._layout = layout;
		pv._layoutCell = layoutCell;
		pv._daoADTComposite = _daoADTComposite;

		return pv;
	}

	/**
	 * Rows become votes in a table keyed by question id, so if two rows share a question the later
	 * row wins. The votes are appended to the existing vector, which is not cleared first.
	 */
	private void LoadVotes()
	{
		String extid = ActionRequestLocal.GetCurrentLeadID();
	    String parameters[]={extid};
		// Only RecordList is checked for null, so this call is expected to return an object.
		DAOInstanceData instData = StoreMgr.FilterResultStore.GetRowsForRawSQL(VOTESSELECT, parameters);
        if(instData.RecordList != null)
		{
			int	numRecords = instData.RecordList.size();
			Hashtable votesTable = new Hashtable();

       		for (int i=0; i<numRecords; i++)
            	{
				DAOADTVote vote = new DAOADTVote();
                DAOInstanceData data = (DAOInstanceData)instData.RecordList.elementAt(i);

				Vector dataList = data.DataList;
				int dIndex = 0;
				DAOPropertyData prop = null;

				prop = (DAOPropertyData)dataList.elementAt(dIndex++);
				vote.Id = prop.Value;

				prop = (DAOPropertyData)dataList.elementAt(dIndex++);
				vote.LocalId = prop.Value;

				prop = (DAOPropertyData)dataList.elementAt(dIndex++);
				// The question id is kept as an Integer so it can be a Hashtable key; Integer
				// compares by value, so the lookup below finds it. A non-numeric value makes
				// parseInt throw.
				vote.QuestionId = new Integer(Integer.parseInt(prop.Value));

				prop = (DAOPropertyData)dataList.elementAt(dIndex++);
				vote.OptionId = Integer.parseInt(prop.Value);

				prop = (DAOPropertyData)dataList.elementAt(dIndex++);
				vote.Data = prop.Value;

				votesTable.put(vote.QuestionId, vote);
            }

			// Votes are added in the poll's question order, not row order, and a question without
			// a saved answer gets an empty vote so that vote i stays with question i. The loop is
			// skipped when no rows were read.
			for(int i=0; i < poll.Questions.length && numRecords > 0; i++)
			{
       			Integer key = new Integer(poll.Questions[i].Id);
				DAOADTVote vote = (DAOADTVote)votesTable.get(key);
				if(vote == null)
				{
					vote = new DAOADTVote();
					vote.QuestionId = key;
				}
       			votes.addElement(vote);
			}			
        }
	}

	public void Load(Cookie cookie, int instId)
	{
	    String sql	= "SELECT Json FROM Poll WHERE Id = " + Integer.toString(instId);
		DAOInstanceData instData = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null);
		// RecordList is assumed non-null whenever instData is.
		if (instData != null && instData.RecordList.size() > 0)
		{
		    try
		    {
		        instData = (DAOInstanceData)instData.RecordList.elementAt(0);
		        DAOPropertyData prop = (DAOPropertyData)instData.DataList.elementAt(0);
		        JSONObject pollj = new JSONObject(prop.Value);
		        poll = new DAOADTPoll();
		        poll.fromJSON(pollj);
              // EndTime goes through a tick string to a Date; any parse failure lands in the catch
              // below.
              endDate = new Date(Long.parseLong(Utilities.jsonStringToDateTicks(poll.EndTime)));
		    }

		    catch(Exception e)
		    {
                RenvoliaException.InnerException(e);
                // A half-built poll is dropped, so nothing below goes on with it.
                poll = null;
			    setStatus("Failed to load the poll.", 3);
		    }
        }

		// When no row is found, poll keeps its earlier value, so a poll set by a previous Load
		// would be shown again.
		if(poll != null)
		{
			if(poll.Type == 6)
			{
				LoadVotes();
			}
			// Navigation restarts at the first question, but votes keeps any entries already
			// added.
			totalQCount = poll.Questions.length;
			currentQNo = 0;
			showQuestion(currentQNo);
		}
	}

	/**
	 * When votes is shorter than questionNo + 1, an empty vote for that question is inserted at
	 * that position. For example, with one vote and questionNo 1, the new vote goes to slot 1.
	 * Navigation moves one step at a time, so the slot never lies past the end.
	 */
	public void showQuestion(int questionNo)
	{
		if(votes.size() < (questionNo + 1))
		{
			//new question.
			DAOADTVote vote = new DAOADTVote();
			vote.QuestionId = new Integer(poll.Questions[questionNo].Id);
			votes.insertElementAt(vote, questionNo);
		}
		DAOADTPollQuestion question = poll.Questions[questionNo];
		DAOADTVote vote = (DAOADTVote)votes.elementAt(questionNo);
		_devPollView.showQuestion(question, vote, totalQCount);
		_devComposite.createActionPanel(get_container());
		int j = 0;
		// The last question gets Submit instead of Next, but only while CompareDates returns 1 for
		// endDate against the current time. The counter j places the buttons in order, and the
		// action ids 8, 36 and 7 match the branches in notifyAction.
		if(IsNextAvailable())
		{
			_devComposite.addAction("Next", 8, j++, null);
		}
		else if(Application.getTheApp().GetDeviceFactory().GetUtil().CompareDates(endDate, new Date()) == 1)
		{
			_devComposite.addAction("Submit", 36, j++, null);
		}
		if(IsPreviousAvailable())
		{
			_devComposite.addAction("Previous", 7, j++, null);
		}
		_devComposite.redrawActions();
	}

	/**
	 * Next saves the vote only if it is valid. Previous saves it without checking, so an
	 * unanswered question can be left going back. Submit checks the current vote only. Action -1
	 * shows the poll's results.
	 */
	public void notifyAction(String paramStr)
	{
		int actionid 	= Integer.parseInt(paramStr);

		if (actionid == 8)
		{
			DAOADTVote vote = _devPollView.getVote();
			if(validateVote(vote))
			{
				// setElementAt needs the slot to exist, which showQuestion makes sure of.
				votes.setElementAt(vote, currentQNo);
				if(IsNextAvailable())
				{
					currentQNo++;
					_devPollView.clearField();
					showQuestion(currentQNo);
				}
			}
			else
			{
				setStatus("Please select a response before you proceed.", 2);
			}
		}
		if (actionid == 7)
		{
			DAOADTVote vote = _devPollView.getVote();
			votes.setElementAt(vote, currentQNo);
			if(IsPreviousAvailable())
			{
				currentQNo--;
				_devPollView.clearField();
				showQuestion(currentQNo);
			}
		}	
		if (actionid == 36)
		{
			DAOADTVote vote = _devPollView.getVote();
			votes.setElementAt(vote, currentQNo);
			if(validateVote(vote))
			{
				votes.setElementAt(vote, currentQNo);
				submitPollResponse();
			}
			else
			{
				setStatus("Please select a response before you proceed.", 2);
			}
		}	

		if (actionid == -1)
		{
			_devPollView.clearField();
			_devPollView.showPollResult(poll.Id);
		}
	}

	public void submitPollResponse()
	{
		// The array form of the votes is what goes to the server call below.
		DAOADTVote voteObjects[] = new DAOADTVote[votes.size()];
		for(int i=0; i<votes.size(); i++)
		{
			voteObjects[i] = (DAOADTVote)votes.elementAt(i); 
		}

		if(poll.Type == 6)
		{
			String extid = "";
			String questionnaire = "";
			String id, localid, questionid, optionid, optiondata;

			try
			{
				String relid = ActionRequestLocal.GetCurrentLeadID();
				extid = relid;
				questionnaire = Integer.toString(poll.QnrId);

				for(int i=0; i<votes.size(); i++)
				{
					boolean isinsert = false;
					DAOADTVote vote = (DAOADTVote)votes.elementAt(i);
					// A vote without an Id is new: it gets fresh numeric and local ids and is
					// inserted. The ids stay on the vote, so a later submit updates the row
					// instead of inserting it again.
					if(vote.Id == null)
					{
						vote.Id = Integer.toString(Utilities.getNumericId());
						vote.LocalId = Utilities.getId();
						isinsert = true;
					}
					id = vote.Id;
					localid = vote.LocalId;
					questionid = Integer.toString(vote.QuestionId.intValue());
					optionid = Integer.toString(vote.OptionId);
					optiondata = vote.Data;
					// Missing option data is stored as an empty string.
					if(optiondata == null) optiondata = "";

					Vector args = new Vector();
					if(isinsert)
					{
						args.addElement(id);
						args.addElement(localid);
						args.addElement(questionnaire);
						args.addElement(questionid);
						args.addElement(optionid);
						args.addElement(optiondata);
						args.addElement(extid);
						FilterRequestLocal.RunFilter(FID_MCLIENT_INSERTQNRESULT, args);
					}
					else
					{
						args.addElement(localid);
						args.addElement(optionid);
						args.addElement(optiondata);
						
						FilterRequestLocal.RunFilter(FID_MCLIENT_UPDATEQNRESULT, args);
					}
				}
				// Status and the layout event come only after every filter ran; an exception stops
				// the loop, and rows already written stay.
				setStatus("Thank you for your feedback.", 1);
				this.setDirty(false);
				this._layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_VOTE_POLL, this._layoutCell._daoLSCell.Ordinal, null, "", "", "");
			}
			catch(Exception ex)
			{
				Trace.WriteInfo("PollView.submitPollResponse", ex.getMessage());
				setStatus("Save failed. Error - " + ex.toString(), 3);
			}
		}
		else
		{
			String time = poll.EndTime;
			String timeMillis = Utilities.jsonStringToDateTicks(time);
			// The end time is sent as a "yyyy-MM-dd HH:mm:ss" string, together with the poll,
			// questionnaire and vote-type ids and the votes.
			String dtString = Application.getTheApp().GetDeviceFactory().GetUtil().getDateTimeString("yyyy-MM-dd HH:mm:ss", new Date(Long.parseLong(timeMillis)));
			try
			{			
				CommMgr.execute(true, new Cookie("CU_SUBMIT_FEEDBACK"),
							   "CU_SUBMIT_FEEDBACK", this, new Object[] {Integer.toString(poll.Id), Integer.toString(poll.QnrId), Integer.toString(poll.VoteType),
							   	dtString, voteObjects, "-1"});
			}
			catch(Exception ex)
			{
				RenvoliaException.InnerException(ex);
				setStatus("Save failed. Error - " + ex.toString(), 3);
			}
		}

	}
	/**
	 * A returned poll result shows its message and, on ErrorCode 0, switches to the results view.
	 * A success with no result object is handled like a local save: it clears the dirty flag and
	 * notifies the layout.
	 */
	public void Notify(ExecutionContext serverContext, Response serverResponse)
	{
		Cookie cookie = (Cookie)serverContext.getCookie();
		if(cookie.getMethod().equals("CU_SUBMIT_FEEDBACK"))
		{
			ErrorObject error = serverResponse.getError();
			if(error.getErrorCode() == 0)
			{
				DAOADTPollResult pollResult = null;
				if (serverResponse.getRetObject() != null)
				{
					pollResult = (DAOADTPollResult)serverResponse.getRetObject();
				}
				if(pollResult != null)
				{
					//After submit.
					setStatus(pollResult.Message, 1);
					if(pollResult.ErrorCode == 0)
					{
				    	_devPollView.clearField();
					    _devPollView.showPollResult(poll.Id);
					}
				}
				else
				{
					setStatus("Thank you for your feedback.", 1);
					this.setDirty(false);
					this._layout.Notify(Constants.LAYOUTEVENT.LAYOUT_EVENT_TYPE_VOTE_POLL, this._layoutCell._daoLSCell.Ordinal, null, "", "", "");
				}
			}
			else
			{
				setStatus(error.getErrorMsg(), 3);
			}
		}
		
	}

	/**
	 * Checks against the question at currentQNo, so it is only right while the vote's question is
	 * the one shown. CommentOnly questions need non-null Data; any other type needs OptionId above
	 * 0, so OptionId 0 fails.
	 */
	public boolean validateVote(DAOADTVote vote)
	{
		boolean valid = true;
		DAOADTPollQuestion question = poll.Questions[currentQNo];
		if(question.Type == Constants.Poll.QuestionType.CommentOnly)
			return vote.Data != null;
		if(vote.OptionId <= 0)
			return false;
		return valid;
	}
	/**
	 * With 3 questions and currentQNo 1 it gives 3 > 2, true; at currentQNo 2 it gives false.
	 */
	public boolean IsNextAvailable()
	{
		return totalQCount > currentQNo + 1;
	}
	public boolean IsPreviousAvailable()
	{
		return currentQNo != 0;
	}

	public void Render(Vector loadContext)
	{
	    super.Render(loadContext);
		// The cast expects the device composite to implement IDevPollView; showQuestion and
		// notifyAction use this reference.
		_devPollView = (IDevPollView)getDevComposite();
	}

	/**
	 * These overrides do nothing, and getValue always returns null.
	 */
	public void Load(Cookie cookie, String condition)
	{

	}
	public void New()
	{
	}

	public void Reset()
	{
	}

	public String getValue(String propId)
	{
		return null;
	}

	public void setValue(String propId, String value)
	{
	}
}
