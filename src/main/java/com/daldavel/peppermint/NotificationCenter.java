package com.daldavel.peppermint;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Keeps one Observable per notification name, created on first subscription, so posting a name no
 * one has subscribed to does nothing.
 */
public class NotificationCenter{ 
	/**
	 * Keyed by notification name. Entries are never removed, even after their last observer is
	 * deleted.
	 */
	public HashMap<String, Observable> observables = new HashMap<String, Observable>();

	public void addObserver(String notificationName, Observer observer) {     
		Observable observable = observables.get(notificationName);

		if(observable == null) {   		
			// A plain Observable calls its observers only once marked changed, so each post marks it.
			observable = new Observable() {
				@Override
				public void notifyObservers(Object arg) {
					setChanged();
					super.notifyObservers(arg);
				}
			};
			observables.put(notificationName, observable);
		}

		// Observable rejects a null observer and ignores one already registered for this name.
		observable.addObserver(observer);
	} 

	/**
	 * Calls every observer of the name; the Observable marks itself changed on each post.
	 */
	public void postNotification(String notificationName, Object object) {   
		Observable observable = observables.get(notificationName);

		if(observable != null) {   	
			// A null payload uses the no-argument call, which hands observers a null argument all
			// the same.
			if(object == null){
				observable.notifyObservers();	
			}else{
				observable.notifyObservers(object);
			}

		}
	} 

	public void removeObserver(String notificationName, Observer observer) {
		Observable observable = observables.get(notificationName);

		if(observable != null) {   			

			observable.deleteObserver(observer);
		}
	}
}
