/*
 * Checked exception that carries only a message string.
 */
package com.lorritra.library.shortcutbadger;

public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

}
