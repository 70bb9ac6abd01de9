/*
 * Runs a background check, with a dialog on the UI thread afterwards, that keeps a list of package
 * names in preferences and looks for those packages among the device's running processes and
 * recent tasks. runChecks first asks one of five servers whether its data marker changed
 * (checkXmlChanged). If it did, fetchTaskData downloads the XML list, or loadTaskDataFromAssets
 * falls back to a bundled copy. checkRunningApps then loads and verifies the stored list and
 * compares it with what is running. Every step writes the shared resultCode field, and
 * onPostExecute turns that code into a localized, non-cancelable dialog.
 */
package com.rentevo.circle.update;

import android.app.ActivityManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rentevo.circle.CircleManager;
import com.rentevo.circle.core.CircleConfig;
import com.rentevo.circle.settings.CircleSettings;
import com.rentevo.circle.util.CircleUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateChecker extends AsyncTask
{
	/**
	 * Must be an Activity whenever a dialog is shown, because every dialog button and dismiss
	 * handler casts it to Activity and calls finish(); the no-argument constructor leaves it null.
	 */
	Context context;
	boolean retryRequested; // if true, retry to validation, if false, than finish()
	/**
	 * Indexes into each messages array below, so every language array must keep its ten entries in
	 * this exact order.
	 */
	protected static final byte MESSAGE_TITLE_NETWORK_NOT_AVAILABLE = 0; 
	protected static final byte MESSAGE_NETWORK_NOT_AVAILABLE = 1; 
	protected static final byte MESSAGE_TITLE_NETWORK_ERROR = 2;
	protected static final byte MESSAGE_NETWORK_ERROR = 3;
	protected static final byte MESSAGE_TITLE_WARNING = 4;
	protected static final byte MESSAGE_WARNING = 5;
	protected static final byte MESSAGE_BUTTON_END = 6; // 종료
	protected static final byte MESSAGE_BUTTON_RETRY = 7; // 재시도
	protected static final byte MESSAGE_TITLE_NOTICE = 8; // 안내
	protected static final byte MESSAGE_NOTICE = 9;
	
	private static final String [] messagesKo = {
						 	"Network Not Available",
							"네트워크 접속이 원활하지 못하여 실행 정보를 찾지 못하였습니다.\n" + 
							"접속 가능한 Wi-Fi를 찾아서 연결하시거나 3G/4G로 연결하시고 다시 실행해주세요.",
							
							"Network Error",
							"실행 정보를 찾지 못하였습니다.\n" + 
							"접속 가능한 Wi-Fi를 찾아서 연결하시거나 3G/4G로 연결하시고 다시 실행해주세요.",
							
							"경고 : 법적 책임 안내",
							"데이터변경 프로그램 실행은 민형사상 책임이 부과될 수 있으니 삭제 후 게임을 이용하세요.",
							
							"종료",
							"재시도",
							"안내",
							"게임정보를 정상적으로 호출하지 못하였습니다.\n" + 
							"종료 후 다시 실행 하세요.\n" + 
							"*정상적인 게임실행을 위한 확인사항\n" +
							"  1.[비행모드]설정이 되어 있는 경우는 해당 모드를 해제\n" +
							"  2.[해외로밍]상태에서는 게임을 구동할 수 없습니다.\n " +
							"어플 재실행 후에도 현재 페이지의 오류가 해결되지 않을 경우 ACME 홈페이지 고객센터 문의하기를 이용해 주시기 바랍니다."};
	
	private static final String [] messagesEn = {
		 	"Network Not Available",
			"Cannot run the program due to bad network connection.\n" + 
			"Please find and use available Wi-Fi or 3G/4G connection and try again.",
			
			"Network Error",
			"Cannot run the program.\n" + 
			"Please find and use available Wi-Fi or 3G/4G connection and try again.",
			
			"Warning: Unlawful activity",
			"Modifying program information will result in legal prosecution. Please delete the program and try again.",
			
			"End",
			"Retry",
			"Notice",
			"Game did not load properly.\n" + 
			"Please terminate the application and load again.\n" + 
			"*Please check the following:\n" +
			"  1. Turned OFF [Airplane Mode]\n" +
			"  2. The game will not load in [Roaming] status.\n " +
			"Please contact ACME customer contact center if none of the above resolves the problem."};
	
	private static final String [] messagesJa = {
		"ネットワークが使用できません。",
		"ネットワーク状況がよくないため実行情報を検索出来ませんでした。\n" +
					"接続可能なWi-Fiを探して接続するか,または3G/4Gに接続してから再度実行してください。",
		
	 	"ネットワークエラー",
		"実行情報を検索できませんでした。\n" + 
					"接続可能なWi-Fiを探して接続するか,または3G/4Gに接続してから再度実行してください。",
		
		"注意",
		"データ及びプログラムの改竄は処罰の対象になる可能性があります。削除後ゲームをご利用ください。",
		
		"終了",
		"リトライ",
		"エラー",
		"ゲーム情報が読み込めませんでした。\n" +
					"終了後再度実行してください。\n" + 
					"*確認事項\n" +
					"1.USIMカードが正常に挿入されているか\n" +
					"2.[機内モード]が設定されていないか\n" +
					"3.[海外ローミング]利用状態ではないか\n" +
					"アプリ再実行後も解決されない場合、ACMEのユーザー問い合わせをご利用ください。"};
	
	private static final String [] messagesZhCn = {
		"无法连接网络",
		"网络不稳定找不到实行信息。\n" + 
					"请先连接到可用的WIFI或3G/4G网络后，重新运行。",
		
		"网络错误",
		"找不到实行信息。\n" + 
					"请先连接到可用的WIFI或3G/4G网络后，重新运行。",
		
		"警告：法律责任",
		"运行修改程序将收到法律起诉。请删除恶意程序后再运行游戏。",
		
		"结束",
		"重试",
		"通知",
		"游戏未加载成功。\n"+ 
					"请结束应用程序重新加载。 \n"+ 
					"*请检查一下内容\n" +
					" 1. 是否正确插入USIM卡\n" +
					" 2. 关闭飞行模式\n" +
					" 3. 本游戏无法在漫游状态下使用\n" +
					"如果检查之后还是无法解决问题，请联系ACME客服中心。"
	};
	
	private static final String [] messagesZhTw = {
		"無法連接網絡",
		"網絡不穩定找不到實行信息。\n" + 
					"請先連接到可用的WIFI或3G/4G網路後，再次啟動。",
		
		"網絡錯誤",
		"找不到實行信息。\n" + 
					"請先連接到可用的WIFI或3G/4G網路後，再次啟動。",
		
		"警告：法律責任",
		"運行修改程序將收到法律起訴。請刪除惡意程序後再運行遊戲。",
		
		"結束",
		"重試",
		"通知",
		"遊戲未加載成功。\n"+ 
				      "請結束應用程序重新加載。\n" + 
				      "*請檢查一下內容\n" +
				      " 1. 是否正確插入USIM卡\n" +
				      " 2. 關閉飛行模式\n" +
				      " 3. 本遊戲無法在漫遊狀態下使用\n"+
				      " 如果檢查之後還是無法解決問題，請聯系ACME客服中心。"
	};

	private int resultCode; // 1: notice, 2: network not available, 3: network error, 4: warning, 5: no dialog
	/**
	 * Index of the first server in CheckerUrls that answered in checkXmlChanged; fetchTaskData
	 * starts its own server loop here so both requests go to the same host when possible.
	 */
	private int urlIndex;
	
	/**
	 * Package names split from the verified task data; stays null when loading or verification
	 * fails, which checkRunningApps reports as code 3.
	 */
	private String [] blockedPackages; 
	
	/**
	 * Compares the locale string against the toString of the constants (for example "ja_JP" for
	 * Locale.JAPAN), so a bare "ja" or any unlisted locale gets English.
	 */
	private String getMessage(byte what)
	{
		if(CircleUtils.getLocale().equals(Locale.KOREA.toString())){
			return messagesKo[what];
		} else if (CircleUtils.getLocale().equals(Locale.JAPAN.toString())){
			return messagesJa[what];
		} else if (CircleUtils.getLocale().equals(Locale.PRC.toString())){
			return messagesZhCn[what];
		} else if (CircleUtils.getLocale().equals(Locale.TAIWAN.toString())){
			return messagesZhTw[what];
		} else {
			return messagesEn[what];
		}
	}
	
	public UpdateChecker() {}
	
	/**
	 * Both counters start at zero: resultCode 0 shows no dialog unless a check sets it, and
	 * urlIndex 0 makes fetchTaskData try every server if no marker request succeeded.
	 */
	public UpdateChecker(Context _context)
	{
		context = _context;
		resultCode = 0;
		
		urlIndex = 0;
	}
	
	/**
	 * Returns an open connection only when the response is 200, 202 or 206; any other status, a
	 * bad URL or an I/O failure gives null, so callers treat null as "try the next server".
	 */
	private HttpsURLConnection openConnection2(String url)
	{
		HttpsURLConnection conn = null;
		
		try
		{
			URL urlObject = new URL(url);
			conn = (HttpsURLConnection)urlObject.openConnection();
			// connectivity
			conn.setConnectTimeout(10000); // 10초
			conn.setReadTimeout(20000);    // 20초
			// getResponseCode performs the actual connect and request, so the timeouts must be set
			// before it.
			int responseCode = conn.getResponseCode();
			
			// success response
			if(responseCode != 202 && responseCode != 200 && responseCode != 206)
			{
				if(conn != null)
					conn.disconnect();
				conn = null;	
			}		
		}
		catch(MalformedURLException e)
		{
			if(conn != null)
			{
				conn.disconnect();
				conn = null;
			}
			
			e.printStackTrace();
		}
		catch(IOException e)
		{
			if(conn != null)
				conn.disconnect();
			conn = null;
			
			e.printStackTrace();
		}
		
		return conn;
	}
	
	/**
	 * Same status and timeout rules as openConnection2, but appends
	 * CircleSettings.getRequestParams() to the URL as given, so the base URL must already end
	 * where those parameters can follow.
	 */
	private HttpsURLConnection openConnectionWithParams(String url)
	{
		HttpsURLConnection conn = null;
		
		try
		{
			URL urlObject = new URL(url + CircleSettings.getRequestParams());
			conn = (HttpsURLConnection)urlObject.openConnection();
			// connectivity
			conn.setConnectTimeout(10000); // 10초
			conn.setReadTimeout(20000);    // 20초
			int responseCode = conn.getResponseCode();
			
			// success response
			if(responseCode != 202 && responseCode != 200 && responseCode != 206)
			{
				if(conn != null)
					conn.disconnect();
				conn = null;	
			}		
		}
		catch(MalformedURLException e)
		{
			if(conn != null)
			{
				conn.disconnect();
				conn = null;
			}
			
			e.printStackTrace();
		}
		catch(IOException e)
		{
			if(conn != null)
				conn.disconnect();
			conn = null;
			
			e.printStackTrace();
		}
		
		return conn;
	}
	
	/**
	 * Nulls each entry before dropping the array, so a list shared elsewhere no longer holds the
	 * old names.
	 */
	private void clearBlockedPackages()
	{
		if(blockedPackages != null)
		{
			for(int i = 0; i < blockedPackages.length; i++)
			{
				blockedPackages[i] = null;
			}
		}
		
		blockedPackages = null;
	}
	
	/**
	 * Returns true when the data should be refetched: when the marker differs from the stored one,
	 * was never stored, or could not be read. It returns false only when a server answered with
	 * the same marker as before.
	 */
	private boolean checkXmlChanged()
	{
		boolean result = true;
		SharedPreferences preferences = CircleConfig.getInstance().getPrefs(context, "checkerData"); 
		
		// Stops at the first server whose connection opens; servers that return null are skipped
		// without changing urlIndex.
		for(int idx = 0; idx < 5; idx++)
		{
			HttpsURLConnection conn = openConnection2(CheckerUrls.modifiedCheckUrls[idx]);
			InputStream is = null;
			
			if(conn != null)
			{
				try 
				{
					is = conn.getInputStream();
					
					byte [] respond = new byte[64]; 
					// One read of up to 64 bytes; a longer or split response is cut short, so only
					// the start of the marker is compared.
					is.read(respond);
					
					// Unread bytes stay zero, and trim() strips chars up to U+0020 including
					// U+0000, so for example a 3-byte marker followed by 61 zero bytes compares as
					// just those 3 characters.
					String value = new String(respond);
					if(value != null)
					{
						value = value.trim();
						
						String temp = preferences.getString("xmlDataModifed", null);
						
						// Storing the new marker here, before the data is downloaded, means a
						// failed fetch must call clearXmlModified so the next run does not see
						// "unchanged".
						if(temp == null || !value.equals((String)temp))
						{
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("xmlDataModifed", value);
							editor.commit();
							
							result = true;
						}
						else
						{
							result = false;
						}
					}
					else
					{
						urlIndex = idx;
						continue;
					}
					
					urlIndex = idx;
					break;
				} 
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					result = true;
					urlIndex = idx;
					break;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					result = true;
					urlIndex = idx;
					break;
				}
				finally
				{
					if(is != null)
					{
						try {
							is.close();
							is = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if(conn != null)
					{
						conn.disconnect();
					}
					
					conn = null;
				}		
			}
		}
		
		return result;
	}
	
	/**
	 * Walks the servers from urlIndex, parsing each response's XML. The text of every item element
	 * is joined with ";" into buffer, and the last jhs element's text goes into value. The first
	 * response with at least two items wins; errors and shorter lists move on to the next server.
	 */
	private void fetchTaskData()
	{	
		StringBuffer buffer = null;
		InputStream is = null;
		String item = null;
		String jhs = null;
		int event = 0;
		
		String value = "0";
		
		buffer = new StringBuffer();
		
		SharedPreferences preferences = CircleConfig.getInstance().getPrefs(context, "checkerData"); 
		SharedPreferences.Editor editor = CircleConfig.getInstance().getEditor(context, "checkerData");
		
		for(int idx = urlIndex; idx < 5; idx++)
		{
			HttpsURLConnection conn = openConnectionWithParams(CheckerUrls.taskDataUrls[idx]);
			if(conn != null)
			{
				int itemCount = 0;
				
				try 
				{
					if(buffer != null)
					{
						// Cleared only when a new server connects, so after the loop buffer still
						// holds the items of the last server that responded even if it had fewer
						// than two.
						buffer.delete(0, buffer.length());
					}
					
					XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
					parserFactory.setNamespaceAware(true);
					XmlPullParser parser = parserFactory.newPullParser();
					
					is = conn.getInputStream();
					
					parser.setInput(is, "utf-8");
					event = parser.getEventType();
					
					itemCount = 0;
					
					while(event != XmlPullParser.END_DOCUMENT)
					{
						switch(event)
						{
							case XmlPullParser.START_DOCUMENT:
								break;
							
							case XmlPullParser.START_TAG:
								parser.getAttributeCount();
								
								// A start tag only arms a flag; the next TEXT event consumes it,
								// so an item whose first child is another tag takes that child's
								// text, and an empty item contributes nothing.
								if(parser.getName().equals("item"))
								{
									item = "item";
								}
								else if(parser.getName().equals("jhs"))
								{
									jhs = "jhs";
								}
																			
								break;
							
							case XmlPullParser.END_TAG:
								break;
							
							case XmlPullParser.TEXT:
								if(item != null && item.equals("item"))
								{
									item = null;
									
									if(itemCount == 0)
									{
										buffer.append(parser.getText());
									}
									else
									{
										buffer.append(";").append(parser.getText());
									}
									
									itemCount += 1;
								}
								else if(jhs != null && jhs.equals("jhs"))
								{
									jhs = null;
									value = parser.getText();
								}
								
								break;	
						}
						
						event = parser.next();
					}
				} 
				catch (XmlPullParserException e)
				{
					e.printStackTrace();
					
					if(is != null)
					{
						try
						{
							is.close();
							is = null;
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
					
					if(conn != null)
					{
						conn.disconnect();
					}
					
					conn = null;
					
					continue;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					if(is != null)
					{
						try
						{
							is.close();
							is = null;
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
					
					if(conn != null)
					{
						conn.disconnect();
					}
					
					conn = null;
					
					continue;
				}
				
				if(itemCount >= 2)
				{
					if(is != null)
					{
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if(conn != null)
					{
						conn.disconnect();
					}
					
					conn = null;
					break;
				}
				else
				{
					if(is != null)
					{
						try {
							is.close();
							is = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if(conn != null)
					{
						conn.disconnect();
					}
					
					conn = null;
					continue;
				}
			}
		}
		
		// Both strings are stored encoded and decoded again in loadTaskData, where task must equal
		// the digest of the decoded item list.
		String taskData = BytesEncoder.encode(buffer.toString().getBytes());
		String task		= BytesEncoder.encode(value.getBytes());
		
		// With the check flag set, short data nulls both values; putString with null removes the
		// key, so the stored list is erased and the next loadTaskData reports code 3.
		if(CircleSettings.isSet(CircleSettings.taskCheckFlag))
		{
			if((taskData == null || taskData.length() < 10) || (value == null || value.length() < 10))
			{
				taskData = null;
				task = null;
				clearXmlModified();
			}
		}
		else
		{
			// Without the flag, short data keeps whatever list is already stored. Clearing the
			// marker makes the next run ask the server again.
			if((taskData == null || taskData.length() < 20) || (task == null || task.length() < 10))
			{
				// No usable server data: fall back to the bundled asset if nothing is stored yet
				String data =(String)preferences.getString("taskData", null);
				if(data == null)
				{
					loadTaskDataFromAssets();
				}
				
		    	clearXmlModified();
		    	return;
		    	
			}
		}
		
		editor.putString("taskData", taskData);
		editor.putString("task", task);
		editor.commit();
	}
	
	/**
	 * Reads the whole asset into memory and decodes it with BytesEncoder before parsing, since the
	 * asset is stored encoded. It then applies the same item/jhs collection as fetchTaskData. On a
	 * parse or read error it still stores what was collected, with value left at "0" if no jhs
	 * text was read.
	 */
	private void loadTaskDataFromAssets()
	{
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		StringBuffer buffer = null;
		String item = null;
		String jhs = null;
		int event = 0;
		String value = "0";
		XmlPullParserFactory parserFactory = null;
		XmlPullParser parser = null;
		
		buffer = new StringBuffer();
		SharedPreferences.Editor editor = CircleConfig.getInstance().getEditor(context, "checkerData");
		
		try 
		{
			if(buffer != null)
			{
				buffer.delete(0, buffer.length());
			}
			
			parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newPullParser();

			inputStream = context.getAssets().open("20140120.omg");
			
			int length = 0;
			byte [] buff = new byte[1024];
			
			// load xml data
			outputStream = new ByteArrayOutputStream();
			
			// The asset stream is copied fully first because BytesEncoder.decode works on the
			// complete string, not on a stream.
			while((length = inputStream.read(buff)) != -1)
			{
				outputStream.write(buff, 0, length);
			}
			
			byte [] temp = outputStream.toByteArray();
			
			parser.setInput(new ByteArrayInputStream(BytesEncoder.decode(new String(temp))), "utf-8");
			event = parser.getEventType();
			
			int itemCount = 0;
			item = null;
			jhs = null;
			value = "0";
			
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					
					case XmlPullParser.START_TAG:
						parser.getAttributeCount();
						
						if(parser.getName().equals("item"))
						{
							item = "item";
						}
						else if(parser.getName().equals("jhs"))
						{
							jhs = "jhs";
						}
						
						break;
					
					case XmlPullParser.END_TAG:
						break;
					
					case XmlPullParser.TEXT:
						if(item != null && item.equals("item"))
						{
							item = null;
							
							if(itemCount == 0)
							{
								buffer.append(parser.getText());
							}
							else
							{
								buffer.append(";").append(parser.getText());
							}
							
							itemCount += 1;
						}
						else if(jhs != null && jhs.equals("jhs"))
						{
							jhs = null;
							value = parser.getText();
						}
						
						break;	
				}
				
				event = parser.next();
			}
		} 
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			// missing asset: store whatever was collected
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(inputStream != null)
			{
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		
		editor.putString("taskData", BytesEncoder.encode(buffer.toString().getBytes()));
		editor.putString("task", BytesEncoder.encode(value.getBytes()));
		editor.commit();
	}
	
	/**
	 * Passing null removes the marker, so the next checkXmlChanged finds no stored value and
	 * returns true, forcing a refetch.
	 */
	private void clearXmlModified()
	{
		SharedPreferences.Editor editor = CircleConfig.getInstance().getEditor(context, "checkerData");
		editor.putString("xmlDataModifed", null);
		editor.commit();
	}
	
	
	/**
	 * Run all authorization checks and set the result code
	 * 
	 */
	protected String runChecks(String...mode)
	{
		// A required but missing network (type "0") ends the checks at once with code 1; no server
		// or package check runs.
		if(CircleSettings.isNetworkRequired() && CircleUtils.getNetworkType(context).equals("0") )
		{
			resultCode = 1;
		}
		else
		{
			// Code 5 set here or for "froyo" can still be replaced by checkRunningApps with 3 or
			// 4, because that call runs afterwards on the same path. mode must hold at least one
			// string, or mode[0] throws.
			if(CircleUtils.getDeviceState(context) < 0)
			{
				resultCode = 5;
			}
			
			if(mode[0].equals("froyo"))
			{
				resultCode = 5;
			}
			
			// Jellybeen 버전은 XML 호출을 하지 않음
			if(!mode[0].equals("jellybeen"))
			{
				boolean isModified = checkXmlChanged();
				if(isModified)
				{
					fetchTaskData();
				}
			}
			
			// Runs even when no download happened, so a previously stored list is still checked.
			checkRunningApps();
		}
		return "Data";
	}
	
	/**
	 * Load the blocked package list from the stored task data
	 * 
	 */
	public void loadTaskData()
	{
		SharedPreferences preferences = CircleConfig.getInstance().getPrefs(context, "checkerData");
		
		String data = preferences.getString("taskData", null);
		String packages = preferences.getString("task", null);
		
		if(data == null || packages == null)
		{
			clearXmlModified();
			resultCode = 3;
			return;
		}
		
		String taskData = null;
		String task = null;
		
		try 
		{
			taskData = new String(BytesEncoder.decode(data));
			task = new String(BytesEncoder.decode(packages));
			String check = BytesEncoder.digest(taskData);
			
			if(!task.equals(check))
			{
				clearXmlModified();
				resultCode = 4;
				return;
			}
			
			clearBlockedPackages();
			
			// Splitting on ";" reverses the joining done in fetchTaskData and
			// loadTaskDataFromAssets; an empty list string still gives one empty entry.
			blockedPackages = taskData.split(";");
			if(blockedPackages != null)
			{
				for(String pkg : blockedPackages)
				{

				}
			}
		} 
		catch (Exception e)
		{
			
			clearXmlModified();
			resultCode = 4;
		}
	}
	
	/**
	 * Shows the dialog for the result code
	 */
	protected void showResultDialog(String result)
	{
		// Runs on the UI thread through onPostExecute, which is why the dialogs can be built here;
		// authChecking is reset before any dialog so other code sees the check as finished.
		super.onPostExecute(result);
		
		CircleManager.getInstance().authChecking = false;
		
		if(resultCode == 2) // Network Not Avalibale
		{
			final Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(getMessage(MESSAGE_TITLE_NETWORK_NOT_AVAILABLE))
				.setMessage(getMessage(MESSAGE_NETWORK_NOT_AVAILABLE))
				.setPositiveButton(getMessage(MESSAGE_BUTTON_END), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((Activity)context).finish();
					}
				})
				.create();
			
			// Every dialog is non-cancelable, so it closes only through a button, and its dismiss
			// listener finishes the Activity.
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					((Activity)context).finish();
				}
			});
			
			dialog.show();
		}
		else if(resultCode == 3) // Network Error
		{
			// Clicking a button also dismisses the dialog, and onClick runs before onDismiss;
			// setting the flag in the Retry handler keeps the dismiss listener from finishing the
			// Activity.
			retryRequested = false;
			Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(getMessage(MESSAGE_TITLE_NETWORK_ERROR))
				.setMessage(getMessage(MESSAGE_NETWORK_ERROR))
				.setPositiveButton(getMessage(MESSAGE_BUTTON_RETRY),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								retryRequested = true;
								UpdateChecker updater = new UpdateChecker(context);
								// The new checker runs in "froyo" mode, so it starts with code 5,
								// still fetches and checks apps, and shows a dialog only if those
								// steps set 1, 3 or 4.
								updater.execute(new String[]{"froyo"});
							}
						})
				.setNegativeButton(getMessage(MESSAGE_BUTTON_END), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						((Activity)context).finish();
					}
				})
				.create();
			
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(!retryRequested)
					{
						((Activity)context).finish();
					}
				}
			});
			
			dialog.show();
		}
		else if(resultCode == 1)
		{
			Dialog dialog = new AlertDialog.Builder(context)
			.setTitle(getMessage(MESSAGE_TITLE_NOTICE))
			.setMessage(getMessage(MESSAGE_NOTICE))
			.setPositiveButton(getMessage(MESSAGE_BUTTON_END), 
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					((Activity)context).finish();
				}
			})
			.create();
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog) 
				{
					((Activity)context).finish();
				}
			});
			dialog.show();
		}
		else if(resultCode == 4) // Warning
		{
			Dialog dialog = new AlertDialog.Builder(context)
				.setTitle(getMessage(MESSAGE_TITLE_WARNING))
				.setMessage(getMessage(MESSAGE_WARNING))
				.setPositiveButton(getMessage(MESSAGE_BUTTON_END),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((Activity)context).finish();
							}
						})
				.create();
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					((Activity)context).finish();
				}
			});
			dialog.show();
		}
	}

	
	/**
	 * Loads the stored list first and stops at the first match, setting code 4. It checks every
	 * package of every running process, then the top activity of up to 20 running tasks. A null
	 * list gives code 3; no match leaves the code set earlier unchanged.
	 */
	public void checkRunningApps()
	{
		loadTaskData();
		
		if(blockedPackages != null)
		{
			ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> apps = mgr.getRunningAppProcesses();
			
			for(ActivityManager.RunningAppProcessInfo process : apps)
			{
				// A process can host several packages, so each entry of pkgList is compared, not
				// only the process name.
				for(int idx = 0, pkgLength = process.pkgList.length; idx < pkgLength; idx++)
				{
					if(process.pkgList[idx] != null)
					{	
						for(int i = 0, blockedPkgLength = blockedPackages.length; i < blockedPkgLength; i++)
						{
							if(process.pkgList[idx].equals(blockedPackages[i]))
							{
								resultCode = 4;
								return;
							}
						}
					}
				}
			}
				
			// Check resent tasks
			List<ActivityManager.RunningTaskInfo> tasks = mgr.getRunningTasks(20);
			for(ActivityManager.RunningTaskInfo task : tasks)
			{
				String packageName = task.topActivity.getPackageName();
				if(blockedPackages != null)
				{
					for(String pkg : blockedPackages)
					{
						if(packageName.equals(pkg))
						{
							resultCode = 4;
							return;
						}
					}
				}
			}
		}
		else
		{
			resultCode = 3;
		}
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		// execute("ics") on the raw type passes an Object[]: its strings are copied into a String[].
		return runChecks(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		// AsyncTask calls this on the UI thread with the string returned by runChecks.
		showResultDialog((String)result);
	}

}
