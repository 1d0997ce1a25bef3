package renvolia.mobile.framework.ui;

/**
 * One value handed from a publisher to a subscriber by a pub/sub row: the property it travels
 * under, the transform property that may rename it, and the value itself.
 */
public class LayoutContext
{
    public int _contextSrc;
    public int _contextPropId;
    public Object _value;
    public int _tranformPropId;
    public String _contextData;
    public int _subscriber;

    public LayoutContext(int contextSrc, int contextPropId, Object value, int transformPropId, String contextData,
            int subscriber)
    {
        _contextSrc = contextSrc;
        _contextPropId = contextPropId;
        _value = value;
        _tranformPropId = transformPropId;
        _contextData = contextData;
        _subscriber = subscriber;
    }
}
