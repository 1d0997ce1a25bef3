package renvolia.mobile.framework;

/**
 * The web service base URL, kept in the device config under CONFIG_ID_URL; ConstantString.STR_URL
 * while none is set.
 */
public class Config {
    public static final int CONFIG_ID_URL = 12;

    public String getUrl() {
        String url = Application.getTheConfigMgr().getValue(CONFIG_ID_URL);
        return (url == null || url.length() == 0) ? ConstantString.STR_URL : url;
    }

    public void setUrl(String url) {
        Application.getTheConfigMgr().setValue(CONFIG_ID_URL, url);
    }
}
