/*
 * Callback reporting a version update's result as a status code and text.
 */
package com.misarel.av.util;

public interface UpdateVersionListen {
	void updateComplete(int status, String statusreport);
}
