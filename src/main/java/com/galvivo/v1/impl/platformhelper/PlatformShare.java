/*
 * Holds the content of one share request: subject, text and media strings sit in a string-keyed
 * map under the DATA_ constants, and the share kind is kept apart as an int meant to be SHARE_TEXT
 * or SHARE_MEDIA. Any getter returns null until its setter has been called.
 */
package com.galvivo.v1.impl.platformhelper;

import java.util.HashMap;
import java.util.Map;

public class PlatformShare
{
	public static final String SHARE_TYPE = "shareType";
	public static final String DATA_SUBJECT = "shareSubject";
	public static final String DATA_TEXT = "shareText";
	public static final String DATA_MEDIA = "shareMedia";

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_MEDIA = 2;

	/**
	 * Only the setters below write this map, each under its own key, so every getter's cast
	 * matches the type stored there.
	 */
	private Map<String, Object> shareData = new HashMap<String, Object>();
	private int shareType;

	public String[] getMedia()
	{
		return (String[]) shareData.get(PlatformShare.DATA_MEDIA);
	}

	public int getShareType()
	{
		return shareType;
	}

	public String getSubject()
	{
		return (String) shareData.get(PlatformShare.DATA_SUBJECT);
	}

	public String getText()
	{
		return (String) shareData.get(PlatformShare.DATA_TEXT);
	}

	public void setMedia(String[] media)
	{
		shareData.put(PlatformShare.DATA_MEDIA,media);
	}

	public void setShareType(int type)
	{
		// The value is stored as given, without checking it against SHARE_TEXT or SHARE_MEDIA.
		this.shareType = type;
	}

	public void setSubject(String subject)
	{
		shareData.put(PlatformShare.DATA_SUBJECT,subject);
	}

	public void setText(String text)
	{
		shareData.put(PlatformShare.DATA_TEXT,text);
	}
}
