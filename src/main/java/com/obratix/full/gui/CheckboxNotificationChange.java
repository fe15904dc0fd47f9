/*
 * Two callbacks returning long values, for selection and deselection.
 */
package com.obratix.full.gui;

public interface CheckboxNotificationChange {
	long selected();
	long deselected();

}
