package com.landalia.activity;

import com.landalia.data.Contact;

/**
 * Control of a device: shows the id of the contact it was opened for.
 */
public class MainControlActivity extends BaseActivity {

	@Override
	protected String getShownText() {
		Contact contact = (Contact) getIntent().getSerializableExtra("contact");
		return contact != null ? contact.contactId : "";
	}
}
