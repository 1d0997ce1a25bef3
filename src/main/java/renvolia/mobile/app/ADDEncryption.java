/*
 * Device encryption class, empty like the interface it implements.
 */
package renvolia.mobile.app;

import renvolia.mobile.framework.IDevEncryption;

public class ADDEncryption implements IDevEncryption
{
}
