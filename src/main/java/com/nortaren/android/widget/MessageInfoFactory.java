/*
 * Builds a MessageInfo holder from raw message fields, folding phone and URL into the text when
 * the message has no action.
 */
package com.nortaren.android.widget;

public class MessageInfoFactory
{
	public static MessageInfo buildInfo(
			int type,
			String title, 
			String content, 
			String phone, 
			String url, 
			int actionId, 
			String label)
	{
		MessageInfo msgInfo = new MessageInfo();
		msgInfo.type = type;
		msgInfo.title = title;
		msgInfo.actionId = actionId;
		msgInfo.label = label;
		
		// With actionId 0 or more the content stays as given. With a negative actionId, a
		// non-empty phone and url are each added on their own labelled line. A null content then
		// turns into the text "null" in front of those lines.
		msgInfo.content = content;
		if (actionId >= 0)
		{
			msgInfo.content = content;
		}
		else
		{
			if (phone != null && phone.length() > 0)
				msgInfo.content += "\n电话：" + phone;
			if (url != null && url.length() > 0)
				msgInfo.content += "\n网址：" + url;
		}
		msgInfo.url = url;
		msgInfo.phone = phone;
		
		return msgInfo;
	}
	
	public static class MessageInfo
	{
		/**
		 * -1 marks no type and no action until buildInfo sets them.
		 */
		public int type = -1;
		public String title;
		public String content;
		public int actionId = -1;
		public String label;
		public String url;
		public String phone;
	}
}
