/*
 * Builds one row of a contacts list: a LinearLayout inflated from widget_contacts that holds an
 * icon and a text label. Each of the three static factories creates the row through the
 * constructor, sets the icon and the label to a phone number, an e-mail address or a web address,
 * and shades the background by row parity. It then attaches a click handler that passes the value
 * to another app through a system chooser.
 */
package jatx.kmsvkboard.widgets;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;

public class ContactsWidget extends LinearLayout {

	private MainActivity mActivity;

	private ImageView mPicture;
	private TextView mLabel;
	
	/**
	 * The constructor only inflates the layout into this view and caches its two child views, and
	 * the factories fill them in. A widget made directly with it keeps the layout's defaults and
	 * gets no click handler.
	 */
	public ContactsWidget(MainActivity activity) {
		super(activity);
		mActivity = activity;
		
		LayoutInflater.from(getContext()).inflate(R.layout.widget_contacts, 
				this);
		
		mPicture = (ImageView) findViewById(R.id.contacts_widget_pic);
		mLabel = (TextView) findViewById(R.id.contacts_widget_label);				
	}
	
	public static ContactsWidget newPhoneInstance(final MainActivity activity,
			final String phone, int layoutNumber) {
		final ContactsWidget widget = new ContactsWidget(activity);
		widget.mPicture.setImageResource(R.drawable.ic_phone);
		widget.mLabel.setText(phone);
		
		// Rows alternate between two grey shades. For a negative odd layoutNumber the remainder is
		// -1, so neither branch runs and no background colour is set.
		if (layoutNumber % 2 == 0) {
			widget.setBackgroundColor(activity
					.getResources().getColor(R.color.grayContactsEven));
		} else if (layoutNumber % 2 == 1) {
			widget.setBackgroundColor(activity
					.getResources().getColor(R.color.grayContactsOdd));
		}
		widget.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// ACTION_DIAL opens a dialer with the number filled in, for example from
				// tel:12345, and does not place the call itself.
				Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:" + phone));
                widget.mActivity.startActivity(Intent
                		.createChooser(i, "Выберите приложение"));
			}
		});
		return widget;
	}
	
	public static ContactsWidget newEmailInstance(final MainActivity activity,
			final String email, int layoutNumber) {
		final ContactsWidget widget = new ContactsWidget(activity);
		widget.mPicture.setImageResource(R.drawable.ic_mail);
		widget.mLabel.setText(email);
		
		if (layoutNumber % 2 == 0) {
			widget.setBackgroundColor(activity
					.getResources().getColor(R.color.grayContactsEven));
		} else if (layoutNumber % 2 == 1) {
			widget.setBackgroundColor(activity
					.getResources().getColor(R.color.grayContactsOdd));
		}
		widget.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto: URI limits the chooser to apps that can compose a
				// message to that address.
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse("mailto:" + email));
				widget.mActivity.startActivity(Intent
						.createChooser(i, "Выберите приложение"));
			}
		});
		return widget;
	}
	
	public static ContactsWidget newSiteInstance(final MainActivity activity,
			final String site, int layoutNumber) {
		final ContactsWidget widget = new ContactsWidget(activity);
		widget.mPicture.setImageResource(R.drawable.ic_web);
		widget.mLabel.setText(site);
		
		if (layoutNumber % 2 == 0) {
			widget.setBackgroundColor(activity
					.getResources().getColor(R.color.grayContactsEven));
		} else if (layoutNumber % 2 == 1) {
			widget.setBackgroundColor(activity
					.getResources().getColor(R.color.grayContactsOdd));
		}
		widget.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
				widget.mActivity.startActivity(Intent
						.createChooser(i, "Выберите приложение"));
			}
		});
		return widget;
	}
}
