/*
 * Receives messages from a paired wearable through the Wearable API and dispatches on the path,
 * which is the app's package name, a colon and a keyword. Language and flag updates go to
 * SharedClass. Most paths then rebroadcast the payload locally as an ACTION_SEND intent, with the
 * keyword in the "type" extra and the data in the "message" extra.
 */
package com.drabetia.phrasebook;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class PhoneListenerService extends WearableListenerService {
  @Override
  public void onMessageReceived(MessageEvent messageEvent) {
	  String path = messageEvent.getPath();
	  // Starts empty so that a message without a payload fails every non-empty check below; only
	  // the :fav branch still acts.
	  String data = "";
	  if (messageEvent.getData()!=null) {
		  // The String(byte[]) constructor decodes with the platform default charset.
		  data = new String(messageEvent.getData());
	  }

	  System.out.println(path + " " + data);
	  
	  if (path.equals(getPackageName() + ":prefer_lang")) {
		  if (!data.equals("")) {
			  SharedClass.setPreferredLanguage(this, data);
			  
			  Intent modified_intent = new Intent();
			  modified_intent.setAction(Intent.ACTION_SEND);
			  modified_intent.putExtra("type", "prefer_lang");
			  modified_intent.putExtra("message", data);
			  // LocalBroadcastManager delivers only within this app's process, and receivers tell
			  // messages apart by the "type" extra.
			  LocalBroadcastManager.getInstance(this).sendBroadcast(modified_intent);
		  }
	  } else if (path.equals(getPackageName() + ":learn_lang")) {
		  if (!data.equals("")) {
			  // The first |-separated field is the language to learn and the rest form the list;
			  // "fr|a|b" gives language "fr" and message "a|b".
			  String arr_data[] = data.split("\\|");
			  SharedClass.setLearnLanguage(this, arr_data[0]);

			  String list_data = "";
			  for (int i=1; i<arr_data.length; i++) {
				  // A separator is added only once something is collected, so empty fields vanish:
				  // "fr||b" yields "b". Trailing empty fields are already dropped by split.
				  if (list_data.length()>0) {
					  list_data += "|";
				  }
				  list_data += arr_data[i];
			  }
				  
			  Intent modified_intent = new Intent();
			  modified_intent.setAction(Intent.ACTION_SEND);
			  modified_intent.putExtra("type", "learn_lang");
			  modified_intent.putExtra("message", list_data);
			  LocalBroadcastManager.getInstance(this).sendBroadcast(modified_intent);
		  }
	  } else if (path.equals(getPackageName() + ":list")) {
		  if (!data.equals("")) {
			  Intent modified_intent = new Intent();
			  modified_intent.setAction(Intent.ACTION_SEND);
			  modified_intent.putExtra("type", "list");
			  modified_intent.putExtra("message", data);
			  LocalBroadcastManager.getInstance(this).sendBroadcast(modified_intent);
		  }
	  } else if (path.equals(getPackageName() + ":init")) {
		  // 1. preferred language
		  // 2. learn language
		  // 3. show phonetic
		  // 4. parent control
		  // 5. remaining list items
		  if (!data.equals("")) {
			  // Expects at least four fields, in the order listed above; fields from index 4 on
			  // are rejoined into the message the same way as in :learn_lang.
			  String arr_data[] = data.split("\\|");
			  SharedClass.setPreferredLanguage(this, arr_data[0]);
			  SharedClass.setLearnLanguage(this, arr_data[1]);
			  // Assigns the SharedClass flags directly instead of using the setters that :phonetic
			  // and :parental call. Any value other than true or false, in any letter case, leaves
			  // the flag unchanged.
			  if (arr_data[2].equalsIgnoreCase("true")) {
				  SharedClass.show_phonetic = true;
			  } else if (arr_data[2].equalsIgnoreCase("false")) {
				  SharedClass.show_phonetic = false;
			  }
			  if (arr_data[3].equalsIgnoreCase("true")) {
				  SharedClass.parent_control = true;
			  } else if (arr_data[3].equalsIgnoreCase("false")) {
				  SharedClass.parent_control = false;
			  }
			  
			  String list_data = "";
			  for (int i=4; i<arr_data.length; i++) {
				  if (list_data.length()>0) {
					  list_data += "|";
				  }
				  list_data += arr_data[i];
			  }
			  
			  Intent modified_intent = new Intent();
			  modified_intent.setAction(Intent.ACTION_SEND);
			  modified_intent.putExtra("type", "init");
			  modified_intent.putExtra("message", list_data);
			  LocalBroadcastManager.getInstance(this).sendBroadcast(modified_intent);
		  }
	  } else if (path.equals(getPackageName() + ":fav")) {
		  // This broadcast is sent even when the payload is empty.
		  Intent modified_intent = new Intent();
		  modified_intent.setAction(Intent.ACTION_SEND);
		  modified_intent.putExtra("type", "fav");
		  modified_intent.putExtra("message", data);
		  LocalBroadcastManager.getInstance(this).sendBroadcast(modified_intent);
		  
		  if (!data.equals("")) {
			  
		  }
	  } else if (path.equals(getPackageName() + ":phonetic")) {
		  // These two paths only update settings and send no broadcast.
		  if (!data.equals("")) {
			  if (data.equalsIgnoreCase("true")) {
				  SharedClass.setShowPhonetic(this, true);
			  } else if (data.equalsIgnoreCase("false")) {
				  SharedClass.setShowPhonetic(this, false);
			  }
		  }
	  } else if (path.equals(getPackageName() + ":parental")) {
		  if (!data.equals("")) {
			  if (data.equalsIgnoreCase("true")) {
				  SharedClass.setParentControl(this, true);
			  } else if (data.equalsIgnoreCase("false")) {
				  SharedClass.setParentControl(this, false);
			  }
		  }
	  }
  }
}
