/*
 * Form composite view: init sets the section and panel layout and the dirty state, then
 * createControl adds one input per field, taking its enum choices, inclusive range and image size.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;

public interface IDevFormView extends IDevComposite
{
    public void init(boolean singleSection, int panelCount, boolean showSplProperty, boolean fieldsDirty);

    public void createCompositeHeader();

    public void setCompositeHeader(String data);

    public void createControl(String id, int type, String label, boolean mandatory, boolean editable, boolean visible,
            int maxchars, EnumOption[] options, IntRange range, int[] imageSize, boolean drawline);

    /**
     * Overload for field values held as bytes instead of text.
     */
    public void setValue(String prop, byte[] data);

    public boolean removeField(String fldUId, String value);

    public boolean validateEmail(String email);

    public void showAlternateLink(String value);

    public void show();
}
