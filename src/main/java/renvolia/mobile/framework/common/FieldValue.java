package renvolia.mobile.framework.common;

/** One cell of a list row: the field's uid and its value. */
public class FieldValue
{
    public String Id;
    public String Value;

    public FieldValue(String id, String value)
    {
        Id = id;
        Value = value;
    }
}
