/*
 * Declares the callbacks a host supplies for sending logs: a permission check, message texts, a
 * footer, commands, a fallback folder, and error or completion notices.
 */
package org.l6n.sendlog.library;

import java.io.File;

public interface ISendLog {

	public boolean hasReadLogsPermission();

	public String getNoPermissionMessage();

	public String getBadExitCodeMessage();

	public String getFooter();

	public String[] getCommands();

	public File getNonSdCardFolder();

	public void error(Exception e);

	public void finished(File attachment);
}
