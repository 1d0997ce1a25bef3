/*
 * Search composite view, initialised with or without a type code.
 */
package renvolia.mobile.framework.composite;

public interface IDevSearch extends IDevComposite
{
    public void init(int type);

    public void init();

    public void render();

    public boolean isInstantOn();
}
