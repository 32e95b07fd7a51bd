/*
 * Holds one stored app id with its alias and database row id.
 */
package com.landalia.data;

import java.io.Serializable;

public class AppIDInfo implements Serializable {
	public int id;
	public String appid;
	public String alias;
}
