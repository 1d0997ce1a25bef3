package renvolia.mobile.framework;

/**
 * Device settings by numeric id (see Constants.ConfigId); a missing setting reads as null.
 */
public interface IDevConfig {
    public String getValue(int id);

    /** 0 when the setting is missing. */
    public int getIntValue(int id);

    public void setValue(int id, String value);
}
