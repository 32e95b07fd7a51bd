/*
 * Builds SQL text that creates or drops a table, from the names and column types the table classes
 * pass in.
 */
package com.landalia.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the CREATE and DROP statements of the table classes.
 */
public class SqlHelper {
	public static String formCreateTableSqlString(String tableName,
			HashMap<String, String> columns) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS "
				+ tableName + " (");
		boolean first = true;
		// HashMap order is not fixed, so columns can appear in a different order than they were
		// put; SQLite accepts any order because each column is named.
		for (Map.Entry<String, String> column : columns.entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			sql.append(column.getKey()).append(" ").append(column.getValue());
			first = false;
		}
		return sql.append(")").toString();
	}

	public static String formDeleteTableSqlString(String tableName) {
		return "DROP TABLE IF EXISTS " + tableName;
	}
}
