/*
 * Composite view that displays the content of a CustomView.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ui.CustomView;

public interface IDevCustomView extends IDevComposite
{
    public void showView(CustomView cView);
}
