/*
 * Contact record with an id, a name, a number with dashes removed, a photo URI and a selection
 * flag, which can be passed between Android components as a Parcelable. Only the name and the
 * number go through the parcel, and they are read back in the order they were written.
 */
package com.vallevel.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Contact implements Parcelable {
	private int contactId;

	private String name;
	private String number;
	private Uri photo;
	private boolean isSelected;

	/**
	 * Android uses this creator to rebuild contacts from a parcel, for example when a list of
	 * contacts is unpacked from an Intent extra.
	 */
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		public Contact createFromParcel(Parcel in) {
			Log.v("MPap", "Contact.createFromParcel --  return new Contact");
			return new Contact(in);
		}

		public Contact[] newArray(int size) {
			Log.v("MPap", "Contact.newArray --  return new ContactList");
			return new Contact[size];
		}
	};

	public Contact() {
		super();
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public Contact(Parcel in) {
		Log.v("MPap", "Contact.Contact(Parcel) --  calling readFromParcel");
		readFromParcel(in);
	}

	public Contact(int c_Id, String p_Name, String p_Number,Uri p_photo) {
		Log.v("MPap", "Contact.Contact(name,number) --  p_Name : " + p_Name + " ,p_Number: "
				+ p_Number);
		this.contactId = c_Id;
		this.name = p_Name;
		this.setPhoto(p_photo);
		// Dashes are removed, so a number such as 555-0100 is stored as 5550100; a null number
		// leaves the field null.
		if (p_Number != null) {
			this.number = p_Number.replace("-", "");
		}
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return number;
	}

	public void setMobile(String mobile) {
		this.number = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel, which reads the name and then the number;
	 * contactId, photo and isSelected are not written.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		Log.v("MPap", "Contact.writeToParcel --  name : " + name + ", number : " + number);
		dest.writeString(name);
		dest.writeString(number);
	}

	public void readFromParcel(Parcel in) {
		Log.v("MPap", "Contact.readFromParcel --  name : " + name + ", number : " + number);
		name = in.readString();
		number = in.readString();
		
	}

	public void setPhoto(Uri photo) {
		this.photo = photo;
	}

	public Uri getPhoto() {
		return photo;
	}
}
