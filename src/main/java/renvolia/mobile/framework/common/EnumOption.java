package renvolia.mobile.framework.common;

import renvolia.mobile.framework.serialization.DAOConstraintEnum;

/**
 * One choice of an enumeration: the stored int value and the text shown for it (toString, so
 * adapters show the text).
 */
public class EnumOption
{
    private int _value;
    private String _text;

    public EnumOption(int value, String text)
    {
        _value = value;
        _text = text;
    }

    public EnumOption(DAOConstraintEnum constraintEnum)
    {
        this(constraintEnum.Index, constraintEnum.Name);
    }

    public int getValue()
    {
        return _value;
    }

    public String toString()
    {
        return _text;
    }
}
