/*
 * Static helpers shared across the framework: id generation backed by a local store table,
 * conversion of constraint groups into lookup tables, string splitting, replacing and merging,
 * small conversions of filter and instance data, and a UI message helper that posts work to the
 * application queue. Most methods are independent and keep no state; the exception is the id pair,
 * where getId builds on getNumericId and both run through the single static lock. Store-backed
 * calls propagate their exceptions, while the date, lookup and UI helpers catch failures and fall
 * back to a default.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOConstraintRange;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Utilities
{
	/**
	 * Serializes the insert-then-select pair in getNumericId so two callers in this process cannot
	 * both read the same max(cid).
	 */
	private static Object lock = new Object();
	private static String INSERTID = "insert into IDFACTORY (cDummy) values (null)";
	private static String SELECTID = "SELECT max(cid) from IDFACTORY ";
	/**
	 * Prefixes the device UUID to the numeric id; for a UUID "U" and a numeric id of -42 the
	 * result is "U-42".
	 */
	public static String getId() throws Exception
	{
		int numid = getNumericId();
		String mac = Application.getTheApp().GetDeviceFactory().GetUtil().getUUID();
		return mac + Integer.toString(numid);
	}

	/**
	 * Inserts a dummy row so the table's id grows, reads max(cid), adds one and negates it; with
	 * max(cid) = 41 the result is -42. Returns 0 when the query yields no rows or no columns, and
	 * a non-numeric value makes parseInt throw to the caller.
	 */
	public static int getNumericId() throws Exception
	{
		synchronized (lock)
		{
			Vector args = new Vector();
			StoreMgr._devStore.execRawSql(INSERTID, args, null);
			DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(SELECTID, null);
			if (idata.RecordList == null)
				return 0;
			if (idata.RecordList.size() < 1)
				return 0;
			DAOInstanceData row = (DAOInstanceData)idata.RecordList.elementAt(0);
			if (row.DataList == null)
				return 0;
			if (row.DataList.size() < 1)
				return 0;

			DAOPropertyData propdata = (DAOPropertyData)row.DataList.elementAt(0);
			int ret = Integer.parseInt(propdata.Value);
			ret++;
			return -1 * ret;
		}
	}

	/**
	 * Keys are each constraint's Id as a decimal string. Values are EnumOption[] for enum
	 * constraints, an IntRange for int-range constraints that have exactly one range, and int[2]
	 * {x, y} for dimension constraints. Any other type, an enum with null Enums, or a range count
	 * other than one adds no entry. A null Constraints array yields an empty table.
	 */
	public static Hashtable getContraintMapFromGroup(DAOADTGroup group)
		{
			Hashtable htConstraints = new Hashtable();
			if (group.Constraints != null)
				{
					for (int i = 0; i < group.Constraints.length; i++)
						{
							DAOConstraint constraint = group.Constraints[i];
							if (Constants.ConstraintType.CT_ENUM == constraint.Type)
								{
									if (constraint.Enums != null)
										{
											EnumOption[] options = new EnumOption[constraint.Enums.length];
											for (int j = 0; j < constraint.Enums.length; j++)
												options[j] = new EnumOption(constraint.Enums[j]);

											htConstraints.put(Integer.toString(constraint.Id), options);
										}
								}
							else if (Constants.ConstraintType.CT_INTRANGE == constraint.Type)
								{
									if ((constraint.Ranges != null) && (1 == constraint.Ranges.length))
										{
											DAOConstraintRange constrRange = constraint.Ranges[0];
											IntRange intRange = new IntRange(Integer.parseInt(constrRange.MinValue), Integer.parseInt(constrRange.MaxValue));
											htConstraints.put(Integer.toString(constraint.Id), intRange);
										}
								}
							else if (Constants.ConstraintType.CT_DIMENSION == constraint.Type)
							{
								int[] XY = new int[2];
								// Without dimension data the image defaults from Constants.Image
								// are used; otherwise only the first Dimensions entry is read.
								if(constraint.Dimensions==null)
								{
									XY[0]=Constants.Image.dimX;
									XY[1]=Constants.Image.dimY;
									htConstraints.put(Integer.toString(constraint.Id), XY);
								}
								else
								{
									XY[0]=constraint.Dimensions[0].DimX;
									XY[1]=constraint.Dimensions[0].DimY;
									htConstraints.put(Integer.toString(constraint.Id), XY);
								}
							}
						}
				}
			return htConstraints;
		}

	/**
	 * Returns the text between the first '(' and the first ')', so "/Date(1234)/" gives "1234". A
	 * null input or a missing ')' throws inside the try, is logged, and yields "0".
	 */
	public static String jsonStringToDateTicks(String jsonDate)
		{
			try
				{
					int beginIndex = jsonDate.indexOf('(');
					int endIndex = jsonDate.indexOf(')');
					return jsonDate.substring(beginIndex + 1, endIndex);
				}
			catch (Exception e)
				{
					RenvoliaException.InnerException(e);
				}
			return "0";
		}

	public static String dateStringToDateTicks(String dateString)
		{
			return "0";
		}

	/**
	 * Case-insensitive indexOf: both strings are lower-cased before the search starts at pos.
	 */
	public static int IndexOf(String source, String search, int pos)
		{
			return source.toLowerCase().indexOf(search.toLowerCase(), pos);
		}

	public static String dateToString(Date date)
		{
			return date.toString();
		}

	public static String Encode(byte[] data)
		{
			return new String(Base64Coder.encode(data));
		}

	public static byte[] Decode(String data)
		{
			return Base64Coder.decode(data.toCharArray());
		}

	/**
	 * Replaces only the first occurrence; the string is returned unchanged when sourceExpr is
	 * absent.
	 */
	public static String replaceFirst(String SourceStr, String sourceExpr, String targetExpr)
		{
			int pos;
			pos = SourceStr.indexOf(sourceExpr);

			if (pos != -1)
				{
					if (pos == 0)
						SourceStr = targetExpr + SourceStr.substring(sourceExpr.length());
					else
						SourceStr = SourceStr.substring(0, pos) + targetExpr + SourceStr.substring(sourceExpr.length() + pos, SourceStr.length());

					pos = SourceStr.indexOf(sourceExpr, pos + targetExpr.length());
				}

			return SourceStr;
		}

	/**
	 * Replaces every occurrence. Each search resumes after the inserted target, so a target that
	 * contains the source is not rescanned: replace("aXbX", "X", "--") finds 1, gives "a--bX",
	 * resumes at 3, finds 4, gives "a--b--", then stops.
	 */
	public static String replace(String SourceStr, String sourceExpr, String targetExpr)
		{
			int pos;
			pos = SourceStr.indexOf(sourceExpr);

			for (; pos != -1; pos = SourceStr.indexOf(sourceExpr, pos + targetExpr.length()))
				{
					if (pos == 0)
						SourceStr = targetExpr + SourceStr.substring(sourceExpr.length());
					else
						SourceStr = SourceStr.substring(0, pos) + targetExpr + SourceStr.substring(sourceExpr.length() + pos, SourceStr.length());
				}
			return SourceStr;
		}

	/**
	* Splits the input string into an string array<br>
	* 
	* @param SourceStr 
	* @param expr 
	* @return String[]
	*/

	public static String[] split_Str(String SourceStr, String expr)
		{
			// A null source gives an empty array. Otherwise the slot count comes from
			// NoOfOccurances plus one, and each piece is trimmed, so "a , b" split on "," gives
			// {"a", "b"}.
			String[] result;
			if (SourceStr == null)
				{
					result = new String[0];
				}
			else
				{
					int size = Utilities.NoOfOccurances(SourceStr, expr) + 1;
					result = new String[size];
					int beginindex = 0;
					int nextindex = 0;
					for (int i = 0; i < size; i++)
						{
							nextindex = SourceStr.indexOf(expr, nextindex);
							if (nextindex == -1)
								{
									nextindex = SourceStr.length();
								}
							result[i] = SourceStr.substring(beginindex, nextindex).trim();
							nextindex += expr.length();
							beginindex = nextindex;
						}
				}

			return result;
		}

	/**
	 * Counts matches by comparing the expression backwards from its last character at each
	 * position where its first character appears, then skips past a counted match so matches do
	 * not overlap.
	 */
	public static int NoOfOccurances(String SourceStr, String expr)
		{
			char[] SourceCharArr = SourceStr.toCharArray();
			char[] exprCharArr = expr.toCharArray();
			int count = 0;
			int i, j;
			for (i = 0; i < SourceStr.length(); i++)
				{
					if (SourceCharArr[i] == exprCharArr[0])
						{
							j = expr.length();
							while (j > 0)
								{
									if (i + j < SourceStr.length())
										{
											if (SourceCharArr[i + j - 1] == exprCharArr[j - 1])
												{
													j--;
												}
											else
												break;
										}
									else
										break;
								}
							if (j == 0)
								{
									i = i + (expr.length() - 1);
									count++;
								}
						}
				}
			return count;
		}

	/** 
	* Used to join a String with another String at the position specified by
	* the startIndex parameter<br>
	* 
	* @param oldStr 
	* @param strToAdd 
	* @param startIndex 
	* @return String
	*/
	public static String merge(String oldStr, String strToAdd, int startIndex)
		{
			// Inserts strToAdd before index startIndex; merge("abc", "X", 1) gives "aXbc". A
			// startIndex of -1 or one past the length returns oldStr untouched.
			if (startIndex != -1 && startIndex <= oldStr.length())
				{
					StringBuffer sb = new StringBuffer();
					sb.append(oldStr.substring(0, startIndex));
					sb.append(strToAdd);
					sb.append(oldStr.substring(startIndex));
					oldStr = sb.toString();
				}

			return oldStr;
		}

	/** 
	* Used to join a String array with another String array at the position 
	* specified by the startIndex parameter<br>
	* 
	* @param oldStr
	* @param strToAdd
	* @param startIndex
	* @return String[]
	*/
	public static String[] merge(String[] oldStr, String[] strToAdd, int startIndex)
		{
			String[] returnStr;

			// Same rule as the String version: oldStr[0..startIndex) then all of strToAdd then the
			// rest of oldStr, so {"a","c"} merged with {"b"} at 1 gives {"a","b","c"}.
			if (startIndex != -1 && startIndex <= oldStr.length)
				{
					returnStr = new String[oldStr.length + strToAdd.length];
					Vector vector = new Vector();
					int i = 0;
					for (i = 0; i < startIndex; i++)
						vector.addElement(oldStr[i]);

					for (int j = 0; j < strToAdd.length; j++)
						vector.addElement(strToAdd[j]);

					for (; i < oldStr.length; i++)
						vector.addElement(oldStr[i]);

					vector.copyInto(returnStr);
				}
			else
				{
					returnStr = oldStr;
				}
			return returnStr;
		}

	/** 
	* Converts the Enumeration object passed into a String array<br>
	* 
	* @param en 
	* Enumeration object
	* @return String[]
	*/

	public static String[] EnumerationToStrArray(Enumeration en)
		{
			Vector vector = new Vector();

			// A null enumeration fails this test and yields an empty array. copyInto needs every
			// element to be a String, or it throws ArrayStoreException.
			if (en instanceof Enumeration)
				{
					while (en.hasMoreElements())
					vector.addElement(en.nextElement());
				}

			String[] strArray = new String[vector.size()];
			vector.copyInto(strArray);
			return strArray;
		}

	/**
	* Concatenates the elements of a String array into a single string and then
	* returns this concatenated String<br>
	* 
	* @param args
	* @return String
	*/	
	public static String ArgsToString(String[] args)
		{
			// Every element is followed by ", ", the last included: {"a","b"} gives "a, b, ". A
			// null array gives "".
			if (args != null)
				{
					StringBuffer buf = new StringBuffer();
					for (int i = 0; i < args.length; i++)
						{
							buf.append(args[i]);
							buf.append(", ");
						}
					return buf.toString();
				}
			else
				return "";
		}

	/**
	 * A null run info returns null, while null ConditionValues returns an empty Vector. Values are
	 * copied in vector order; Ordinal is not consulted.
	 */
	public static Vector runInfoToVector(DAOFilterRunInfo ri)
		{
			Vector filterArgs = new Vector();

			if (ri == null)
				{
					filterArgs = null;
				}
			else if (ri.ConditionValues != null)
				{
					for (int i = 0; i < ri.ConditionValues.size(); i++)
						{
							DAOFilterConditionValue cv;
							cv = (DAOFilterConditionValue) ri.ConditionValues.elementAt(i);
							filterArgs.addElement(cv.Value);
						}
				}
			return filterArgs;
		}

	/**
	 * Expects "#RRGGBB": character 0 is skipped and each pair is parsed as hex, so "#FF8000" gives
	 * {255, 128, 0}.
	 */
	public static int[] hex2Rgb(String colorStr)
		{
			return new int[]
				{
					Integer.valueOf(colorStr.substring(1, 3), 16).intValue(),
					Integer.valueOf(colorStr.substring(3, 5), 16).intValue(),
					Integer.valueOf(colorStr.substring(5, 7), 16).intValue()
				};
		}

	/**
	 * Splits a string by the given delimiter
	 * @param strString The input string
	 * @param strDelimiter The delimiter
	 * @return Array of strings
	 */
	public String[] split(String strString, String strDelimiter)
		{
			int iOccurrences = 0;
			int iIndexOfInnerString = 0;
			int iIndexOfDelimiter = 0;
			int iCounter = 0;
			if (strString == null)
				{
					throw new NullPointerException("Input string cannot be null.");
				}
			if (strDelimiter == null || strDelimiter.length() <= 0)
				{
					throw new NullPointerException("Delimeter cannot be null or empty.");
				}
			// One leading delimiter is dropped and a trailing one is ensured, so every piece ends
			// at a delimiter: ",a,,b" becomes "a,,b," and yields {"a", "", "b"}. The first loop
			// sizes the array; the second fills it.
			if (strString.startsWith(strDelimiter))
				{
					strString = strString.substring(strDelimiter.length());
				}
			if (!strString.endsWith(strDelimiter))
				{
					strString += strDelimiter;
				}
			while ((iIndexOfDelimiter = strString.indexOf(strDelimiter, iIndexOfInnerString)) != -1)
				{
					iOccurrences += 1;
					iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
				}
			String[] strArray = new String[iOccurrences];
			iIndexOfInnerString = 0;
			while ((iIndexOfDelimiter = strString.indexOf(strDelimiter, iIndexOfInnerString)) != -1)
				{
					strArray[iCounter] = strString.substring(iIndexOfInnerString, iIndexOfDelimiter);
					iIndexOfInnerString = iIndexOfDelimiter + strDelimiter.length();
					iCounter += 1;
				}
			return strArray;
		}

	/**
	 * Reads the Value at the given record and column. Out-of-range indexes, a null DataList or a
	 * wrong element type throw, and the empty catch returns defaultValue instead.
	 */
	public static String getValuefromInstanceData(DAOInstanceData data, int recordListIndex, int datalistIndex,
													String defaultValue)
		{
			try
				{
					if ((data.RecordList == null) || (data.RecordList.size() == 0))
						return defaultValue;
					DAOInstanceData listDataList = (DAOInstanceData) data.RecordList.elementAt(recordListIndex);
					DAOPropertyData propdata = (DAOPropertyData) listDataList.DataList.elementAt(datalistIndex);
					defaultValue = propdata.Value;
				}
			catch (Exception e)
				{
				}
			return defaultValue;

		}

	public static DAOFilterConditionValue prepareCondition(int ordinal, String value)
		{
			DAOFilterConditionValue cValue = new DAOFilterConditionValue();
			cValue.Ordinal = ordinal;
			cValue.Value = value;
			return cValue;
		}

	/**
	 * Returns the first entry whose Id matches and whose Path matches, with null and "" treated as
	 * the same empty path. When either side is non-empty, only an exact equals with a non-null
	 * path matches.
	 */
	public static DAOPropertyData FindData(Vector DataList, int PropertyId, String path)
		{
			if (DataList == null || DataList.size() == 0)
				return null;
			for (int i = 0; i < DataList.size(); i++)
				{
					DAOPropertyData data = (DAOPropertyData) DataList.elementAt(i);
					if (PropertyId == data.Id)
						{
							if (((path == null || path.equals("")) && (data.Path == null || data.Path.equals("")))
								|| ((path == null || path.equals("")) == false || (data.Path == null || data.Path
									.equals("")) == false) && path != null && path.equals(data.Path))
								return data;
						}
				}
			return null;
		}

	public static void showDialogOrToast(String message)
		{
			try
				{
					// Both the confirmation object and the active layout's container are taken on
					// the calling thread; only the display runs inside the enqueued Runnable.
					final IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory().GetConfirmation();
					final IDevContainer container = Application.getTheLM().getActiveLayout().getContainer();
					Application.getTheApp().Enqueue(new Runnable()
						{
							public void run()
								{
									try
										{
											boolean isDialog = confirmation.showPopUp(message, container);
											// A false result from showPopUp falls back to a status
											// message. Exceptions thrown inside the Runnable are
											// swallowed.
											if (!isDialog)
												{
													confirmation.showStatus(message);
												}
										}
									catch (Exception e)
										{

										}
								}
						});

				}
			catch (Exception e)
				{
					RenvoliaException.InnerException(e);
					// If the container could not be obtained, for example with no active layout,
					// only a status message is queued; a failure there is logged as well.
					try
						{
							final IDevConfirmation confirmation = Application.getTheApp().GetDeviceFactory()
									.GetConfirmation();
							Application.getTheApp().Enqueue(new Runnable()
								{
									public void run()
										{
											confirmation.showStatus(message);
										}
								});
						}
					catch (Exception e0)
						{
							RenvoliaException.InnerException(e0);
						}
					e.printStackTrace();
				}
		}
}
