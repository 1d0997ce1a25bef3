/*
 * Contract shared by every device composite view: bound to its Composite, it draws itself and
 * keeps an action panel whose actions can be added, removed and redrawn. It exchanges field values
 * as strings keyed by name and reports validation and unsaved edits.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * Device side of a composite: draws its fields and actions and keeps the dirty flag.
 */
public interface IDevComposite
{
    public void setComposite(Composite composite);

    public void Render();

    public void addHeader(String data, String img);

    public void createActionPanel(IDevContainer container);

    public void addAction(String name, int id);

    public void addAction(String name, int id, int index, String imageName);

    public void removeAction(int actionId);

    public void redrawActions();

    public String getValue(String name);

    public void setValue(String name, String value);

    public boolean validateFields();

    public boolean isDirty();

    public void setDirty(boolean dirty);
}
