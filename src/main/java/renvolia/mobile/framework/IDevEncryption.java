/*
 * Device encryption hook; it declares no methods.
 */
package renvolia.mobile.framework;

public interface IDevEncryption {
}
