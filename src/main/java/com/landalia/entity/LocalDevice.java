package com.landalia.entity;

/**
 * A device found on the local network that is not yet a contact.
 */
public class LocalDevice {
	public String contactId;
}
