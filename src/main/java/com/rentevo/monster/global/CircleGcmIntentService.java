/*
 * Subclasses PushReceiver without changes, inheriting all of its behaviour under this package
 * name.
 */
package com.rentevo.monster.global;

import com.rentevo.push.PushReceiver;

public class CircleGcmIntentService extends PushReceiver {
  
}
