/*
 * Holds one mutable static int, iconResId, that any code can read or reassign.
 */
package app.contacts;

public abstract class ContactIcons {
    public static int iconResId = 2131165302;
}
