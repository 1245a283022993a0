/*
 * Lets a web page pick a contact from the system contacts app and returns the contact's name and
 * phone number as JSON through the entity's callback. SearchBySystem starts the picker through the
 * host activity's ActivityInterface. The result handler then reads the contact's display name and
 * id and queries every phone row for that id. With zero or one number it answers at once; with
 * several it shows an action sheet so the user chooses one. SearchByCustom does nothing.
 */
package com.melvitix.framework.plugins;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melvitix.framework.callback.CallBackIntent;
import com.melvitix.framework.core.CSIIPlugin;
import com.melvitix.framework.util.Logger;
import com.melvitix.framework.entity.PluginEntity;
import com.melvitix.framework.intf.ActivityInterface;
import com.melvitix.framework.view.CSIIActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用通讯录代码
 */
public class CPContacts extends CSIIPlugin {

	public void SearchByCustom(PluginEntity entity) {
	}

	public static final String TAG = "WebBridge-Contacts";
	/**
	 * 调用系统通讯录
	 */

	public void SearchBySystem(final PluginEntity entity) {
		// The host activity must implement ActivityInterface, which routes the pick result back to
		// the CallBackIntent below; otherwise the call only logs and returns, and the page's
		// callback is never invoked.
		if (!ActivityInterface.class.isAssignableFrom(entity.getActivity().getClass())) {// 转换失败
			Logger.log(TAG, "ActivityInterface接口转换失败，activity未实现ActivityInterface接口！");
			return;
		}
		final Activity activity = entity.getActivity();
		ActivityInterface fragmentInterface = (ActivityInterface) activity;
		final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		fragmentInterface.startActivityForResult(intent, new CallBackIntent() {
			@Override
			public void onResult(Intent data) {
				ContentResolver contentResolver = activity.getContentResolver();
				//存储电话号码的集合
				List<String> numberList = new ArrayList<>();
				// Stays empty when the picker returns no data, for example when the user backs
				// out, so the page then receives an empty UserName.
				String UserName="";
				Uri contactData = data != null ? data.getData() : null;
				Cursor c = null;
				if (contactData != null) {
					c = activity.managedQuery(contactData, null, null, null, null);
					c.moveToFirst();
					//用户名称
					UserName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					// The contact id links this Contacts row to the Phone data rows fetched by the
					// next query.
					String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					//根据ContactId去获取联系人电话
					Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{String.valueOf(contactId)},null);
					//注意：一个contactID可能对应有多个手机号的情况，所以需要判断。
					if (phoneCursor.moveToFirst()) {
						do {
							String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
							numberList.add(phoneNumber);
						} while (phoneCursor.moveToNext());
					}
					phoneCursor.close();
				}
				// With two or more numbers the reply waits for the user's tap in the action sheet;
				// for example, a contact with three numbers gives a three-item sheet, and nothing
				// is sent until one is chosen.
				if (numberList.size() > 1) {
					final String[] strs = new String[numberList.size()];
					for (int x = 0; x < numberList.size(); x++) {
						strs[x] = numberList.get(x);
					}
					final String selectedName = UserName;
					final CSIIActionSheetDialog actionSheetDialog = new CSIIActionSheetDialog(entity.getActivity()).addItems(strs,
							new CSIIActionSheetDialog.OnItemClickListener() {
								@Override
								public void onItemClick(int which) {
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("UserName", selectedName);
										jsonObject.put("UserNumber", strs[which-1]);
									} catch (JSONException e) {
									}
									if (entity.getCallback() != null) {
										entity.getCallback().callback(jsonObject.toString());
									}
								}
							});
					actionSheetDialog.show();
				} else {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("UserName", UserName);
						// Zero numbers, whether from no picker data or a contact without phones,
						// still produce a reply, with UserNumber set to an empty string.
						if (numberList.size() == 1) {
							jsonObject.put("UserNumber", numberList.get(0));
						} else {
							jsonObject.put("UserNumber", "");
						}
					} catch (JSONException e) {
					}
					if (entity.getCallback() != null) {
						entity.getCallback().callback(jsonObject.toString());
					}
				}
			}
		});
	}
}
