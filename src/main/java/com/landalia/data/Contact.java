package com.landalia.data;

import java.io.Serializable;

/**
 * A door station saved for the signed-in account. onLineState 1 means online.
 */
public class Contact implements Serializable {
	public String contactId;
	public String contactName;
	public String contactPassword;
	public int onLineState;
	public boolean isClickGetDefenceState;
}
