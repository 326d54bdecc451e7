/*
 * checkNetwork reports whether Wi-Fi or mobile data is connected or connecting. ConnectAsycTask
 * posts an empty body to a URL on a background thread and reads the reply line by line.
 */
package com.js.autochangers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

	public static boolean checkNetwork(Context context)
	{
		try
		{
			// A null context or ConnectivityManager falls through to false. So does a
			// NullPointerException, for example when getNetworkInfo returns null for a network
			// type the device lacks.
			if(context != null)
			{
				ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if(connect != null)
				{
			
					NetworkInfo.State wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi 상태 얻기
					if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) // 일단 와이파이 접속 확인
						return true;
			
					NetworkInfo.State mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // MOBILE 상태 얻기
					if (mobile == NetworkInfo.State.CONNECTED|| mobile == NetworkInfo.State.CONNECTING) // 모바일망 상태 확인
						return true;
				}
			}
		}catch(NullPointerException e)
		{
			return false;
		}
		
		return false;
	}
	
	public static class ConnectAsycTask extends AsyncTask<String, String, String>
	{
		
	
		private StringBuffer sBuffer = new StringBuffer();
		private BufferedReader br;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}


		@Override
		protected String doInBackground(String... params) {
		
			URL url = null;
			HttpURLConnection conn = null;
			OutputStream os = null;
			try
			{
				StringBuffer sb = new StringBuffer();

				// The StringBuffer is empty, so zero bytes are written; setDoOutput and opening
				// the output stream still come before the response is read.
				byte[] postData = sb.toString().getBytes("UTF-8");
				
				url = new URL(params[0]);
				Log.d("LOG4", "url : " + url);
			
				conn = (HttpURLConnection)url.openConnection();
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(5000);
				os = conn.getOutputStream();
				os.write(postData);
				os.flush();
				
				// The reply is decoded as EUC-KR, and each line is appended to sBuffer with a
				// newline.
				br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "euc-kr"));
				
				String line = null;
						
				while((line = br.readLine()) != null)	//읽은 라인 동적버퍼에 저장 
				{
					sBuffer.append(line + "\n");
				}
					
				conn.disconnect();
				sBuffer = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The reader and stream are closed here so they are released even when the request
				// throws; errors from closing are ignored.
				try
				{
					if(br != null)
					{
						br.close();
						br = null;
					}
					if(os != null)
					{
						os.close();
					}
				}catch(Exception ignored)
				{
				}
			}
			
			// Every path returns the empty string; a failure is only printed.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}
	
	
}
