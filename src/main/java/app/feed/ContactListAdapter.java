/*
 * Loads device contacts on a background thread into a shared list of name/value pairs that backs
 * an abstract, filterable list adapter. loadContacts checks READ_CONTACTS and starts a
 * ContactLoaderThread. The thread queries each content URI and builds one SpannedTextPair per row,
 * holding the display name, the requested column's value and the contact photo. It then hands the
 * collected list to a ContactsHandler, which appends it to the adapter's contacts list under that
 * list's lock and posts a data-changed notice to the UI thread. The context must be an Activity,
 * because the handler casts it to post that notice.
 */
package app.feed;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.SpannableStringBuilder;
import android.widget.BaseAdapter;
import android.widget.Filterable;

import androidx.core.content.ContextCompat;

import app.text.spans.SpannedTextPair;

import fingerprint.cookie.ErrorLogger;

import java.io.InputStream;
import java.util.ArrayList;

public abstract class ContactListAdapter extends BaseAdapter implements Filterable {
	public Context context;
	/**
	 * Set true once a load thread has been started, and false when the contacts permission is
	 * missing.
	 */
	public boolean loading;
	/**
	 * The shared backing list; the handler is given this same object, so rows it appends show up
	 * in the adapter, and this class only ever appends to it.
	 */
	public ArrayList<SpannedTextPair> contacts;
	
	public ContactListAdapter(Context context) {
		contacts = new ArrayList<SpannedTextPair>();
		this.context = context;
		loading = false;
	}

	public interface ContactLoadCallback {
		
	}

	/**
	 * Holds the adapter's own contacts list, not a copy, so appends made from the loader thread
	 * reach the adapter directly.
	 */
	public static class ContactsHandler extends Handler {
		public ArrayList<SpannedTextPair> contacts;
		public ContactLoadCallback callback;
		public ContactListAdapter adapter;

		public ContactsHandler(ArrayList<SpannedTextPair> contacts,
				ContactLoadCallback callback, ContactListAdapter adapter) {
			this.callback = callback;
			this.contacts = contacts;
			this.adapter = adapter;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// This runs on the loader thread, because the loader calls handleMessage directly. The
			// shared list is therefore changed off the UI thread, under its lock as the filter reads
			// it, and only the notify is posted.
			synchronized (contacts) {
				contacts.addAll((ArrayList<SpannedTextPair>) msg.obj);
			}
			((Activity) adapter.context).runOnUiThread(new NotifyDataRunnable(
					this));
		}
	}

	public class ContactLoaderThread extends Thread {
		public String column;
		public Uri[] uris;
		public Handler handler;
		/**
		 * Collects this thread's rows across every URI it queries, then is handed whole to the
		 * handler as the message object.
		 */
		public ArrayList<SpannedTextPair> results = new ArrayList<SpannedTextPair>();

		public ContactLoaderThread(String column, Uri[] uris, Handler handler) {
			this.column = column;
			this.uris = uris;
			this.handler = handler;
		}

		@Override
		public void run() {
			Looper.prepare();
			for (Uri uri : uris) {
				Cursor cur = context.getContentResolver().query(uri, null, null,
						null, null);
				if (cur != null) {
					while (cur.moveToNext()) {
						// A failure on a single row, such as a missing column, a non-numeric id or
						// a photo error, is logged and only that row is skipped; the loop goes on
						// with the next row.
						try {
							String name = cur.getString(cur
									.getColumnIndex(Contacts.DISPLAY_NAME));
							String item = cur
									.getString(cur.getColumnIndex(column));
							String contactId = cur.getString(cur
									.getColumnIndex(Contacts._ID));

							SpannableStringBuilder accountNameBuilder = new SpannableStringBuilder(
									name);
							SpannableStringBuilder itemBuilder = new SpannableStringBuilder(
									item);

							// The photo is looked up through the contact's URI built from _ID;
							// Long.parseLong throws on a non-numeric id, which the catch below
							// handles.
							InputStream contactPictureInputStream = Contacts
									.openContactPhotoInputStream(context
											.getContentResolver(), ContentUris
											.withAppendedId(Contacts.CONTENT_URI,
													Long.parseLong(contactId)));
							// When the contact has no photo the stream is null, so the pair is
							// built with a null picture.
							Bitmap contactPicture = contactPictureInputStream == null ? null
									: BitmapFactory
											.decodeStream(contactPictureInputStream);
							if (contactPictureInputStream != null) {
								contactPictureInputStream.close();
							}

							SpannedTextPair account = new SpannedTextPair(
									accountNameBuilder, itemBuilder,
									contactPicture);
							// Drops a pair that equals one already collected, as judged by
							// SpannedTextPair.equals, so a contact seen twice is kept once.
							if (!results.contains(account)) {
								results.add(account);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ErrorLogger.log(e);
						}
					}
					// A null cursor skips that URI entirely; otherwise the cursor is closed after
					// all of its rows are read.
					cur.close();
				}
			}

			// Delivered on this thread; the handler posts the UI update itself.
			Message message = new Message();
			message.obj = results;
			handler.handleMessage(message);
		}
	}

	/**
	 * The adapter's context must be an Activity, because ContactsHandler casts it to post the UI
	 * update.
	 */
	public void loadContacts() {
		int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS);
		// 0 is PackageManager.PERMISSION_GRANTED, so any other result clears loading and returns
		// without querying anything.
		if(permission != 0) {
			loading = false;
			return;
		}
				Uri[] uris;
				// The switch is on the constant BOTH, so the phone and email content URIs are both
				// queried, in that order, by the same thread.
				switch (ContactsAdapter.ContactType.BOTH) {
				case PHONE:
					uris = new Uri[] { Phone.CONTENT_URI };
					break;

				case EMAIL:
					uris = new Uri[] { Email.CONTENT_URI };
					break;

				case BOTH:
					uris = new Uri[] { Phone.CONTENT_URI, Email.CONTENT_URI };
					break;

				default:
					uris = new Uri[] { Phone.CONTENT_URI };
				}

				// The Phone.NUMBER column name is read from the rows of every URI in the array.
				new ContactLoaderThread(ContactsContract.CommonDataKinds.Phone.NUMBER,
						uris, new ContactsHandler(contacts, new ContactLoadCallback() {
							
						}, this)).start();

				// Set only after start(), so the loader thread may already be running by the time
				// this flag is true.
				loading = true;
	}
}
