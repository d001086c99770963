package Welvevio.ExpenseReportWizard.ExpenseRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Background thread that sends queued POST bodies one at a time, in order, to a fixed URL.
 */
public class HttpPoster implements Runnable
{
	private String url = null;
	public volatile boolean stopped = false;
	
	//Queued request bodies, headers and listeners.
	private Vector bodies = new Vector();
	/**
	 * The three vectors are parallel; each post adds to all three, so equal indexes belong
	 * together.
	 */
	private Vector headers = new Vector();
	private Vector listeners = new Vector();
	
	/**
	 * Constructor; starts the poster thread.
	 * 
	 */
	public HttpPoster(String url)
	{
		this.url = url;
		// The thread starts in the constructor, so calling start again would run a second worker
		// on the same queue.
		start();
	}

	/**
	 * start the poster thread
	 */
	public void start()
	{
		Thread th = new Thread(this);
		th.start();

	}

	/**
	 * Adds content to the post queue
	 * 
	 * @param content
	 * @param headerParams
	 * @param listener
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	public final synchronized void post(byte[] content, Hashtable headerParams, HttpPosterListener listener) throws IOException, UnsupportedEncodingException
	{
		headers.addElement(headerParams);
		bodies.addElement(content);
		listeners.addElement(listener);
			
		// Wakes the worker waiting in run for a new request.
		notifyAll();
	}

	/**
	 * runs the thread. will send all bodys in the queue until it is stopped. 
	 * waits if there is nothing in the queue. 
	 */
	public void run()
	{
		while (!stopped)
		{
			Hashtable curHeaders = null;
			byte[] curBody = null;
			HttpPosterListener curListener = null;
			
			synchronized(this)
			{
				// Loops on the condition so spurious or stop wake-ups do not read an empty queue.
				while(bodies.size() == 0)
				{
					try 
					{
						wait();
					} catch (InterruptedException e) {}

					if(stopped)
						return;
				}

				// Takes the oldest request and removes it while still holding the lock.
				curHeaders = (Hashtable)headers.elementAt(0);
				curBody = (byte[])bodies.elementAt(0);
				curListener = (HttpPosterListener)listeners.elementAt(0);
				
				headers.removeElementAt(0);
				bodies.removeElementAt(0);
				listeners.removeElementAt(0);
			}

			// Sent outside the lock so post can keep queueing during a slow request.
			sendRequest(curHeaders, curBody, curListener);
		}

	}

	/**
	 * Sends an HTTP request
	 * 
	 * @param body
	 */
	private void sendRequest(Hashtable headers, byte[] body, HttpPosterListener curListener)
	{
		HttpConnection hpConn = null;	
		InputStream is = null;
		OutputStream os = null;
		
		boolean error = false;
		String errorMessage = null;
		
		//A byte output stream for collecting the response.
		ByteArrayOutputStream inputBytes = new ByteArrayOutputStream();
	
        try
        {
        	hpConn = (HttpConnection)Connector.open(url, Connector.READ_WRITE, true);
        	
        	//Send the request as a POST.
        	hpConn.setRequestMethod(HttpConnection.POST);
        	
        	//Set the request headers.
        	Enumeration keys = headers.keys();
        	while(keys.hasMoreElements())
        	{
        		String hdr = (String)keys.nextElement();
        		String val = (String)headers.get(hdr);
        		hpConn.setRequestProperty(hdr, val);
        	}
        	
        	//Get the OutputStream
        	os = hpConn.openOutputStream();
        	os.write(body);
        	
    		is = hpConn.openInputStream();

        	//Make sure we see headers, content, and response
    		
    		int responseCode = hpConn.getResponseCode();
       		// HTTP 500 is treated as a readable reply, so its body reaches the listener as a
       		// normal response.
       		if((responseCode != HttpConnection.HTTP_OK) && (responseCode != HttpConnection.HTTP_INTERNAL_ERROR))
    		{
    			//This is for anything but proper responses (including http 500)
    			error = true;
    			ExpenseReportWizard.app.reportError("HttpConnection: " + responseCode + " " + hpConn.getResponseMessage());
    			errorMessage = "HTTPConnection:" + responseCode;
    		}
    		else
    		{
    			// getLength returns -1 when the server gives no length; then the stream is read to
    			// its end.
    			int length = (int)hpConn.getLength();
    			int actualLength = 0;
    			int bytesRead = 0;

    			byte bytesres[] = new byte[1024];

    			//Read until the reported length is reached, or to the end of the stream if no length was given.
    			while (length < 0 || actualLength < length) 
            	{
    				// Example: with length 3000 and 2500 already read, only 500 bytes are
    				// requested.
    				int toRead = (length < 0) ? bytesres.length : Math.min(bytesres.length, length - actualLength);
    				bytesRead = is.read(bytesres, 0, toRead);
                    if (bytesRead > 0) 
                    {
                    	actualLength += bytesRead;
                    	
        				//Write in the bytes.
    				    inputBytes.write(bytesres, 0, bytesRead);
                    }
                    else if (bytesRead < 0)
                    {
                    	//The stream ended early.
                    	break;
                    }
            	}
    			
    			//Check that everything was read.
    			if(length >= 0 && actualLength != length)
    			{
    				// A short read is reported but the partial body is still delivered as a
    				// success.
    				ExpenseReportWizard.app.reportError("Read size mistmatch:\nExpected: " + length + "\nActual: " + actualLength);
    			}
        	}
        }
        catch (IOException e)
        {
        	error = true;
        	errorMessage = "httpPoster::IOException: ";
			
			if(e.getMessage() != null)
			{
				errorMessage += e.getMessage();
			}
        }
		catch (SecurityException e)
		{
			error = true;
			errorMessage = "httpPoster::Security Exception: ";
			
			if(e.getMessage() != null)
			{
				errorMessage += e.getMessage();
			}
		}
        catch (Exception e)
        {
    		error = true;
    		errorMessage = "httpPoster::General Exception: ";
			
			if(e.getMessage() != null)
			{
				errorMessage += e.getMessage();
			}
        }
        finally
        {
        	//Close everything out
        	if (is != null)
			{
        		try {is.close();}
        		catch(IOException ioe) {ExpenseReportWizard.app.reportError("httpPoster::" + ioe.toString());}
			}
        	if (os != null)
			{
        		try {os.close();}
        		catch(IOException ioe) {ExpenseReportWizard.app.reportError("httpPoster::" + ioe.toString());}
			}
			if (hpConn != null)
			{
				try {hpConn.close();}
				catch(IOException ioe) {ExpenseReportWizard.app.reportError("httpPoster::" + ioe.toString());}
			}
        }
        
        if(error)
        {
        	// The listener is always called exactly once per request, outside the try, after
        	// streams are closed.
        	curListener.handleHttpPosterError(errorMessage);
        }
        else
        {
        	curListener.receiveHttpResponse(inputBytes.toByteArray());
        }
	}


	public final void stop()
	{
		// Set before notifying so the worker sees it when it wakes; a request already in progress
		// still completes.
		stopped = true;

		synchronized (this)
		{
			notifyAll();
		}
	}



}
