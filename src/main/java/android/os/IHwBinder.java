/*
 * Declares one method that looks up an IHwInterface by name.
 */
package android.os;

public interface IHwBinder {
    IHwInterface queryLocalInterface(String name);
}
