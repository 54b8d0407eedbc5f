/*
 * Lets a signed-in user join an event by typing a six-character code into six single-character
 * boxes, or by tapping an event already stored in the local database. Every text change recomputes
 * the code from the boxes. If the typed length grew, send() checks connectivity and completeness,
 * validates the code and queries "GANAPP/<code>" through eventValueListener. A found event is
 * recorded under the Firebase user, saved to preferences and the local database, and the home
 * screen is launched; otherwise the boxes are cleared for another try. inputCode is the state that
 * all the text, key and click callbacks share.
 */
package com.mellavo.eesy.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.data.model.UserEvent;
import com.mellavo.eesy.database.ContentManager;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.eesylib.util.Utils;

public class CodeListFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, View.OnKeyListener
{
	/**
	 * Concatenated trimmed box contents as last recomputed by send, focusOnPreviousCharacter or
	 * onKey, or a code picked from the list. onTextChanged compares its length with the current
	 * typed length to tell a typed character from a deletion, and the listener uses it as the
	 * event code. Starting empty makes the first typed character count as growth.
	 */
	private String inputCode = "";
	/**
	 * Reference returned by the last Event.query call, kept so onStop can detach
	 * eventValueListener from it; null until a lookup has started.
	 */
	private DatabaseReference eventDatabaseReference;
	
	/**
	 * Boxes char1 to char6 give the code's characters from left to right.
	 */
	private EditText char1;
	private EditText char2;
	private EditText char3;
	private EditText char4;
	private EditText char5;
	private EditText char6;
	
	/**
	 * Header over the joined-events list, visible only when the local database returned at least
	 * one user event.
	 */
	private LinearLayout listLabelLayout;
	private ListView listView;

	// =================================================================================
	
	private ValueEventListener eventValueListener = new ValueEventListener()
	{
		@Override
		public void onDataChange(DataSnapshot dataSnapshot)
		{
			DebugLog.w(CodeListFragment.this, "onDataChange dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
			
			if(dataSnapshot.exists())
			{
				Event eventInfo = dataSnapshot.getValue(Event.class);
				DebugLog.w(CodeListFragment.this, "onDataChange eventInfo:" + ((eventInfo != null && eventInfo.name != null) ? eventInfo.name : "NULL") + "***");
				
				if(eventInfo != null)
				{
					// inputCode was set by send or onItemClick just before the query, so it names
					// the path that was looked up.
					String code = inputCode;
					String name = eventInfo.name;
					String startDate = eventInfo.startDate;
					String endDate = eventInfo.endDate;
					Stub stub = eventInfo.stub;
					
					UserEvent userEvent = new UserEvent(code, name, startDate, endDate);
					
					// Without a signed-in user the remote write is skipped, but the preference,
					// local insert and navigation steps below still run.
					String firebaseUserId = (authUtils.getCurrentUser() != null) ? authUtils.getCurrentUser().getUid() : null;
	
					DebugLog.w(CodeListFragment.this, "eventOutput firebaseUserId:" + ((firebaseUserId != null) ? firebaseUserId : "NULL") + "|userEvent:" + userEvent.printObject() + "***");
	
					if(firebaseUserId != null)
					{
						// The stub is written only inside this completion callback, as child
						// "stub" of the reference the write reports, so it always follows the
						// user-event write. It is also saved to preferences, but only when its
						// label is non-blank after trimming.
						User.addUserEvent(firebaseUserId, userEvent, new DatabaseReference.CompletionListener()
						{
							@Override
							public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
							{
								DebugLog.w(CodeListFragment.this, "onComplete databaseReference:" + ((databaseReference != null) ? databaseReference.getKey() : "NULL") + "|databaseError:" + ((databaseError != null) ? databaseError.getMessage() : "NULL") + "***");
								
								if(stub != null && FormatUtility.isValidTrim(stub.label))
								{
									PreferencesWrapper.setStub(getActivity(), stub);
									
									DatabaseReference userStubPath = databaseReference.child("stub");
									
									DebugLog.w(CodeListFragment.this, "onComplete userStubPath:" + userStubPath.getPath() + "***");

									try
									{
										userStubPath.setValue(stub, new DatabaseReference.CompletionListener()
										{
											@Override
											public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference)
											{
												DebugLog.w(CodeListFragment.this, "onComplete databaseReference:" + ((databaseReference != null) ? databaseReference.getKey() : "NULL") + "|databaseError:" + ((databaseError != null) ? databaseError.getMessage() : "NULL") + "***");
											}
										});
									}
									catch(DatabaseException e)
									{
										PrintException.print(CodeListFragment.this, e);
									}
								}
							}
						});
					}
					
					// The analytics, local insert and navigation happen only when the code was
					// stored in preferences; if setEventCode returns false, nothing further is
					// done here.
					if(PreferencesWrapper.setEventCode(getActivity(), code))
					{
						AnalyticsUtils.sendEvent("login_event", "item_name", code);
						
						// Insert Event in the local database
						ContentManager contentManager = ((MainApp)getActivity().getApplication()).openContentManager();
						
						// openContentManager may return null; the local insert is then skipped but
						// navigation still happens.
						if(contentManager != null)
						{
							contentManager.insertUserEvent(getActivity(), code, name, eventInfo.getStartDate(), eventInfo.getEndDate());
						}
						
						MainApp mainApp = (MainApp)getActivity().getApplication();
						// The content reference is set to the same "GANAPP/<code>" path that the
						// lookup used.
						MainApp.setContentDatabaseReference("GANAPP/" + code);
						
						AppUtils.launchHome(getActivity());
					}
				}
				else
				{
					// The node exists but did not map to an Event, so it is treated the same as an
					// unknown code.
					UIUtils.hideProgress(progressView, formContainer);
					Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();
					clearViews();
				}
			}
			else
			{
				UIUtils.hideProgress(progressView, formContainer);
				Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();
				clearViews();
			}
		}
	
		@Override
		public void onCancelled(DatabaseError databaseError)
		{
			// A cancelled query gets the same recovery as a missing event, so the user can type
			// the code again.
			DebugLog.w(CodeListFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() :"NULL") + "***");

			UIUtils.hideProgress(progressView, formContainer);
			Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();
			clearViews();
		}
	};
	
	// =================================================================================

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu is called and menu_code_list, with its logout entry, is
		// shown.
		setHasOptionsMenu(true);  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.container_code_list, container, false);
		
		// overridePendingTransition(0, 0) turns off the activity transition animation.
		setupCustomActionBar(rootView, getActivity().getResources().getColor(R.color.appDefaultColor), false, getString(R.string.navigation_myprofile));
		getActivity().overridePendingTransition(0, 0);

	    View buttonSnsContainer = rootView.findViewById(R.id.container_sns);
		
		// The SNS container is shown only when the stored preference says the login was through
		// SNS.
		if(!PreferencesWrapper.isSnsLogin(getActivity()))
		{
			buttonSnsContainer.setVisibility(View.GONE);
		}

		// progressView and formContainer are the inherited fields that UIUtils.showProgress and
		// hideProgress swap between the form and the spinner.
		progressView = rootView.findViewById(R.id.progress);
		formContainer = rootView.findViewById(R.id.container_form);
		
		TextView codeListWelcomeUserText = (TextView)rootView.findViewById(R.id.codeListWelcomeUserText);

		char1 = (EditText)rootView.findViewById(R.id.codeInputChar1);
		char2 = (EditText)rootView.findViewById(R.id.codeInputChar2);
		char3 = (EditText)rootView.findViewById(R.id.codeInputChar3);
		char4 = (EditText)rootView.findViewById(R.id.codeInputChar4);
		char5 = (EditText)rootView.findViewById(R.id.codeInputChar5);
		char6 = (EditText)rootView.findViewById(R.id.codeInputChar6);
		
		listLabelLayout = (LinearLayout)rootView.findViewById(R.id.codeListLabelLayout);
		listView = (ListView)rootView.findViewById(R.id.codeListView);

		formContainer.setOnClickListener(this);

		// One watcher and one key listener serve all six boxes, which is why each callback rereads
		// every box instead of relying on the view that fired.
		char1.addTextChangedListener(this);
		char2.addTextChangedListener(this);
		char3.addTextChangedListener(this);
		char4.addTextChangedListener(this);
		char5.addTextChangedListener(this);
		char6.addTextChangedListener(this);

		char1.setOnKeyListener(this);
		char2.setOnKeyListener(this);
		char3.setOnKeyListener(this);
		char4.setOnKeyListener(this);
		char5.setOnKeyListener(this);
		char6.setOnKeyListener(this);

		ContentManager contentManager = ((MainApp)getActivity().getApplication()).openContentManager();
		// With no content manager the cursor is null, so the adapter reports zero rows and the
		// label is hidden below.
		Cursor userEventCursor = (contentManager != null) ? contentManager.selectAllUserEvents() : null;

		CodeListAdapter eventListAdapter = new CodeListAdapter(getActivity(), userEventCursor);
		listView.setAdapter(eventListAdapter);
		listView.setOnItemClickListener(this);
		
		if(userEventCursor != null && userEventCursor.getCount() > 0)
		{
			listLabelLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			listLabelLayout.setVisibility(View.GONE);
		}
		
        User user = null;
        
        // The first User in Realm supplies the welcome name; with no user, the layout's own text
        // stays.
        if(userRealm != null)
        {
	        user = userRealm.where(User.class).findFirst();
        }
		
		if(user != null)
		{
			codeListWelcomeUserText.setText(user.getFirstName() + "!");
		}

		return rootView;
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		validateForm();
	}
	
	@Override
	public void onStop()
	{
		// Detaching here means a lookup result that arrives after stop is not delivered to the
		// listener, so it cannot toast or launch home.
		if(eventDatabaseReference != null)
		{
			eventDatabaseReference.removeEventListener(eventValueListener);
		}
		
		super.onStop();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Hides the keyboard for whichever view has focus as the view is torn down.
		UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
		
		if(listView != null && listView.getAdapter() instanceof CodeListAdapter)
		{
			CodeListAdapter eventListAdapter = (CodeListAdapter)listView.getAdapter();
			
			if(eventListAdapter.cursor != null)
			{
				eventListAdapter.cursor.close();
			}
			
			eventListAdapter.setData(null);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_code_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// The setting item opens the logout confirmation and consumes the selection.
			case R.id.action_setting:
			{
				showLogoutNotice(getActivity());
				
				return true;
			}
			
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}

	/**
	 * validateForm is required by the input-watcher callback and is empty, so the call in onStart
	 * does nothing.
	 */
	@Override
	public void validateForm()
	{
	}
	
	/**
	 * Used on the deletion path: recomputes inputCode and moves focus back to the last filled box
	 * before an empty one. The pair checks run in order, so the last match wins. With "A","B" and
	 * four empty boxes, only the pair 2-3 matches and char2 gets focus. With "A","","C" and three
	 * empty boxes, pairs 1-2 and 3-4 match and focus ends on char3.
	 */
	private void focusOnPreviousCharacter()
	{
		String character1 = char1.getEditableText().toString().trim();
		String character2 = char2.getEditableText().toString().trim();
		String character3 = char3.getEditableText().toString().trim();
		String character4 = char4.getEditableText().toString().trim();
		String character5 = char5.getEditableText().toString().trim();
		String character6 = char6.getEditableText().toString().trim();
		
		inputCode = (character1 + character2 + character3 + character4 + character5 + character6).trim();
		
		DebugLog.w(this, "focusOnPreviousCharacter inputCode:" + ((inputCode != null) ? inputCode : "NULL") + "|character1:" + character1 + "|character2:" + character2 + "|character3:" + character3 + "|character4:" + character4 + "|character5:" + character5 + "|character6:" + character6 + "***");
		
		if(character1 != null && character1.length() > 0 && character2 != null && character2.length() == 0)
		{
			char1.requestFocus();
		}
		
		if(character2 != null && character2.length() > 0 && character3 != null && character3.length() == 0)
		{
			char2.requestFocus();
		}
		
		if(character3 != null && character3.length() > 0 && character4 != null && character4.length() == 0)
		{
			char3.requestFocus();
		}
		
		if(character4 != null && character4.length() > 0 && character5 != null && character5.length() == 0)
		{
			char4.requestFocus();
		}
		
		if(character5 != null && character5.length() > 0 && character6 != null && character6.length() == 0)
		{
			char5.requestFocus();
		}
	}
	
	/**
	 * Called when the typed length grew. When offline it shows a toast and returns before
	 * inputCode is recomputed.
	 */
	private void send()
	{
	    if (!DeviceUtils.isOnline(context))
	    {
	        Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
	        return;
	    }
		else
		{
			String character1 = char1.getEditableText().toString().trim();
			String character2 = char2.getEditableText().toString().trim();
			String character3 = char3.getEditableText().toString().trim();
			String character4 = char4.getEditableText().toString().trim();
			String character5 = char5.getEditableText().toString().trim();
			String character6 = char6.getEditableText().toString().trim();

			inputCode = (character1 + character2 + character3 + character4 + character5 + character6).trim();
			
			DebugLog.w(CodeListFragment.this, "send inputCode:" + ((inputCode != null) ? inputCode : "NULL") + "|character1:" + character1 + "|character2:" + character2 + "|character3:" + character3 + "|character4:" + character4 + "|character5:" + character5 + "|character6:" + character6 + "***");
    		
    		// Same pair test as focusOnPreviousCharacter, but focus moves forward to the empty box
    		// after a filled one. With "A","B" and four empty boxes, focus goes to char3.
    		if(character1 != null && character1.length() > 0 && character2 != null && character2.length() == 0)
    		{
    			char2.requestFocus();
    		}
    		
    		if(character2 != null && character2.length() > 0 && character3 != null && character3.length() == 0)
    		{
    			char3.requestFocus();
    		}
    		
    		if(character3 != null && character3.length() > 0 && character4 != null && character4.length() == 0)
    		{
    			char4.requestFocus();
    		}
    		
    		if(character4 != null && character4.length() > 0 && character5 != null && character5.length() == 0)
    		{
    			char5.requestFocus();
    		}
    		
    		if(character5 != null && character5.length() > 0 && character6 != null && character6.length() == 0)
    		{
    			char6.requestFocus();
    		}

			// The lookup runs only when all six boxes are non-empty. After five characters
			// inputCode has length 5; typing the sixth gives newCount 6 > 5, send recomputes the
			// six-character code and passes this check.
			if(character1 == null || character1.length() == 0 || character2 == null || character2.length() == 0 || character3 == null || character3.length() == 0 || character4 == null || character4.length() == 0 || character5 == null || character5.length() == 0 || character6 == null || character6.length() == 0)
			{
				return;
			}
			
			UIUtils.showProgress(true, progressView, formContainer);
			
			UIUtils.hideKeyboard(char1, getActivity());
			
			// An invalid code keeps the box contents and only restores the form, re-enabling back
			// navigation.
			if(Utils.isCodeValid(inputCode))
			{
				// Event.query attaches eventValueListener, and the returned reference is stored
				// for removal in onStop.
				eventDatabaseReference = Event.query(FirebaseDatabase.getInstance().getReference("GANAPP/" + inputCode), eventValueListener);
			}
			else
			{
				Toast.makeText(context, getString(R.string.error_code_message), Toast.LENGTH_SHORT).show();
				allowBackNav = true;
				UIUtils.hideProgress(progressView, formContainer);
			}
		}
	}
	
	/**
	 * Each setText("") fires onTextChanged while the watchers are attached. Clearing char1 of a
	 * full code gives newCount 5, which is below 6, so focusOnPreviousCharacter runs and shortens
	 * inputCode to 5; the later clears bring it down to "", ready for fresh typing.
	 */
	private void clearViews()
	{
		DebugLog.w(CodeListFragment.this, "clearViews");

		char1.setText("");
		char2.setText("");
		char3.setText("");
		char4.setText("");
		char5.setText("");
		char6.setText("");
		
		char1.requestFocus();
		UIUtils.showSoftKeyboard(getActivity());
	}
	
	/**
	 * Clears the event preferences before the Firebase sign-out; doPostLogout runs only once the
	 * sign-out listener reports completion. Cancel just dismisses the dialog.
	 */
	private void showLogoutNotice(final Context context)
	{
		new AlertDialog.Builder(context).setMessage(context.getString(R.string.confirm_logout)).setPositiveButton(context.getString(R.string.logout), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				AnalyticsUtils.sendEvent("logout");
				PreferencesWrapper.clearAllEventData(context);

				authUtils.doFirebaseSignOut(getActivity(), new AuthUtils.OnSignOutListener()
				{
					@Override
					public void onPostLogout()
					{
						AppUtils.doPostLogout(getActivity());
					}
				});
			}
		}).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).show();
	}
	
	// =================================================================================
	
	@Override
	public void onClick(View v)
	{
		// Any click hides the keyboard. A tap on the form background does nothing more; other
		// views go to the base class handler.
		UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

		switch(v.getId())
		{
			case R.id.container_form:
			{
				break;
			}
	
			default:
			{
				super.onClick(v);
				
				break;
			}
		}
	}
	
	/**
	 * id is the row's "_id" value from the adapter's getItemId. Its user_event_code goes to the
	 * same Firebase lookup that send uses, without showing the progress view, and a code that
	 * fails Utils.isCodeValid is ignored without feedback.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, final long id)
	{
		ContentManager contentManager = ((MainApp)getActivity().getApplication()).openContentManager();
		Cursor userEventCursor = (contentManager != null) ? contentManager.selectUserEvent(id) : null;
		
		DebugLog.w(this, "onItemClick id:" + id + "|position:" + position + "|cursorCount:" + ((userEventCursor != null) ? userEventCursor.getCount() : "NULL") + "***");
		
		if(userEventCursor != null && userEventCursor.getCount() > 0)
		{
			userEventCursor.moveToFirst();
			
			int eventCodeColumnIndex = userEventCursor.getColumnIndex("user_event_code");
			String eventCode = userEventCursor.getString(eventCodeColumnIndex);

			DebugLog.w(this, "onItemClick eventCode:" + ((eventCode != null) ? eventCode : "NULL") + "***");
			
			if(Utils.isCodeValid(eventCode))
			{
				inputCode = eventCode;
				eventDatabaseReference = Event.query(FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode), eventValueListener);
			}
		}
		
		if(userEventCursor != null)
		{
			userEventCursor.close();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
	{
	}
	
	/**
	 * Growth of the total trimmed length over inputCode means a character was typed, so send runs;
	 * an equal or smaller length means deletion or replacement, so focus moves back. With
	 * inputCode "AB", typing "C" into box 3 gives 3 > 2 and calls send. Overwriting a character
	 * keeps the count equal and takes the focus path, which recomputes inputCode.
	 */
	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count)
	{
		String character1 = char1.getEditableText().toString().trim();
		String character2 = char2.getEditableText().toString().trim();
		String character3 = char3.getEditableText().toString().trim();
		String character4 = char4.getEditableText().toString().trim();
		String character5 = char5.getEditableText().toString().trim();
		String character6 = char6.getEditableText().toString().trim();

		int newCount = (character1.length() + character2.length() + character3.length() + character4.length() + character5.length() + character6.length());

		DebugLog.w(this, "onTextChanged charSequence:" + ((charSequence == null) ? "NULL" : charSequence) + "|newCount:" + newCount + "|inputCodeLength:" + inputCode.length() + "***");
		
		if(newCount > inputCode.length())
		{
			send();
		}
		else
		{
			focusOnPreviousCharacter();
		}
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
	}

	/**
	 * Handles backspace pressed in an empty box: the filled box to its left is cleared and
	 * focused. The watchers are detached first so that this setText("") does not run send or the
	 * focus logic; inputCode is recomputed by hand and the watchers are reattached. With "A","B"
	 * and focus in empty char3, char2 is cleared and focused and inputCode becomes "A". Returning
	 * false leaves the key event unconsumed.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event)
	{
		DebugLog.w(this, "onKey keyCode:" + keyCode + "|KeyEvent.KEYCODE_DEL:" + KeyEvent.KEYCODE_DEL + "|eventAction:" + event.getAction() + "|KeyEvent.ACTION_DOWN:" + KeyEvent.ACTION_DOWN + "***");

		if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			char1.removeTextChangedListener(this);
			char2.removeTextChangedListener(this);
			char3.removeTextChangedListener(this);
			char4.removeTextChangedListener(this);
			char5.removeTextChangedListener(this);
			char6.removeTextChangedListener(this);
			
			int viewId = view.getId();
			String character1 = char1.getEditableText().toString().trim();
			String character2 = char2.getEditableText().toString().trim();
			String character3 = char3.getEditableText().toString().trim();
			String character4 = char4.getEditableText().toString().trim();
			String character5 = char5.getEditableText().toString().trim();
			String character6 = char6.getEditableText().toString().trim();
			
    		DebugLog.w(this, "onKey viewId:" + viewId + "|inputCode:" + ((inputCode != null) ? inputCode : "NULL") + "|character1:" + character1 + "|character2:" + character2 + "|character3:" + character3 + "|character4:" + character4 + "|character5:" + character5 + "|character6:" + character6 + "***");
			
			if((character1 != null && character1.length() > 0 && character2 != null && character2.length() == 0) && viewId == R.id.codeInputChar2)
			{
				char1.setText("");
				char1.requestFocus();
			}

			if((character2 != null && character2.length() > 0 && character3 != null && character3.length() == 0) && viewId == R.id.codeInputChar3)
			{
				char2.setText("");
				char2.requestFocus();
			}

			if((character3 != null && character3.length() > 0 && character4 != null && character4.length() == 0) && viewId == R.id.codeInputChar4)
			{
				char3.setText("");
				char3.requestFocus();
			}

			if((character4 != null && character4.length() > 0 && character5 != null && character5.length() == 0) && viewId == R.id.codeInputChar5)
			{
				char4.setText("");
				char4.requestFocus();
			}

			if((character5 != null && character5.length() > 0 && character6 != null && character6.length() == 0) && viewId == R.id.codeInputChar6)
			{
				char5.setText("");
				char5.requestFocus();
			}
			
			inputCode = (char1.getEditableText().toString().trim() + char2.getEditableText().toString().trim() + char3.getEditableText().toString().trim() + char4.getEditableText().toString().trim() + char5.getEditableText().toString().trim() + char6.getEditableText().toString().trim()).trim();
			
			char1.addTextChangedListener(this);
			char2.addTextChangedListener(this);
			char3.addTextChangedListener(this);
			char4.addTextChangedListener(this);
			char5.addTextChangedListener(this);
			char6.addTextChangedListener(this);
		}
		
		return false;
	}
	
	// =================================================================================
	
	private class CodeListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private Cursor cursor;

		public CodeListAdapter(Context context, Cursor cursor)
		{
			inflater = LayoutInflater.from(context);
			this.cursor = cursor;
		}

		public void setData(Cursor cursor)
		{
			this.cursor = cursor;
		}

		@Override
		public int getCount()
		{
			// A null cursor yields an empty list.
			return (cursor == null) ? 0 : cursor.getCount();
		}

		@Override
		public String getItem(int position)
		{
			if(cursor == null)
			{
				return null;
			}
			
			cursor.moveToPosition(position);
			String eventName = cursor.getString(cursor.getColumnIndex("user_event_name"));
			
			return eventName;
		}

		@Override
		public long getItemId(int position)
		{
			if(cursor == null)
			{
				// -1 marks that there is no cursor to read an id from.
				return -1;
			}
			
			cursor.moveToPosition(position);
			long contentId = cursor.getLong(cursor.getColumnIndex("_id"));
			
			return contentId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			// Rows are reused through the view holder stored in the tag, so only newly inflated
			// views look up their children.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.item_code_list, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			holder.bind(position);

			return convertView;
		}

		private class ViewHolder
		{
			TextView eventDate;
			TextView eventMonth;
			TextView eventName;

			public ViewHolder(View view)
			{
				eventDate = (TextView)view.findViewById(R.id.codeListItemDate);
				eventMonth = (TextView)view.findViewById(R.id.codeListItemMonth);
				eventName = (TextView)view.findViewById(R.id.codeListItemEventName);
			}

			public void bind(int position)
			{
				// Guards against a missing cursor or a position past the row count, leaving the
				// row's previous text in place.
				if(cursor != null && position < getCount())
				{
					cursor.moveToPosition(position);
					
					// The start time is formatted twice, with "dd" for the day of the month and
					// "MMM" for the short month; null results are shown as empty text.
					long eventTime = cursor.getLong(cursor.getColumnIndex("user_event_start_time"));
					
					String eventDateText = TimeUtils.getFormattedDate(eventTime, "dd");
					String eventMonthText = TimeUtils.getFormattedDate(eventTime, "MMM");
					String eventNameText = cursor.getString(cursor.getColumnIndex("user_event_name"));
	
					eventDate.setText((eventDateText == null) ? "" : eventDateText);
					eventMonth.setText((eventMonthText == null) ? "" : eventMonthText);
					eventName.setText((eventNameText == null) ? "" : eventNameText);
				}
			}
		}
	}
}
