/*
 * Reads a device id, name and password from the form and refuses an empty id with a toast.
 * Otherwise it saves the device for the signed-in account through FList, which keeps it in memory
 * and in the database. Two broadcasts then report that a device was added and that the contact
 * list changed, and the screen closes.
 */
package com.landalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.landalia.data.Contact;
import com.landalia.global.FList;
import com.landalia.utils.T;
import com.prinobex.R;

/**
 * Adds a device for the signed-in account from its id, name and password.
 */
public class ThreeAddContactActivity extends Activity implements View.OnClickListener {
	private EditText mContactId;
	private EditText mContactName;
	private EditText mContactPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		mContactId = (EditText) findViewById(R.id.contact_id);
		mContactName = (EditText) findViewById(R.id.contact_name);
		mContactPwd = (EditText) findViewById(R.id.contact_pwd);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String id = mContactId.getText().toString().trim();
		// Only the id is required, and an id of only spaces counts as empty after trim; the name
		// and password may be empty.
		if (id.equals("")) {
			T.showShort(this, R.string.input_contact_id);
			return;
		}
		Contact contact = new Contact();
		contact.contactId = id;
		contact.contactName = mContactName.getText().toString().trim();
		contact.contactPassword = mContactPwd.getText().toString().trim();
		FList.getInstance().insert(contact);

		sendBroadcast(new Intent("com.vdp.ADD_CONTACT_SUCCESS"));
		sendBroadcast(new Intent("com.vdp.refresh.contants"));
		finish();
	}
}
