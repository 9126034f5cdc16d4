package com.pribevan.mars.common.utils;

import pribevan.marssdk.operator.BaseLogger;

/**   
* @ClassName:  UjSimpleLog
* @Description 日誌輸出
*/
public class UjSimpleLog extends BaseLogger {

	/**
	 * Thin wrapper over BaseLogger. Every LogErr overload ends in
	 * logError(info, throwable, isNeedStack), with the flag defaulting to false.
	 */
	public UjSimpleLog(String name) {
		super(name);
	}

	public UjSimpleLog(String name, boolean printFileName) {
		super(name, printFileName);
	}

	public UjSimpleLog(String name, boolean printFileName, boolean showLineNum) {
		super(name, printFileName);
	}

	public void LogDebug(String info)
	{
		logDebug(info);
	}

	public void LogInfo(String info)
	{
		logInfo(info, null);
	}
	
	public void LogWarn(String info)
	{
		logWarning(info, null);
	}
	
	public void LogErr(String info)
	{
		LogErr(info, false);
	}

	public void LogErr(String info, boolean isNeedStack)
	{
		logError(info, null, isNeedStack);
	}

	public void LogErr(String info, Throwable e)
	{
		logError(info, e, false);
	}
}
