/*
 * Lets the user build a list of SMS destinations and hands it back to the calling activity.
 * Destinations come from AddressBookActivity or from comma-separated numbers typed into the text
 * field. Typed numbers, and picked contacts once a list exists, go through onContactAdded, which
 * skips entries already present. The first picked list is adopted as it is. After every change,
 * onContctUpdate redraws all rows of _layout from _contactSelected, and each row's remove icon
 * carries its row view and its Contact as tags so one handler can drop both. Done returns the list
 * under the "ContactList" extra only when it has at least one entry, and Cancel finishes without
 * result data.
 */
package com.vallevel.dpu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallevel.data.Contact;

import java.util.ArrayList;

import mobi.caltano.reader.R;

public class SelectContactView extends Activity {
    /**
     * Result code set on Done by the second setResult call.
     */
    private static final int FETCH_RECOMMEND_CONTACT = 666;
    /**
     * Request code used to start AddressBookActivity, and also the first result code set on Done.
     */
    protected static final int PICK_CONTACT = 1000;
    EditText _enterContactInfo;
    LinearLayout _layout;
    /**
     * Stays null until the first contact arrives, so every reader checks for null before using it.
     */
    ArrayList<Contact> _contactSelected;
    int _childCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selected_contact_display);
        TextView t_TitleTextView = (TextView) findViewById(R.id.title);
        t_TitleTextView.setText("");
        Button set_from_addressbook = (Button) findViewById(R.id.set_from_addressbook);
        set_from_addressbook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(getApplicationContext(), AddressBookActivity.class);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });
        Button btn_done = (Button) findViewById(R.id.done_adding_contact);
        btn_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null and empty are treated alike: both show the alert and keep the screen open.
                if (_contactSelected != null && _contactSelected.size() > 0) {
                    Intent t_intent = new Intent();
                    t_intent.putParcelableArrayListExtra("ContactList", _contactSelected);
                    setResult(PICK_CONTACT, t_intent);
                    // setResult keeps only the last code, so the caller receives
                    // FETCH_RECOMMEND_CONTACT (666) with the same intent; URLLislActivity checks
                    // only its own request code, so it accepts this.
                    setResult(FETCH_RECOMMEND_CONTACT, t_intent);
                    finish();
                } else {
                    BarcodeApplication.getInstance().showInformationAlert(SelectContactView.this,
                                    "NO_DESTINATION_SELECTED_SMS ");

                }
            }
        });
        Button btn_cancel = (Button) findViewById(R.id.cancel_contact_added);
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _enterContactInfo = (EditText) findViewById(R.id.EditText01);
        Button add_manual_contact = (Button) findViewById(R.id.add_more_contact);
        add_manual_contact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_enterContactInfo != null) {
                    // Splits on every comma, so "123,456" gives two entries, each stored as the
                    // mobile number of a new Contact with no name; text without a comma gives a
                    // single entry.
                    String[] moreContactsSplitter = TextUtils.split(_enterContactInfo.getText().toString(), ",");
                    for (int i = 0; i < moreContactsSplitter.length; i++) {
                        if (moreContactsSplitter[i] != null) {
                            Contact contact = new Contact();
                            contact.setMobile(moreContactsSplitter[i]);
                            // Created lazily here because onContactAdded uses the list without a
                            // null check.
                            if (_contactSelected == null) {
                                _contactSelected = new ArrayList<Contact>();
                            }
                            onContactAdded(contact);
                        }
                    }
                    // The field is cleared and the list redrawn once after the loop, not once per
                    // entry.
                    _enterContactInfo.setText("");
                    onContctUpdate();
                }
            }
        });
        _layout = (LinearLayout) findViewById(R.id.linear_list);
    }

    /**
     * Inflated without a parent, so the row gets its layout params only when it is added to
     * _layout.
     */
    private RelativeLayout getContactListItemView() {
        return (RelativeLayout) getLayoutInflater().inflate(R.layout.contact_list_layout, null);
    }

    /**
     * Duplicates are found with contains, which compares through Contact's equals; the result is
     * always true and callers ignore it.
     */
    private boolean onContactAdded(Contact contact) {
        if (!_contactSelected.contains(contact)) {
            _contactSelected.add(contact);
        }
        return true;
    }

    /**
     * Removes all child views first and then rebuilds every row, so calling it repeatedly never
     * duplicates rows. Does nothing while the list is null.
     */
    private void onContctUpdate() {
        if (_contactSelected != null) {
            _layout.removeAllViews();
            for (int i = 0; i < _contactSelected.size(); i++) {
                RelativeLayout mRelativeLayout = getContactListItemView();
                if (mRelativeLayout != null) {
                    Contact contact = _contactSelected.get(i);
                    TextView textView01 = (TextView) mRelativeLayout.findViewById(R.id.contact_data_ifo);
                    if (textView01 != null) {
                        // Shows the name when there is one and otherwise the mobile number, which
                        // is all a typed-in contact has.
                        if (contact.getName() != null) {
                            textView01.setText(contact.getName());
                        } else {
                            textView01.setText(contact.getMobile());
                        }
                    }
                    ImageView removeButton = (ImageView) mRelativeLayout.findViewById(R.id.remove_contact_Info);
                    OnClickListener mOnClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes the row view and its Contact together so the screen and the
                            // returned list stay in step.
                            if (v.getTag(R.string.layout) != null) {
                                _layout.removeView((View) v.getTag(R.string.layout));
                                _contactSelected.remove(v.getTag(R.string.position));
                                // Show the message if user delete all the list.
                                if (_layout.getChildCount() == 0) {
                                    TextView messageView = new TextView(getApplicationContext());
                                    messageView.setText(R.string.blank_contact_list);
                                    _layout.addView(messageView);
                                }
                            }
                        }
                    };
                    removeButton.setOnClickListener(mOnClickListener);
                    _childCount = _layout.getChildCount();
                    // The handler reads the row and the contact from the clicked icon's tags, not
                    // from loop variables, so each icon must get its own tags before the row is
                    // added.
                    removeButton.setTag(R.string.layout, mRelativeLayout);
                    removeButton.setTag(R.string.position, contact);
                    _layout.addView(mRelativeLayout);
                    System.out.println("selected contact: " + contact.getName());
                }

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when result data came back; without it the current list stays as it is.
        if (data != null) {
            ArrayList<Contact> contactReceived = data.getParcelableArrayListExtra("ContactList");
            // If no list exists yet, the received list is adopted as it is; otherwise each
            // received contact is merged through onContactAdded, which skips ones already present.
            if (_contactSelected != null) {
                for (int i = 0; i < contactReceived.size(); i++) {
                    Contact contact = contactReceived.get(i);
                    onContactAdded(contact);
                    System.out.println("selected contact: " + contact.getName());
                }
            } else {
                _contactSelected = contactReceived;
            }
            // A single redraw after the merge shows the combined list.
            onContctUpdate();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
