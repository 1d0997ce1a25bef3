/*
 * Routes a published layout event to its subscribers using the layout's pub/sub rows. FilterRows
 * keeps the rows whose event id, publisher ordinal and event data match, groups them per
 * subscriber and transform event, and attaches to each group the context values that GetValue
 * gathers from the load context, global layout data or a source cell's composite. Notify then
 * walks the groups in first-match order. For each group it either loads the layout named in
 * ContextData, invokes the subscribing cell's composite, or, for subscriber "-1", invokes the
 * layout manager.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.serialization.DAOLayoutPubSub;

import java.util.Hashtable;
import java.util.Vector;

public class PubSubManager  {

	public PubSubManager()
	{
	}

	/**
	 * A row matches when its event id and publisher ordinal are equal to the arguments. A row with
	 * null or empty EventData then matches any event data; otherwise the two strings must be equal
	 * ignoring case, so "Open" matches "open" and a null eventData matches nothing. Publisher must
	 * parse as an integer or parseInt throws.
	 */
	public static boolean EvalPubSubRow(int eventId, int pubOrdinal, String eventData, DAOLayoutPubSub pubsub)
	{
		boolean foundRow = false;
		if(		(pubsub.EventId == eventId) && 
				(pubOrdinal == Integer.parseInt(pubsub.Publisher))
				)
		{
			if(pubsub.EventData == null || pubsub.EventData.length() <= 0)
				foundRow = true;
			else if( eventData != null && (pubsub.EventData.toLowerCase().compareTo(eventData.toLowerCase()) == 0) )
				foundRow = true;
		}
		return foundRow;
	}

   /**
    * The first load-context entry with this property id wins. Otherwise contextSrc -1 reads global
    * data from the layout manager, and any other contextSrc is a cell index whose composite
    * supplies the value. The result falls back to "" when nothing applies, for example contextSrc
    * -1 with a negative propertyId, or no cell at that index.
    */
   public static Object  GetValue(Layout layout,Vector loadContext,int contextSrc,int propertyId)
	{
		Object value = "";

		if(loadContext != null)
		{
			for(int context = 0;context<loadContext.size();context++)
			{
				LayoutContext lc = (LayoutContext) loadContext.elementAt(context);
				if(lc._contextPropId == propertyId)
				{
					value = lc._value;
					return value;// eject
				}

			}
		}
		if(contextSrc == -1 && propertyId >=0) // global
		{
			value = Application.getTheLM().getData(propertyId);
		}
		else if(contextSrc != -1)
		{

			LayoutCell layoutcell = layout.getLayoutCell(contextSrc);



			if(layoutcell != null)
			{
				Composite comp = layoutcell.getComposite();

				// 2106 asks for the condition values
				if(propertyId==Constants.Property.PROPID_CONDITIONSET_CONDITION)
					value = comp.getConditionValues(true);
				else
					value = comp.getValue(Integer.toString(propertyId));
				
			}


		}

		return value;
	}

   
   
   public static Vector FilterRows(Layout layout,int event,int pubOrdinal,Vector loadContext,String contextProp,String eventData,String publisherItem)
	{
		Vector vec = new Vector();

		if(layout.getDAOLayout().PubSub != null)
		{
			Hashtable hash = new Hashtable();

			for(int index = 0;index<layout.getDAOLayout().PubSub.length;index++)
			{
				DAOLayoutPubSub pubsub = layout.getDAOLayout().PubSub[index];

				if(EvalPubSubRow(event,pubOrdinal,eventData,pubsub))
				{
					// map item to a row
					String key = pubsub.Subscriber+"#"+pubsub.TransformEventId;
					// Rows that share Subscriber#TransformEventId collapse into one container that
					// keeps the first row and its index; each later match only adds its context,
					// so a subscriber gets one call per transform event.
					RowContainer rc = null;
					if(!hash.containsKey(key))
					{
						rc = new RowContainer(pubsub,index);
						vec.addElement(rc);
						hash.put(key,rc);
					}
					else
					{
						rc = (RowContainer) hash.get(key);
					}


					Object val = GetValue(layout,loadContext,pubsub.ContextSource,pubsub.ContextProperty);
					int ctxProp = pubsub.ContextProperty;
					// A non-zero TransformPropertyId renames the value: read from ContextProperty
					// 7 with TransformPropertyId 12, it reaches the subscriber under id 12.
					if(pubsub.TransformPropertyId != 0)
						ctxProp = pubsub.TransformPropertyId;
					LayoutContext lc = new LayoutContext(pubsub.ContextSource,ctxProp,val,pubsub.TransformPropertyId,pubsub.ContextData,Integer.parseInt(pubsub.Subscriber));
					rc._contextArray.addElement(lc);
				}
			}
		}
		return vec;
	}

	public static void Notify(Layout layout,int event,int pubOrdinal,Vector loadContext,String contextProp,String eventData,String publisherItem)
	{
		// eval
		Vector pubsubrows = FilterRows(layout,event,pubOrdinal,loadContext,contextProp,eventData,publisherItem);
		if(pubsubrows == null || pubsubrows.size() == 0)
			return; // nothing to do

		for(int index = 0;index<pubsubrows.size();index++)
		{
			RowContainer rc = (RowContainer) pubsubrows.elementAt(index);
			DAOLayoutPubSub pubsubrow = rc._row;

			// get subscriber
			int subordinal = Integer.parseInt(pubsubrow.Subscriber);
			int nextlayout = -1;

			// next layout
			if(pubsubrow.ContextData != null)
			{
				// A ContextData that is not an integer is logged and leaves nextlayout at -1, so
				// the group falls through to an invoke instead of navigation.
				try
				{
					nextlayout = Integer.parseInt(pubsubrow.ContextData);
				}
				catch(Exception ex)
				{
					RenvoliaException.InnerException(ex);
				}

			}

			// what is the event
			int transformEvent = pubsubrow.TransformEventId; // Transform


			// collect the data
			Vector contextarray =  rc._contextArray;


			// lets do a load if we got a nextlayout, this would be navigation
			// lets do a notify, this would be intra control to paint

			if(nextlayout > 0) // make sure its not innocent notification
			{
				try
				{
					Application.getTheLM().Load(nextlayout,contextarray);
				}
				catch(RenvoliaException e)
				{
					RenvoliaException.InnerException(e);
					e.printStackTrace();
				}

			}
			else 
			{
				if(pubsubrow.Subscriber.compareTo("-1") != 0)
				{
					// Only the first cell whose ordinal equals the subscriber ordinal is invoked,
					// with the publisher ordinal and transform event taken from the group's first
					// row.
					for(int cell=0; cell<layout.getLayoutCells().size(); cell++)
					{
						LayoutCell lc = layout.getLayoutCell(cell);

						if( lc._daoLSCell.Ordinal == subordinal )
						{
							if(lc != null)
							{
								Composite composite = lc.getComposite();
								composite.Invoke(contextarray,Integer.parseInt(pubsubrow.Publisher),pubsubrow.TransformEventId);
							}
							break;
						}
					}
				}
				else
				{
					// layout events
					Application.getTheLM().Invoke(contextarray,Integer.parseInt(pubsubrow.Publisher),pubsubrow.TransformEventId);
				}
			}
		}
	}

}
