/*
 * Queues HTTP requests and sends them one at a time from a background timer, handing each outcome
 * back to the request object. enqueue allocates an id, adds the request to the queue and marks it
 * Idle. Every 100 ms a TickTask may call dispatchNext, which marks the oldest request Doing and
 * starts one HttpSendTask, and moveCompleted, which drops finished tasks. Each HttpSendTask opens
 * a connection of the kind its type code selects, polls for a status, reads the body and reports
 * success or failure on the UI thread. It then frees the id through CancelRequest. The lock field
 * guards the queue, the running list and the per-id states shared by callers, the timer thread and
 * the UI thread.
 */
package com.pribevan.mars.core.net;

import android.os.CountDownTimer;
import android.os.NetworkOnMainThreadException;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.NetworkState.NetworkState;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import pribevan.marssdk.net.NetTaskHandlerBase;
import pribevan.marssdk.storage.IdAllocator;

abstract public class HttpRequestProcessor
{
	/**
	 * One-shot task that carries one request. onPostExecute sets request and finished last, and
	 * moveCompleted polls them from the timer thread.
	 */
	private class HttpSendTask extends ExecutorAsyncTask<NetTaskHandlerBase, Void, NetTaskHandlerBase>
	{
		private boolean finished = false;
		/**
		 * -100 is the "no status read yet" marker. It is what error messages report when a failure
		 * comes before any response.
		 */
		private int responseCode = -100;
		private String responseMessage = "";
		/**
		 * Shared with the timeout timer's onFinish, which may disconnect it. A redirect replaces
		 * it.
		 */
		private HttpURLConnection connection = null;		
		private NetTaskHandlerBase request = null;
		/**
		 * Set in onPreExecute so the anonymous timeout timer can ask this task for its status.
		 */
		private HttpSendTask selfTask = null;
		
		/**
		 * Builds base URL, then separator and path (skipped when path is empty), then "?" and the
		 * query text from prepareRequest. It connects before returning, so connect errors surface
		 * here.
		 */
		private HttpURLConnection openGetConnection(NetTaskHandlerBase msg) throws IOException
		{
			String getUrl = baseUrl;
			if (msg.path.equals("") == false)
			{
				getUrl += File.separator + msg.path;
			}
			
			String senddata = msg.prepareRequest();
			try
			{
				URL url = new URL(getUrl + "?" + senddata);
				HttpURLConnection st = (HttpURLConnection)url.openConnection();			
				st.setRequestMethod("GET");
				st.setRequestProperty("Content-Type", "text/html");
				st.setRequestProperty("Accept-Charset", "UTF-8");
				
				st.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
				st.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
				
				st.connect();
				
				return st;			
			}
			catch (SocketTimeoutException e)
			{
				// Thrown again with the same type so that the matching typed catch in
				// doInBackground picks the toast and flags. The original message is not carried
				// over.
				throw new SocketTimeoutException();
			}
			catch (MalformedURLException e)
			{
				throw new MalformedURLException();
			}
			catch (IOException e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
		
		/**
		 * Sends prepareRequest's text as a form-encoded body. Writing the body opens the
		 * connection, and the response is only read later, when doInBackground polls
		 * getResponseCode.
		 */
		private HttpURLConnection openPostConnection(NetTaskHandlerBase msg) throws IOException
		{
			String postUrl = baseUrl;
			if (msg.path.equals("") == false)
			{
				postUrl += File.separator + msg.path;
			}
			
			try
			{
				URL url = new URL(postUrl);			
				HttpURLConnection st = (HttpURLConnection)url.openConnection();
				st.setRequestMethod("POST");
				st.setDoInput(true);
				st.setDoOutput(true);
				st.setUseCaches(false);			
				st.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				st.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
				st.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
				
				// post request to api.
				OutputStream organs = st.getOutputStream();
				DataOutputStream os = new DataOutputStream(organs);
				
				String data = msg.prepareRequest();
				os.writeBytes(data);			
				os.flush();
				os.close();
				
				return st;
			}
			catch (SocketTimeoutException ste)
			{
				throw new SocketTimeoutException();
			}
			catch (MalformedURLException mue)
			{
				throw new MalformedURLException();
			}
			catch (IOException ioe)
			{
				UjLog.LogErr("IOException : " + ioe.getMessage());
				throw new IOException(ioe.getMessage(), ioe);
			}
		}

		/**
		 * The result of prepareRequest is ignored here and the URL gets no query. The method
		 * returns the connection unconnected, or null on failure, which doInBackground turns into
		 * an IOException.
		 */
		private HttpURLConnection openDownloadConnection(NetTaskHandlerBase msg)
		{
			msg.prepareRequest();
			
			String postUrl = baseUrl;
			if (msg.path.equals("") == false)
			{
				postUrl += File.separator + msg.path;
			}

			HttpURLConnection st = null;
			try
			{
				URL url = new URL(postUrl);
				st = (HttpURLConnection)url.openConnection();
			}
			catch(IOException e)
			{
				UjLog.printStackTrace(e);
			}
			catch (Exception e)
			{
				UjLog.printStackTrace(e);
				UjLog.LogInfo(e.getMessage());
			}
			return st;
		}
		
		/**
		 * Follows a redirect target with a GET and asks for an uncompressed body. Failures are
		 * printed and give null, which becomes the "Redirect failed" IOException.
		 */
		private HttpURLConnection openRedirectConnection(String url)
		{
			HttpURLConnection st = null;
			try
			{
				URL u = new URL(url);
				st = (HttpURLConnection)u.openConnection();
				st.setRequestMethod("GET");
				st.setDoInput(true);
				st.setDoOutput(true);
				st.setRequestProperty("Accept-Encoding", "identity");
				st.connect();				
			}
			catch (MalformedURLException ex)
			{
				System.out.println("ReconnectionProcess MalformedURLException : " + ex.toString());
			}
			catch (IOException e)
			{
				System.out.println("ReconnectionProcess IOException : " + e.toString());
			}
			
			return st;
		}
		
		/**
		 * Uploads the file firstArg/uploadKey as a multipart body. The existence check sits
		 * outside the try, so a missing file reaches doInBackground's FileNotFoundException catch
		 * with no toast. A file that cannot be opened inside the try is wrapped as a plain
		 * IOException instead.
		 */
		private HttpURLConnection openUploadFileConnection(NetTaskHandlerBase msg) throws IOException
		{
			msg.prepareRequest();
			
			String basePath = msg.firstArg;
			String shortFileName = msg.uploadKey;
			String fullFilePath =  basePath + File.separator + shortFileName;
			
			File fp = new File(fullFilePath);
			if (fp.isFile() == false)
			{
				throw new FileNotFoundException(fullFilePath);
			}

			String sUrl = baseUrl;
			if (msg.path.equals("") == false)
			{
				sUrl += File.separator + msg.path;
			}
			UjLog.LogInfo("UploadFileProcess_POST url path => " + baseUrl + ", full file path = " + fullFilePath);
			
			FileInputStream fileInputStream = null;
			DataOutputStream dos;
			// Fixed boundary: each part starts with "--*****" and the body ends with "--*****--".
			String twoHyphens = "--";
			String lineEnd = "\r\n";
			String boundary = "*****";
			int maxBufferSize = 1024 * 1024;
			try
			{
				fileInputStream = new FileInputStream(fullFilePath);
				URL url = new URL(sUrl);
				
				UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
				
				HttpURLConnection st = (HttpURLConnection) url.openConnection();
				st.setDoInput(true);
				st.setDoOutput(true);
				st.setUseCaches(false);
				st.setRequestMethod("POST");
				st.setRequestProperty("Connection", "Keep-Alive");
				st.setRequestProperty("ENCTYPE", "multipart/form-data");
				st.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + boundary);
				st.setRequestProperty("upload_file", shortFileName);
				
				dos = new DataOutputStream(st.getOutputStream());
				dos.writeBytes(twoHyphens+boundary+lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" +
								shortFileName +"\"" + lineEnd);
				dos.writeBytes(lineEnd);
				
				// Each read asks for at most min(available(), 1 MiB) bytes. The copy stops as soon
				// as a read returns 0 or -1.
				int bytesAvailable = fileInputStream.available();
				int bufferSize = Math.min(bytesAvailable, maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0)
				{
					dos.write(buffer, 0, bytesRead);
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
				
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens+boundary+lineEnd);
				
				// Second form field: the DSS session key, sent after the file part.
				dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\""+lineEnd);
				dos.writeBytes(lineEnd);
				dos.writeBytes(DSSManager.Instance().GetSessionKey()+lineEnd);
				
				dos.writeBytes(twoHyphens+boundary+twoHyphens+lineEnd);
				
				dos.flush();
				fileInputStream.close();
				dos.close();	
				UjLog.LogInfo("UploadFileProcess_POST Sended");
				return st;

			}
			catch (SocketTimeoutException e)
			{
				throw new SocketTimeoutException();
			}
			catch (MalformedURLException ex) 
			{
				throw new MalformedURLException();
			}
			catch (IOException ioe)
			{
				throw new IOException(ioe.getMessage(), ioe);
			}
			finally
			{
				if (fileInputStream != null)
				{
					try
					{
						fileInputStream.close();
					}
					catch (IOException e)
					{
						UjLog.printStackTrace(e);
					}
				}
			}
		}		

		/**
		 * Same multipart layout as the file upload, but the file part's bytes come from
		 * DSSManager's buffer.
		 */
		private HttpURLConnection openUploadBuffer(NetTaskHandlerBase msg) throws IOException
		{
			msg.prepareRequest();
			
			String shortFileName = msg.uploadKey;		
			byte[] buff = DSSManager.Instance().GetBuffer();

			String sUrl = baseUrl;
			if (msg.path.equals("") == false)
			{
				sUrl += File.separator + msg.path;
			}
			
			String twoHyphens = "--";
			String lineEnd = "\r\n";
			String boundary = "*****";
			int maxBufferSize = 1024 * 1024;

			try{
				URL url = new URL(sUrl);			
				HttpURLConnection st = (HttpURLConnection)url.openConnection();
				st.setDoInput(true);
				st.setDoOutput(true);
				st.setUseCaches(false);
				st.setRequestMethod("POST");
				st.setRequestProperty("Connection", "Keep-Alive");
				st.setRequestProperty("ENCTYPE", "multipart/form-data");
				st.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + boundary);
				st.setRequestProperty("upload_file", shortFileName);
				
				DataOutputStream dos = new DataOutputStream(st.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" +
								shortFileName +"\"" + lineEnd);
				dos.writeBytes(lineEnd);
				
				// write the buffer in chunks of at most maxBufferSize bytes
				int bufSize = buff.length;
				int copySize = Math.min(bufSize, maxBufferSize);
				byte[] copyRemoteBuff = new byte[copySize];
				int offset = 0;
				while(offset < bufSize)
				{
					System.arraycopy(buff, offset, copyRemoteBuff, 0, copySize);
					dos.write(copyRemoteBuff, 0, copySize);
					offset = offset + copySize;
					copySize = Math.min(bufSize - offset, maxBufferSize);
				}				
				
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				
				dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\""+lineEnd);
				dos.writeBytes(lineEnd);
				dos.writeBytes(DSSManager.Instance().GetSessionKey()+lineEnd);
				
				dos.writeBytes(twoHyphens+boundary+twoHyphens+lineEnd);
				
				dos.flush();
				dos.close();

				return st;
			}catch(SocketTimeoutException ste)
			{
				throw new SocketTimeoutException();
			}
			catch (MalformedURLException ex)
			{
				throw new MalformedURLException();
			}
			catch (IOException ioe)
			{
				throw new IOException(ioe.getMessage(), ioe);
			}
		}
		
		/**
		 * Sends two file parts, upload_file and upload_file2, both with the filename uploadKey. A
		 * DSSSession part follows them.
		 */
		private HttpURLConnection openUploadBuffers(NetTaskHandlerBase msg) throws IOException
		{
			msg.prepareRequest();

			String shortFileName = msg.uploadKey;		
			byte[] buff = DSSManager.Instance().GetBuffer();
			
			String sUrl = baseUrl;
			if (msg.path.equals("") == false)
			{
				sUrl += File.separator + msg.path;
			}
			
			String twoHyphens = "--";
			String lineEnd = "\r\n";
			String boundary = "*****";
			int maxBufferSize = 1024 * 1024;

			try{
				URL url = new URL(sUrl);			
				HttpURLConnection st = (HttpURLConnection)url.openConnection();
				st.setDoInput(true);
				st.setDoOutput(true);
				st.setUseCaches(false);
				st.setRequestMethod("POST");
				st.setRequestProperty("Connection", "Keep-Alive");
				st.setRequestProperty("ENCTYPE", "multipart/form-data");
				st.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + boundary);
				st.setRequestProperty("upload_file", shortFileName);
				
				DataOutputStream dos = new DataOutputStream(st.getOutputStream());
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" +
								shortFileName +"\"" + lineEnd);
				dos.writeBytes(lineEnd);
				
				// write the first buffer in chunks of at most maxBufferSize bytes
				int bufSize = buff.length;
				int copySize = Math.min(bufSize, maxBufferSize);
				byte[] copyRemoteBuff = new byte[copySize];
				int offset = 0;
				while(offset < bufSize)
				{
					System.arraycopy(buff, offset, copyRemoteBuff, 0, copySize);
					dos.write(copyRemoteBuff, 0, copySize);
					offset = offset + copySize;
					copySize = Math.min(bufSize - offset, maxBufferSize);
				}
				
				
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				
				dos.writeBytes("Content-Disposition: form-data; name=\"upload_file2\";filename=\"" +
							   shortFileName +"\"" + lineEnd);
				dos.writeBytes(lineEnd);
				
				// write the second buffer the same way
				buff = DSSManager.Instance().GetBuffer2();
				bufSize = buff.length;
				copySize = Math.min(bufSize, maxBufferSize);
				copyRemoteBuff = new byte[copySize];
				offset = 0;
				while(offset < bufSize)
				{
					System.arraycopy(buff, offset, copyRemoteBuff, 0, copySize);
					dos.write(copyRemoteBuff, 0, copySize);
					offset = offset + copySize;
					copySize = Math.min(bufSize - offset, maxBufferSize);
				}
				
				dos.writeBytes(lineEnd);
				dos.writeBytes(twoHyphens + boundary + lineEnd);
				
				dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\""+lineEnd);
				dos.writeBytes(lineEnd);
				dos.writeBytes(DSSManager.Instance().GetSessionKey()+lineEnd);
				
				
				dos.writeBytes(twoHyphens+boundary+twoHyphens+lineEnd);
				
				dos.flush();
				dos.close();
				
				return st;
			}catch(SocketTimeoutException ste)
			{
				throw new SocketTimeoutException();
			}
			catch (MalformedURLException ex)
			{
				throw new MalformedURLException();
			}
			catch (IOException ioe)
			{
				throw new IOException(ioe.getMessage(), ioe);
			}
		}
		
		/**
		 * Set only by the timer's onFinish. The IOException catch reads it to tell a forced
		 * disconnect from other failures.
		 */
		private boolean timedOut = false;
		private CountDownTimer timeoutTimer = null;
		
		@Override
		protected void onPreExecute() {
			UjLog.LogInfo("SendHttpATask:onPreExecute set count down timer");
			
			timedOut = false;
			selfTask = this;
			
			// disconnects a still running request once the timeout has passed
			timeoutTimer = new CountDownTimer(NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, 1000) {				
				@Override
				public void onTick(long millisUntilFinished)
				{
					
				}
				
				@Override
				public void onFinish()
				{
					// Acts only while the task is still running and has a connection.
					// Disconnecting makes the blocked call in doInBackground fail with an
					// IOException.
					if (selfTask != null && 
						selfTask.getStatus() == ExecutorAsyncTask.Status.RUNNING &&
						connection != null)
					{
						timedOut = true;
						try
						{
							connection.disconnect();
						}
						catch (NetworkOnMainThreadException e)
						{
							UjLog.printStackTrace(e);
						}
						catch (Exception e)
						{
							UjLog.printStackTrace(e);
						}
					}
				}
			};
			timeoutTimer.start();
		};
		
		/**
		 * Joins the lines with no separators, so "a\nb" becomes "ab". For status 400 and above
		 * getInputStream throws, and the logged exception leaves an empty body. The connection is
		 * always disconnected.
		 */
		private String readResponseBody()
		{
			String readStr;
			StringBuilder readMsgBuilder = new StringBuilder("");
			BufferedReader reader = null;
			try
			{
				BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
				reader = new BufferedReader(new InputStreamReader(inputStream));
				while((readStr = reader.readLine()) != null)
				{
					readMsgBuilder.append(readStr);
				}
			} catch (IOException e)
			{
				System.out.println("LoadResponseData IOException : " + e.toString());
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						UjLog.printStackTrace(e);
					}
				}
				connection.disconnect();
			}
			
			return readMsgBuilder.toString();
		}
		
		@Override
		protected NetTaskHandlerBase doInBackground(NetTaskHandlerBase... params) {
			// Only the first parameter is used.
			NetTaskHandlerBase msg = params[0];
			UjLog.LogInfo("SendHttpATask:doInBackground start http connect");
			try{
				switch (msg.type){
				case 1001: // GET
					connection = openGetConnection(msg);
					break;
					
				case 1002: // POST form
					connection = openPostConnection(msg);
					break;
					
				case 1003: // upload file
					connection = openUploadFileConnection(msg);
					break;

				case 1004: // plain connection, result read by the request
					connection = openDownloadConnection(msg);
					break;

				case 1005: // upload one buffer
					connection = openUploadBuffer(msg);
					break;

				case 1006: // upload two buffers
					connection = openUploadBuffers(msg);
					break;
				}
				// An unknown type code leaves connection null and goes down the IOException path.
				if (connection == null)
				{
					throw new IOException("No connection, type = " + msg.type);
				}
				
				// check response code.
				UjLog.LogInfo("SendHttpATask:doInBackground waitting response");
				// Sleeps 200 ms before each status check. The loop ends on any status except a
				// redirect, which swaps the connection and polls again.
				boolean isStop = false;
				while(!isStop){
					Thread.sleep(200L);
					responseCode = connection.getResponseCode();
					responseMessage = connection.getResponseMessage();
					switch(responseCode){
					case HttpURLConnection.HTTP_OK:{
						// ok!!!
						if(responseMessage.compareTo("OK") == 0){
							// get result for response.
							msg.httpStatus = responseCode;
							switch(msg.type)
							{
							case 1004:
								msg.processDownload(connection);
								break;
							}	
							isStop = true;
						}
						else	// maybe another code is here, check it.
						{
							// responseCode is 200 here, so the check passes: a 200 with any reason
							// phrase ends the loop, but only "OK" calls processDownload.
							if(responseCode != -100){
								msg.httpStatus = responseCode;
								isStop = true;
							}
						}
					}break;
						
					case HttpURLConnection.HTTP_MOVED_PERM:
					case HttpURLConnection.HTTP_MOVED_TEMP:
					{							
						// Opens the Location header's URL and keeps polling. The loop sets no
						// limit on how many redirects are followed.
						String relocate = connection.getHeaderField("location");
						connection = openRedirectConnection(relocate);
						if (connection == null)
						{
							throw new IOException("Redirect failed: " + relocate);
						}
					}break; 
							
					default:{
						// any code other than "no response yet" ends the loop.
						if(responseCode != -100){
							msg.httpStatus = responseCode;
							isStop = true;
						}
					}
					}
				}

			}
			catch (SocketTimeoutException etio)
			{
				// Each failure branch clears the response and sets a flag on msg. It sends
				// NET_ERROR with "1", the status, the exception text, agentID and the command,
				// then NEED_RELOGIN.
				UjLog.LogInfo("SendHttpATask:doInBackground catch SocketTimeoutException");
				msg.response = "";
				msg.timedOut = true;
				msg.exceptionInfo = etio.toString();
				UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout"));
				UjLog.LogErr("!!!!! HTTP Connect SocketTimeoutException, Response = " + responseCode, etio);

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{"1", Integer.toString(responseCode), msg.exceptionInfo, "agentID=" + agentID, "cmdID=" + Integer.toString(msg.command)});

				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[]{"1"});
				return msg;
			}
			catch (MalformedURLException msue)
			{
				UjLog.LogInfo("SendHttpATask:doInBackground catch MalformedURLException");
				msg.response = "";
				msg.malformedUrl = true;
				msg.exceptionInfo = msue.toString();
				UjTools.SafeToast(UjTools.GetStringResource("NetworkRequestError"));
				UjLog.LogErr("!!!!! HTTP Connect MalformedURLException, Response = " + responseCode, msue);

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{"1", Integer.toString(responseCode), msg.exceptionInfo, "agentID=" + agentID, "cmdID=" + Integer.toString(msg.command)});

				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[]{"1"});
				return msg;
			}
			catch (FileNotFoundException fnfe)
			{
				// A missing upload file only sets flags: no toast, no messages.
				UjLog.LogErr("!!!!! Upload file not found", fnfe);
				msg.response = "";
				msg.ioException = true;
				msg.exceptionInfo = fnfe.toString();
				return msg;
			}
			catch (IOException ioe)
			{
				UjLog.LogInfo("SendHttpATask:doInBackground catch IOException");
				msg.response = "";
				msg.ioException = true;
				// connectFailed mirrors timedOut. After a forced disconnect the toast and the
				// error log are skipped, but both messages are still sent.
				msg.connectFailed = timedOut;
				msg.exceptionInfo = ioe.toString();
				if (timedOut == false)
				{
					UjTools.SafeToast(UjTools.GetStringResource("NetworkConnectionError"));
					UjLog.LogErr("!!!!! HTTP Connect IOException, Response = " + responseCode, ioe);
				}

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{"1", Integer.toString(responseCode), msg.exceptionInfo, "agentID=" + agentID, "cmdID=" + Integer.toString(msg.command)});

				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[]{"1"});
				return msg;
			}
			catch (InterruptedException ire)
			{
				UjLog.LogInfo("SendHttpATask:doInBackground catch InterruptedException");
				msg.response = "";
				msg.interrupted = true;
				msg.exceptionInfo = ire.toString();
				UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));
				UjLog.LogErr("!!!!! HTTP Connect InterruptedException, Response = " + responseCode, ire);

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{"1", Integer.toString(responseCode), msg.exceptionInfo, "agentID=" + agentID, "cmdID=" + Integer.toString(msg.command)});

				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[]{"1"});
				return msg;
			}
			catch (Exception re){
				UjLog.LogInfo("SendHttpATask:doInBackground catch Exception");
				msg.response = "";
				msg.exceptionInfo = re.toString();
				UjTools.SafeToast(UjTools.GetStringResource("UnknowNetworkException"));
				UjLog.LogErr("!!!!! HTTP Connect Exception, Response = " + responseCode, re);

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{"1", Integer.toString(responseCode), msg.exceptionInfo, "agentID=" + agentID, "cmdID=" + Integer.toString(msg.command)});

				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN,
						new String[]{"1"});
				return msg;
			}
			
			// Reached only when the poll loop ended normally, whatever the status.
			UjLog.LogInfo("SendHttpATask:doInBackground get response");
			msg.response = readResponseBody();
			
			return msg;
		}
		
		@Override
		protected void onPostExecute(final NetTaskHandlerBase msg){
			super.onPostExecute(msg);
			
			UjLog.LogInfo("SendHttpATask:onPostExecute finish task");
			
			// Starts a 10-tick (about 1 s) cooldown when nothing is queued and no cooldown is
			// running.
			if (queue.isEmpty() && errorCooldown <= 0)
			{
				errorCooldown = 10;
			}

			// The three outcomes are failure flags, a non-200 status and success. Each ends with
			// CancelRequest, which frees the id and calls the delete listener.
			if (msg.hasError()){
				msg.fail(baseUrl);
				CancelRequest(msg.responseCode);
			}
			else if (responseCode != HttpURLConnection.HTTP_OK){
				msg.badResponse(baseUrl, responseCode);

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{"2", Integer.toString(responseCode), "agentID=" + agentID, "cmdID=" + Integer.toString(msg.command)});

				CancelRequest(msg.responseCode);
			}
			else{
				msg.finish();
				CancelRequest(msg.responseCode);
			}
			// request and finished are set after the outcome is handled, so moveCompleted never
			// drops a task whose callbacks are still running.
			timeoutTimer.cancel();
			request = msg;
			finished = true;
		}

		public NetTaskHandlerBase getRequest()
		{
			return request;
		}
		public boolean isFinished()
		{
			return finished;
		}
	}
	
	/**
	 * CancelRequest calls this listener with no null check, so it must be set before any request
	 * completes.
	 */
	public static RequestDeleteListener doAfterSafeDeleteProcesser = null;
	public interface RequestDeleteListener
	{
		public void onRequestDeleted(int requestCode);
	}
	private String baseUrl = "";
	/**
	 * Requests waiting to be sent, oldest first.
	 */
	private List<NetTaskHandlerBase> queue;
	/**
	 * Tasks started by dispatchNext; it starts one only when this list is empty.
	 */
	private List<HttpSendTask> executingTasks;
	/**
	 * Completed requests by id, removed again by CancelRequest.
	 */
	private Map<Integer, NetTaskHandlerBase> doneRequests;
	/**
	 * Per-id state: Idle when queued, Doing when dispatched, Done when moveCompleted records it.
	 */
	private Map<Integer, NetworkDefineBase.NetState> idleRequests;
	/**
	 * Ticks left before the next dispatch and cleanup pass.
	 */
	private int looptime = 10;
	
	/**
	 * Runs on the Timer thread every 100 ms.
	 */
	private class TickTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Cooldown example: 20 reaches 0 after 20 ticks (2 s) and becomes -1 on the next tick.
			if (errorCooldown > 0)
			{
				errorCooldown--;
			}
			else if (errorCooldown == 0)
			{
				errorCooldown = -1;
			}	
			if(looptime <= 0)
			{
				synchronized (lock) 
				{
					if (queue.size() > 0)
					{
						dispatchNext();				//process the SendHttp
					}
					if(executingTasks.size() > 0)	//process the Return from Http
					{
						moveCompleted();
					}
				}
				// looptime 1 gives a pass every second tick (about 200 ms) while work is pending.
				// looptime 10 gives one every eleventh tick (about 1.1 s) when idle.
				if(queue.size() > 0 || executingTasks.size() > 0)
				{
					looptime = 1;
				}
				else
				{
					looptime = 10;
				}
			}
			else
			{
				looptime--;
			}
		}
	}
	
	/**
	 * The tick timer starts at once, so subclasses must be ready to build requests once
	 * constructed.
	 */
	public HttpRequestProcessor(String url)
	{		
		baseUrl = url;
		queue = new ArrayList<NetTaskHandlerBase>();
		executingTasks = new ArrayList<HttpSendTask>();
		doneRequests = Collections.synchronizedMap(new HashMap<Integer, NetTaskHandlerBase>());
		
		idleRequests =  new HashMap<Integer, NetworkDefineBase.NetState>();
		queue.clear();
		executingTasks.clear();
		doneRequests.clear();
		idleRequests.clear(); 
		looptime = 10;
		ConfigTickTimer();
	}
	
	private void ConfigTickTimer()
	{
		(new Timer(true)).schedule(new TickTask(), 33, 100);
	}
	
	private void setIdle(int code)
	{
		
		idleRequests.put(code, NetworkDefineBase.NetState.Idle);		
	}
	
	/**
	 * Forgets both the state and the stored result for code, hands the id back to IdAllocator for
	 * reuse, then notifies the listener.
	 */
	public void CancelRequest(int code) //Remove request
	{
		synchronized (lock)
		{	
			idleRequests.remove(code);
			doneRequests.remove(code);
			IdAllocator.getInstance().release(code);
			doAfterSafeDeleteProcesser.onRequestDeleted(code);
		}
	}
	
	/**
	 * Removes finished tasks in place: index moves on only past unfinished ones. Example [A done,
	 * B running, C done]: A is removed, B stays at 0, C is removed, leaving [B].
	 */
	private void moveCompleted()
	{
		int count = executingTasks.size();
		for (int i = 0, index = 0; i < count; ++i)
		{
			HttpSendTask execTask = executingTasks.get(index);
			if (execTask.isFinished())
			{
				NetTaskHandlerBase taskRequest = execTask.getRequest();
				// Stored as done only if the id is still marked Doing.
				if (idleRequests.get(taskRequest.responseCode) == NetworkDefineBase.NetState.Doing)
				{
					doneRequests.put(taskRequest.responseCode, taskRequest);
					setDone(taskRequest.responseCode);
				}
				executingTasks.remove(index);
			}
			else
			{
				index++;
			}			
		}
	}
	
	/**
	 * Ids in activeIds may be sent without a login. Other ids depend on LoginMgr's login state.
	 */
	public boolean canSendRequest(int id)
	{
		if(activeIds.contains(id))
			return true;
		else
		{
			return LoginMgr.Instance().CheckLoginState() ;
		}
	}
	
	/**
	 * Guards queue, executingTasks and state updates across callers, the timer thread and
	 * CancelRequest.
	 */
	private final Object lock = new Object();
	
	private void setDone(int code)
	{
		idleRequests.put(code, NetworkDefineBase.NetState.Done);
	}
		
	
	/**
	 * With no internet it sets a 20-tick cooldown and dismisses the progress unless progressIdle
	 * is set. It then toasts, sends NET_ERROR and returns -1, with no id allocated. Otherwise it
	 * returns the new id, which the request also holds as responseCode.
	 */
	public int enqueue(final int cmd, final String[] args)
	{
		synchronized (lock) {
			NetTaskHandlerBase rest = buildRequest(cmd);
		
			if(NetworkState.getInstance().hasInternetCapability() == false)
			{
				errorCooldown = 20;	//waiting 2s for can send msg again.
				if(rest.progressIdle == false)
				{
					WaitProgressManager.Instance().Dismiss(0);
				}
				UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));

				MarsMain.Instance().SendMessage(
						"1",
						MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
						new String[]{"2", "-1", "agentID=" + agentID, "cmdID=" + Integer.toString(cmd)});
				return -1;
			}
			
			rest.command = cmd;
			rest.args = args;
			rest.responseCode = IdAllocator.getInstance().nextId();
			queue.add(rest);
			setIdle(rest.responseCode);
			return rest.responseCode;
		}
		
	}
	
	/**
	 * Builds the request through createRequest. The offline notice is given only when no cooldown
	 * is running, so repeated calls within about 2 s return -1 silently.
	 */
	public int enqueue(final int cmd, final int fakeID, final String[] args)
	{
		synchronized (lock) {
			NetTaskHandlerBase rest = createRequest(cmd, fakeID);
			if(NetworkState.getInstance().hasInternetCapability() == false)
			{
				if(errorCooldown <= 0)
				{
					errorCooldown = 20;	//waiting 2s for can send msg again.
					if(rest.progressIdle == false)
					{
						WaitProgressManager.Instance().Dismiss(0);
					}
					UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
	
					MarsMain.Instance().SendMessage(
							"1",
							MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR,
							new String[]{"2", "-1", "agentID=" + agentID, "cmdID=" + Integer.toString(cmd)});
				}
				
				return -1;
			}
		
			rest.command = cmd;
			rest.args = args;
			rest.responseCode = IdAllocator.getInstance().nextId();
			queue.add(rest);
			setIdle(rest.responseCode);
			return rest.responseCode;
		}
	}
	
	
	
	/**
	 * At most one task runs at a time. The request leaves the queue and is marked Doing before its
	 * task starts. The task joins executingTasks at once and stays unfinished until onPostExecute.
	 * If posting throws, the request is not put back.
	 */
	private void dispatchNext()
	{
		if(executingTasks.size() >= 1 )
		{
			return;
		}
		final NetTaskHandlerBase request = queue.get(0);
		queue.remove(0);
		setDoing(request.responseCode);
		try 
		{	
			final HttpSendTask task = new HttpSendTask();
			(MarsMain.Instance().GetActivity()).runOnUiThread(new Runnable() 
			{
				@Override
				public void run()
				{
					task.execute(request);
				}
			});
			executingTasks.add(task);
		} 
		catch (Exception e)
		{
			UjLog.printStackTrace(e);
		}	
	}
	
	
	/**
	 * -1 means no cooldown. A positive value counts 100 ms ticks, and 0 turns into -1 on the next
	 * tick.
	 */
	private int errorCooldown = -1;
	
	private void setDoing(int code)
	{
		idleRequests.put(code, NetworkDefineBase.NetState.Doing);		
	}

	/**
	 * Subclasses supply the request objects for a command, with or without an extra code.
	 */
	abstract public NetTaskHandlerBase createRequest(int cmd, int err);	
	abstract public NetTaskHandlerBase buildRequest(int cmd);
	
	/**
	 * Added to every NET_ERROR message.
	 */
	public String agentID = "";
	/**
	 * Command ids that canSendRequest lets through without a login check.
	 */
	protected Set<Integer> activeIds = new HashSet<Integer>();
	
}
