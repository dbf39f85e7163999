/*
 * Callbacks a caller implements to get results of cache and app-store reads and writes.
 */
package com.torremex.www.altahoneh.database;

public interface DataBaseAble {
	void GetCache_db(String URL, String value, int messageCode);

	void SetCache_db(String URL, int messageCode);

	void GetApp_db(String key, String value, int messageCode);

	void SetApp_db(String key, int messageCode);
}
