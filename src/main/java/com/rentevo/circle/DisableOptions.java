package com.rentevo.circle;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 비활성화 옵션 이름들을 비트 마스크로 변환한다.<br>
 * 각 옵션의 값은 배열 안의 순서에 따른 2의 지수승이며, 여러 옵션은 OR 연산으로 합쳐진다.<br>
 */
public class DisableOptions
{
	private static String[] optionNames = {
		"OPT_GV_AUTH",
		"OPT_GV_AUTH_SMS",
		"OPT_ROOTING_CHECK",
		"OPT_PHONE_NUMBER",
		"OPT_CIH_CHECK",
		"OPT_SERVER_PUSH_MESSAGE",
		"OPT_LOCAL_PUSH_MESSAGE",
		"OPT_PROCESS_KILL",
		"OPT_GV_COMMON_AUTH",
		"OPT_CIH_NETCHECK_PASS",
	};
	
	/**
	 * Returns 1 shifted left by the name's index, e.g. "OPT_CIH_CHECK" gives 16. Unknown names
	 * give 0 and so add nothing to the mask.
	 */
	private static int optionBit(String option)
	{
		int bit = 0;
		for(int i=0, size=optionNames.length; i<size; i++)
		{
			if(option.equals(optionNames[i])) {
				bit = 1<<i;
				break;
			}
		}
		return bit;
	}
	
	/**
	 * A null array gives 0. A non-string entry stops the scan, keeping the bits already set.
	 */
	public static int toOptionMask(JSONArray options)
	{
		int mask = 0;
		
		if(options != null)
		{
			for(int i=0, size=options.length(); i<size; i++)
			{
				try 
				{
					mask |= optionBit(options.getString(i));
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					break;
				}
			}
		}
		
		return mask;
	}
}
