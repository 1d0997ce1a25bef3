package renvolia.mobile.framework.common;

import renvolia.mobile.framework.serialization.DAOADTGroupProperty;

/** A list column: the field's uid (as in FieldValue.Id), its label, its type and its enum options. */
public class FieldInfo
{
    public String Id;
    public String Name;
    public int Type;
    private EnumOption[] _options;

    public FieldInfo(DAOADTGroupProperty gp, EnumOption[] options)
    {
        Id = gp.getUId();
        Name = gp.Name;
        Type = gp.Type;
        _options = options;
    }

    /** The text of the option whose value is the stored value; the value itself when none matches. */
    public String getDisplayStringForEnum(String value)
    {
        if (_options != null && value != null && value.length() > 0) {
            int selVal = Integer.parseInt(value);
            for (int i = 0; i < _options.length; i++) {
                if (_options[i].getValue() == selVal) {
                    return _options[i].toString();
                }
            }
        }
        return value;
    }
}
