/*
 * Exchanges JSON packets with the app's server API over HTTP and saves some replies to private
 * storage. Com and ComSecure add DataVersion and Device to the packet's Param object, POST the
 * packet as the form field jsonData and parse the reply as JSON; on failure they return a fallback
 * object with IsSuccess false and the exception text in Message. downloadFormRequest and
 * submitFormRequest post to other endpoints and write the reply as a PDF under the current
 * account's folder, returning that path even when the request failed. multipartRequest uploads one
 * file with HttpURLConnection and returns the reply body or ERROR.
 */
package com.obnotia.PRACTICE_NAME.data;

import android.content.Context;
import android.util.Log;

import com.obnotia.PRACTICE_NAME.ObnoTiaApplication;
import com.obnotia.PRACTICE_NAME.R;
import com.obnotia.PRACTICE_NAME.Util;
import com.obnotia.PRACTICE_NAME.configurations.API;
import com.obnotia.PRACTICE_NAME.items.AccountItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

/**
 * This is the generalized class able to communicate with the API for this program
 */
public class JSONClient {
	/**
	 * The debug tag for the class
	 */
	public static final String tag = JSONClient.class.getSimpleName();

	/**
	 * Boolean to set security mode
	 */
	boolean isSecure;

	/**
	 * Static, so it is shared by all instances: each constructor overwrites it from the
	 * data_version string resource, and both Com methods copy it into every packet's Param.
	 */
	private static String dataVersion = "";
	/**
	 * Used to build API endpoints; the two form methods take the application context from
	 * ObnoTiaApplication for storage and the account lookup instead.
	 */
	private Context context;

	/**
	 * Create new JSONClient
	 * @param context
	 */
	public JSONClient(Context context) {
		this.context = context;
		dataVersion = context.getString(R.string.data_version);
	}
	
	/**
	 * Get base packet for client to send
	 * @param className Name of the class on the API server
	 * @param methodName Method to call on the API server
	 * @return JSONobject packet to send to server
	 */
	public static JSONObject getPacket(String className, String methodName) {
		// Every packet starts with CallID 0 and UserID "0"; callers add a Param object, which Com
		// and ComSecure read before sending.
		JSONObject ret = new JSONObject();
		try {
			ret.put("ClassName", className);
			ret.put("MethodName",methodName);
			ret.put("CallID",0);
			ret.put("UserID", "0");
		} catch (Exception ex) {
			Log.e(tag, ex.toString());
		}
		return ret;
	}
	
	/**
	 * Submit a POST through SSL communication
	 * @param p packet to deliver over HTTPS
	 * @return JSONObject response 
	 */
	public JSONObject ComSecure(JSONObject p) {
		// If the POST or the JSON parse throws, the caller receives this prefilled object with
		// IsSuccess set to false.
		JSONObject response = new JSONObject();
		try{
			// If the packet has no Param object, getJSONObject throws, the rest of this block is
			// skipped and the fallback response stays empty, while the POST below is still
			// attempted.
			JSONObject tp = p.getJSONObject("Param");
			tp.put("DataVersion", dataVersion);
			tp.put("Device","android");
			response.put("IsSuccess", true);
			response.put("CallID", 0);
			response.put("UserID", "0");
			response.put("Message", "");
		} catch (Exception ex) {
			Log.e(tag, ex.getMessage());
		}
		Log.d(tag, "p: " + p.toString() );
		try {
			// Registers plain and TLS socket factories on ports 80 and 443, so the client can
			// serve either scheme of the endpoint URL.
			SchemeRegistry schemeRegistry = new SchemeRegistry();
		    schemeRegistry.register(
		            new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    schemeRegistry.register(
		            new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	
		    HttpParams params = new BasicHttpParams();
		    // Allows 5 s to connect and 10 s of silence between reads; the pool is capped at 30
		    // connections in total and 30 per route.
		    HttpConnectionParams.setConnectionTimeout(params, 5000);
	
		    HttpConnectionParams.setSoTimeout(params, 10000);
		    params.setParameter("http.conn-manager.max-total", 30);
		    ConnPerRouteBean connPerRoute = new ConnPerRouteBean(30);
		    params.setParameter("http.conn-manager.max-per-route", connPerRoute);
	
		    // Turning off Expect: 100-continue makes the client send the body with the request
		    // instead of waiting for an interim reply.
		    params.setParameter("http.protocol.expect-continue", false);
		    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		    
			  HttpClient httpclient = new DefaultHttpClient(params);
			  try {
			  // The target is endpoint 3 from the secure API configuration.
			  String endPoint = new API(context).makeSecure().endpoint(3);
			 
			  Log.d(tag, "sending: " + p.toString());
			  HttpPost httppost = new HttpPost(endPoint);
			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			  nameValuePairs.add(new BasicNameValuePair("jsonData", p.toString()));
			  // The JSON text is sent URL-encoded as a single jsonData form field, encoded as
			  // ISO-8859-1.
			  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "ISO-8859-1"));
			   HttpResponse res = httpclient.execute(httppost);
				InputStream inputStream = res.getEntity().getContent();
				// A reply that is not valid JSON throws here and is reported through markFailed on
				// the prefilled response, so the caller always gets an object back.
				String s = toString(inputStream);
				response = new JSONObject(s);
			  } finally {
				  // Each call builds its own client, and shutting its connection manager down in
				  // finally releases the connections whether the request succeeded or threw.
				  httpclient.getConnectionManager().shutdown();
			  }
				
		}catch (Exception ex) {
			Log.e(tag, "error2: " + ex.getMessage());
			markFailed(response, ex);
		}
		return response;
		 
	}
	
	/**
	 * Submit a POST through unsecure communication
	 * @param p packet to deliver over HTTP
	 * @return JSONObject response 
	 */
	public JSONObject Com(JSONObject p) {
		JSONObject response = new JSONObject();
		try{
			JSONObject tp = p.getJSONObject("Param");
			tp.put("DataVersion", dataVersion);
			tp.put("Device","android");
			response.put("IsSuccess", true);
			response.put("CallID", 0);
			response.put("UserID", "0");
			response.put("Message", "");
		} catch (Exception ex) {
			Log.e(tag, ex.getMessage());
		}
		Log.d(tag, "p: " + p.toString() );
		try {
			// Unlike ComSecure, this builds a client with default parameters and posts to endpoint
			// 1 of the non-secure API configuration.
			HttpClient httpclient = new DefaultHttpClient();
			Log.d(tag, "sending: " + p.toString());
			HttpPost httppost = new HttpPost(new API(context).endpoint(1));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("jsonData", p.toString()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "ISO-8859-1"));
			HttpResponse res = httpclient.execute(httppost);
			InputStream inputStream = res.getEntity().getContent();
			String s = toString(inputStream);
			response = new JSONObject(s);
			
		}catch (Exception ex) {
			Log.e(tag, "error1: " + ex.getMessage());
			Log.e(tag, "error1: " + ex.toString());
			ex.printStackTrace();
			markFailed(response, ex);
		}
		return response;
		 
	}
	
	/**
	 * Convert an inputstream into a String
	 * @param inputStream StreamObject from server
	 * @return String contents from input stream
	 * @throws Exception
	 */
	public static String toString(InputStream inputStream) throws Exception{
	    // Lines are decoded as UTF-8 and each gets a trailing newline, so "a\r\nb" comes back as
	    // "a\nb\n". A null stream gives "", and a read error is logged and returns whatever was
	    // read so far.
	    StringBuilder outputBuilder = new StringBuilder();

	    if (inputStream != null){
	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
	            String line;
	            while((line = reader.readLine()) != null){
	                    outputBuilder.append(line).append('\n');
	            }
	        } catch (Exception e){
	            Log.e(tag,"Error reading translation stream.", e);
	        }
	    }
	    return outputBuilder.toString();
	}

	 public void setIsSecure(boolean isSecure) {
		 this.isSecure = isSecure;
	 }
	 
	
	 /**
	  * Returned by multipartRequest whenever the upload throws.
	  */
	 public static final String ERROR  = "ERROR";
	
	 public String responseToString(InputStream is) {
			
			String result =null;
			try{
				// Decodes the stream as ISO-8859-1 with an 8-character buffer and closes it after
				// reading; any error yields "" instead of null.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
				StringBuilder sb = new StringBuilder();
				String line =null;
				while ((line = reader.readLine() ) != null) {
					sb.append(line+"\n");
				}
				is.close();
				result = sb.toString();
				Log.d(tag, "results: " + result);
			}catch(Exception ex) {
				Log.e(tag, "Error converting result "+ex.toString());
			}
			return result!= null?result:"";
		}
	 
	 public String downloadFormRequest(JSONObject p, String uri) {
			Log.d(tag,"Download Form Request starting");
			String endPoint =  new API(ObnoTiaApplication.getAppContext()).makeSecure().endpoint(5);
			
			BufferedInputStream in  = null;
			try{
					HttpClient httpclient = new DefaultHttpClient();
					// Posts to endpoint 5 of the secure API configuration with an explicit
					// form-urlencoded Content-Type; the jsonData body is encoded as ASCII.
					HttpPost httppost = new HttpPost(new API(context).makeSecure().endpoint(5));
					httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
					Log.d(tag, "Endpoint: " + new API(context).makeSecure().endpoint(5));
				
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("jsonData", p.toString()));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "ASCII"));
					Header[] heads = httppost.getAllHeaders();
					printHeaders(heads);
					
					HttpResponse res = httpclient.execute(httppost);
					String result = "";
					
					in = new BufferedInputStream(res.getEntity().getContent());
					
					Log.d(tag, "RESULT: " +result.length());
					
					heads = res.getAllHeaders();
					printHeaders(heads);
			}catch (Exception ex) {
				Log.e(tag, "error1: " + ex.getMessage());
				ex.printStackTrace();
			}
			
			 // Reached whether or not the request succeeded: if it threw before the body stream
			 // was opened, in stays null, so any old file is still deleted but nothing new is
			 // written.
			 File dir = ObnoTiaApplication.getAppContext().getDir("formdata", Context.MODE_PRIVATE);
		     String formDataLoc = dir.getAbsolutePath();
		     AccountDB accountDB = new AccountDB(ObnoTiaApplication.getAppContext());
		     accountDB.open();
		     AccountItem accountItem  = accountDB.getAccount();
		     accountDB.close();
		     // The path is the formdata directory from getDir, then
		     // formdata/user_<accountID>/<uri>.pdf; for example account 7 and uri intake give
		     // .../formdata/user_7/intake.pdf.
		     String pdfFile = formDataLoc+"/formdata/user_"+accountItem.accountID+"/"+uri+".pdf";
		     Log.i(tag, "pdf file loc:  " + pdfFile);
			 File f = new File(pdfFile);
			 try{
				 // Any earlier file at the path is deleted first so the new download fully
				 // replaces it.
				 if(f.exists()){
					 if(f.delete()){
						 Log.d(tag,"File: "+ pdfFile +" successfully deleted.");
					 }else {
						 Log.d(tag, "File: " +pdfFile+" failed to delete.");
					 }
				 }else if(!f.exists()){
					 Log.d(tag, "File; did not exist");
				 }
				 if (in != null) {
					 Log.d(tag, "writing to file");
					 try {
						 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(pdfFile)));
						 try {
							 int temp;
							 // Copies the response one byte at a time; the buffered streams on
							 // both sides keep this from costing an I/O call per byte.
							 while ((temp = in.read()) != -1) {
								 out.write(temp);
							 }
						 } finally {
							 // The nested finally blocks close the output file and then the
							 // response stream, even when a read or write fails.
							 out.close();
						 }
					 } finally {
						 in.close();
					 }
				}
			 } catch(IOException ex) {
				 ex.printStackTrace();
			 }
	 
	     return pdfFile;
		}

	 
	 public String submitFormRequest(JSONObject p, String uri) {
			Log.d(tag,"Download Form Request starting");
			String endPoint = new API(ObnoTiaApplication.getAppContext()).makeSecure().endpoint(6);
			
			String result = "";
			try{
				HttpClient httpclient = new DefaultHttpClient();
				// Posts to endpoint 6 of the secure API configuration; the whole reply is read as
				// text through toString and then saved as the PDF.
				HttpPost httppost = new HttpPost(new API(context).makeSecure().endpoint(6));
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
				Log.d(tag, "Endpoint: " + new API(context).makeSecure().endpoint(6));
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("jsonData", p.toString()));
				
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "ASCII"));
				Header[] heads = httppost.getAllHeaders();
				printHeaders(heads);
				
				HttpResponse res = httpclient.execute(httppost);
				
					result = toString(res.getEntity().getContent());
					
					Log.d(tag, "RESULT: " +result.length());
					
					heads = res.getAllHeaders();
					printHeaders(heads);
			}catch (Exception ex) {
				Log.e(tag, "error1: " + ex.getMessage());
				ex.printStackTrace();
			}
			
			
			 File dir = ObnoTiaApplication.getAppContext().getDir("formdata", Context.MODE_PRIVATE);
		     String formDataLoc = dir.getAbsolutePath();
		     AccountDB accountDB = new AccountDB(ObnoTiaApplication.getAppContext());
		     accountDB.open();
		     AccountItem accountItem  = accountDB.getAccount();
		     accountDB.close();
		     String pdfFile = formDataLoc+"/formdata/user_"+accountItem.accountID+"/"+uri+".pdf";
			 File f = new File(pdfFile);
			 try{
				 if(f.exists()){
					 if(f.delete()){
						 Log.d(tag,"File: "+ pdfFile +" successfully deleted.");
					 }else {
						 Log.d(tag, "File: " +pdfFile+" failed to delete.");
					 }
				 }else if(!f.exists()){
					 // Creates any missing parent folders and the empty file before writing; when
					 // the file already existed it was just deleted, and its folder still exists.
					 f.getParentFile().mkdirs();
					 f.createNewFile();
				 }
				 FileOutputStream fos = new FileOutputStream(pdfFile);
				 try {
					 // getBytes uses the platform default charset on text whose line endings
					 // toString already turned into \n, so the saved bytes are the decoded text,
					 // not the raw response body.
					 fos.write(result.getBytes());
				 } finally {
					 fos.close();
				 }
					 
			 } catch(IOException ex) {
				 ex.printStackTrace();
			 }
	 
	     return pdfFile;
		}
		
	
	 public String multipartRequest(String urlTo, String fileName, String filePath, String filefield, String fileMimeType) {
		      // A random 20-character boundary separates the single file part from the rest of the
		      // body.
		      String boundary = Util.randString(20);
		      String[] filelist = filePath.split("/");
			  int len = filelist.length;
			  FileInputStream fileInputStream = null;
			  HttpURLConnection connection = null;
			  DataOutputStream outputStream = null;
			  try
			  {
			    File file = new File(filePath);
			    fileInputStream = new FileInputStream(file);

			    URL url = new URL(urlTo);
			    connection = (HttpURLConnection) url.openConnection();

			    // Allow Inputs & Outputs
			    connection.setDoInput(true);
			    connection.setDoOutput(true);
			    connection.setUseCaches(false);

			    // Enable POST method
			    connection.setRequestMethod("POST");

			    connection.setRequestProperty("Connection", "Keep-Alive");

			    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			    outputStream = new DataOutputStream(connection.getOutputStream());
			    // Writes the part header: the opening boundary, the disposition with field and
			    // file name, the MIME type and binary transfer encoding, then a blank line before
			    // the file bytes.
			    outputStream.writeBytes("--" + boundary + "\r\n");
			    Log.e(tag, "QQQQ:  " + filelist[len-1]);
			    outputStream.writeBytes("Content-Disposition: form-data; name=\"" + filefield + "\"; filename=\"" + fileName + "\"\r\n");
			    outputStream.writeBytes("Content-Type: " + fileMimeType + "\r\n");

			    outputStream.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");

			    outputStream.writeBytes("\r\n");

			    // The file is read in chunks of at most 1 MiB sized by available(); for example a
			    // 2.5 MiB file goes out as 1, 1 and 0.5 MiB. The loop ends when read returns 0 or
			    // -1.
			    int bytesAvailible = fileInputStream.available();

			    int maxBufferSize = 1024 * 1024;
			    int bufferSize = Math.min(bytesAvailible, maxBufferSize);

			    byte[] buffer = new byte[bufferSize];

			    // read file and write it into form...
			    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

			    while (bytesRead > 0)
			    {
			      outputStream.write(buffer, 0, bytesRead);
			      bytesAvailible = fileInputStream.available();
			      bufferSize = Math.min(bytesAvailible, maxBufferSize);
			      bytesRead = fileInputStream.read(buffer, 0, bufferSize);            
			    }

			    // A CRLF and then the boundary with a trailing -- close the multipart body.
			    outputStream.writeBytes("\r\n");
			    outputStream.writeBytes("--" + boundary + "--" + "\r\n");

			    // getResponseCode sends the request; a code other than 200 is only logged, and
			    // reading the body afterwards may throw, in which case the method returns ERROR.
			    if (200 != connection.getResponseCode())
			    {
			      Log.e(tag,"Failed to upload code:" + connection.getResponseCode() + " " + connection.getResponseMessage());
			    }
			    String responseFromServer = "";
			    InputStream is = connection.getInputStream();
			    responseFromServer = toString(is);
			    fileInputStream.close();
			    is.close();
			    outputStream.flush();
			    outputStream.close();
			    Log.d(tag,responseFromServer);
			    return responseFromServer;
			  }
			  catch (Exception ex)
			  {
				  ex.printStackTrace();
			  }
			  finally
			  {
				  // closeQuietly runs on every path, so the file and request streams are released
				  // even when the upload throws, and the connection is disconnected.
				  closeQuietly(fileInputStream);
				  closeQuietly(outputStream);
				  if (connection != null) {
					  connection.disconnect();
				  }
			  }
		 return ERROR;
	 }
	
	 /**
	  * Sets IsSuccess to false and Message to the exception text; String.valueOf turns a null
	  * message into the text "null" rather than a JSON null.
	  */
	 private static void markFailed(JSONObject response, Exception ex) {
		 try {
			 response.put("IsSuccess", false);
			 response.put("Message", String.valueOf(ex.getMessage()));
		 } catch (Exception e) {
			 Log.e(tag, e.toString());
		 }
	 }

	 /**
	  * Closes the stream if present and logs any IOException instead of rethrowing, so cleanup in
	  * a finally block cannot replace the method's return value.
	  */
	 private static void closeQuietly(Closeable c) {
		 if (c == null) return;
		 try {
			 c.close();
		 } catch (IOException e) {
			 Log.e(tag, e.toString());
		 }
	 }

	 /**
	  * Logs the header count and then each header; both form methods call it for the outgoing
	  * request and for the response.
	  */
	 private void printHeaders(Header[] heads) {
		 Log.d(tag, "headers length: " +heads.length);
		 for(int i=0; i<heads.length; i++) {
				Log.d(tag,"headers: " + heads[i].toString());	
		 }
	 }
	 
}
