/*
 * Forwards codes to one registered Handler on a shared instance: 1, 2, 7 and 99 are sent with
 * arg1, and 3 and 8 with no arguments. Other codes, obj, arg2 and any call made before setHandler
 * are dropped.
 */
package com.rentevo.lib.download;

import android.os.Handler;
import android.os.Message;

public class MessageDispatcher {

	private static MessageDispatcher instance;
	private Handler handler;
	
	public static MessageDispatcher getInstance() {
		if( instance == null )
			instance = new MessageDispatcher();
		return instance;
	}
	
	public void dispatch(int what, Object obj, int arg1, int arg2) {
		if( handler == null ) {
			return;
		}
		switch(what) {
		// messages that carry arg1
		case 1:
		case 2:
		case 7:
		case 99:
			handler.sendMessage(Message.obtain(handler, what, arg1, 0));
			break;
		// messages without arguments
		case 3:
		case 8:
			handler.sendMessage(Message.obtain(handler, what));
			break;
		}
	}
	
	public void setHandler(Handler handler) {
		if( this.handler != null ) {
			this.handler = null;
		}
		this.handler = handler;
	}

}
