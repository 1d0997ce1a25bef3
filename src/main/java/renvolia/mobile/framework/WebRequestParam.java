package renvolia.mobile.framework;

/**
 * Base of the DAOs the app sends to the server; each supplies toJSON.
 */
public abstract class WebRequestParam implements IWebRequestParam
{
}
