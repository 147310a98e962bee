/*
 * Runs a cash-out request form. The user picks an amount from a spinner, sees the net payout after
 * deductions and, if no bank is on file, enters bank, account, owner, two birth parts and an
 * address. On every resume CashInfoTask fetches the balance and any registered bank, then shows
 * either the entry block or the cancel block. The request button checks the inputs against the
 * fetched balance and, after a confirm dialog, runs CashSubmitTask; the cancel button confirms and
 * runs CashDeleteTask. Each task posts user and device identifiers, and hands the activity's
 * progressDialog from its background step to its UI step.
 */
package me.calrivik.chat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import common.text.TextUtil;

import common.util.AppUtil;

import app.lock.LockAwareActivity;

import app.chat.LoadingDialog;
import app.chat.MoneyAdapter;

import app.ui.listeners.CashFormJuminDeleteNoopListener;
import app.ui.listeners.CashFormJuminFinishListener;
import app.ui.listeners.CashFormJuminKoreaSmsListener;
import app.ui.listeners.CashFormJuminSaveListener;
import app.ui.listeners.CashFormJuminSubmitNoopListener;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import me.calrivik.chat.MainActivity;
import me.calrivik.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CashFormJumin extends LockAwareActivity {
	/**
	 * Set to this instance in onCreate; the tasks use it as the context for dialogs and
	 * preferences.
	 */
	public static Context currentActivity;

	/**
	 * Shared by all three tasks: each onPreExecute replaces it, and each onPostExecute dismisses
	 * whichever dialog is current.
	 */
	public LoadingDialog progressDialog;
	/**
	 * Written in doInBackground by the info and submit tasks and read back in their onPostExecute;
	 * the delete task keeps its own copies.
	 */
	public JSONObject response;
	public int resultCode;
	public String message, cashSno;
	
	public LinearLayout layId, layCancel;
	
	public TextView txtBank, txtFee, txtPoint, txtPoint2;
	public EditText edtBank, edtAccount, edtOwner, edtAddress, edtBirth1, edtBirth2;
	public Spinner spnMoney;
	
	public Button btnCall, btnCancel;
	
	/**
	 * Balance from the last successful info fetch. It stays 0 until then, so any positive amount
	 * fails the balance check.
	 */
	public int pointAll = 0;
	/**
	 * An empty bankId means no bank is on file. selectedMoney keeps the raw spinner text from the
	 * last request click.
	 */
	public String bankId, selectedMoney;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_form_jumin);
        
        TextView txtTitle = findViewById (R.id.txt_page_title);
        txtTitle.setText(R.string.title_cash_input);
        
        RelativeLayout layBack = findViewById(R.id.lay_back);
        layBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        
        currentActivity = this;
        // Cleared before the first fetch, so the bank-field checks apply until the server returns
        // a bank.
        bankId = "";
        
        layId = (LinearLayout) findViewById (R.id.layId);
        layCancel = (LinearLayout) findViewById (R.id.layCancel);
        
		ScrollView scrollView = (ScrollView) findViewById (R.id.layScroll);
		
		txtPoint = (TextView) findViewById (R.id.txtPoint);
		txtPoint2 = (TextView) findViewById (R.id.txtPoint2);
		edtBank = (EditText) findViewById (R.id.edtBank);
		edtAccount = (EditText) findViewById (R.id.edtAccount);
		edtOwner = (EditText) findViewById (R.id.edtOwner);
		txtFee = (TextView) findViewById (R.id.txtFee);
		
		txtBank = (TextView) findViewById (R.id.txtBank);
		edtAddress = (EditText) findViewById (R.id.edtAddress);
		edtBirth1 = (EditText) findViewById (R.id.edtBirth1);
		edtBirth2 = (EditText) findViewById (R.id.edtBirth2);
		
		// Position 0 is a prompt, not an amount; the fee listener and the request button both
		// treat item 0 as "nothing chosen".
		final String[] strMoney = {
				this.getResources ().getString (R.string.str_money),
				this.getResources ().getString (R.string.str_money3),
				this.getResources ().getString (R.string.str_money5),
				this.getResources ().getString (R.string.str_money10),
				this.getResources ().getString (R.string.str_money20),
				this.getResources ().getString (R.string.str_money30),
				this.getResources ().getString (R.string.str_money40),
				this.getResources ().getString (R.string.str_money50),
				this.getResources ().getString (R.string.str_money60),
				this.getResources ().getString (R.string.str_money70),
				this.getResources ().getString (R.string.str_money80),
				this.getResources ().getString (R.string.str_money90),
				this.getResources ().getString (R.string.str_money100),
				this.getResources ().getString (R.string.str_money200),
				this.getResources ().getString (R.string.str_money300),
				};
		// Items are added in array order, so spinner positions match the order of strMoney.
		MoneyAdapter moneyAdapter = new MoneyAdapter (CashFormJumin.this);
		
		for (int i = 0; i < strMoney.length; i++) {
			moneyAdapter.items.add (strMoney[i]);
		}
		
		spnMoney = (Spinner) findViewById(R.id.spnMoney);
		spnMoney.setAdapter (moneyAdapter);
		
		spnMoney.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
			@Override
			public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
				String strPoint = "";
				// The prompt at position 0 leaves the payout text empty.
				if (position > 0) {
					// Strips the commas and the suffix made of a space plus str_honey before
					// parsing, e.g. "10,000" plus that suffix becomes 10000. Integer.valueOf
					// throws NumberFormatException if any other text remains.
					int money = Integer.valueOf (String.valueOf (spnMoney.getSelectedItem ()).replace (",", "")
							.replace (TextUtil.prefixed (" ").append (getResources ().getString (R.string.str_honey))
									.toString (), ""));
					
					// 11.7% of the amount is deducted, and the int cast truncates it: 10000 gives
					// 1170.
					int tax = (int) ((double) money * 0.117);
					
					// 3% fee plus 10% on top of it, rounded to the nearest ten
					double ppoint = (double) (money - tax) * 0.03;
					// Math.round returns a long, so adding 5 and dividing by 10 is integer
					// division and the floor changes nothing. For 10000: ppoint = 8830 * 0.03 =
					// 264.9, then round(291.39) = 291, (291 + 5) / 10 = 29, and the fee is 290.
					int fee = (int) (Math.floor ((Math.round (0.1 * ppoint + ppoint) + 5) / 10) * 10.0);
					
					// Net payout, e.g. 10000 - 1170 - 290 = 8540.
					int point = money - tax - fee;
					
					// Uses US grouping, so 8540 shows as "8,540" followed by the won string and
					// the bracketed fee note.
					strPoint =
							NumberFormat.getNumberInstance (Locale.US)
									.format (point) + getResources ().getString (R.string.str_won) + "\n(" +
									getResources ().getString (R.string.str_susu) + ")";
				}
				txtFee.setText (strPoint);
			}
			
			@Override
			public void onNothingSelected (AdapterView<?> adapterView) {
			}
		});
		
		btnCall = (Button) findViewById (R.id.btnCall);
		btnCall.setOnClickListener (new View.OnClickListener () {
			public void onClick (View view) {
				// Captured here because CashSubmitTask sends this exact text later.
				selectedMoney = String.valueOf (spnMoney.getSelectedItem ());
				
				AlertDialog.Builder alertCheck = null;
				
				// Matching the text of item 0 detects the prompt entry.
				if (String.valueOf (spnMoney.getItemAtPosition (0)).equals (selectedMoney)) {
					alertCheck = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle (R.string.infor)
							.setMessage (R.string.str_money_not)
							.setPositiveButton (R.string.confirm,
									new DialogInterface.OnClickListener () {
										public void onClick (DialogInterface dialog, int which) {
											spnMoney.requestFocus ();
										}
									});
					
				} else {
					// Parsed the same way as in the fee listener. The gross amount, not the net
					// payout, is compared with the balance.
					int chk = Integer.valueOf (selectedMoney.replace (",", "")
							.replace (TextUtil.prefixed (" ").append (getResources ().getString (R.string.str_honey))
									.toString (), ""));
					
					if (pointAll < chk) {
						
						alertCheck = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
								.setTitle (R.string.infor)
								.setMessage (R.string.str_money_over)
								.setPositiveButton (R.string.confirm,
										new DialogInterface.OnClickListener () {
											public void onClick (DialogInterface dialog, int which) {
												spnMoney.requestFocus ();
											}
										});
						
					} else {
						
						// The field checks run only when no bank is on file. They stop at the
						// first empty field, in the order bank, account, owner, either birth part,
						// address. Confirming the alert focuses that field, or birth part one for
						// the birth check.
						if (bankId.equals ("")) {
							if (TextUtil.textLength (edtBank) == 0) {
								alertCheck = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
										.setTitle (R.string.infor)
										.setMessage (R.string.str_bank_not)
										.setPositiveButton (R.string.confirm,
												new DialogInterface.OnClickListener () {
													public void onClick (DialogInterface dialog, int which) {
														edtBank.requestFocus ();
													}
												});
								
							} else if (TextUtil.textLength (edtAccount) == 0) {
								alertCheck = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
										.setTitle (R.string.infor)
										.setMessage (R.string.str_account_not)
										.setPositiveButton (R.string.confirm,
												new DialogInterface.OnClickListener () {
													public void onClick (DialogInterface dialog, int which) {
														edtAccount.requestFocus ();
													}
												});
								
							} else if (TextUtil.textLength (edtOwner) == 0) {
								alertCheck = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
										.setTitle (R.string.infor)
										.setMessage (R.string.str_owner_not)
										.setPositiveButton (R.string.confirm,
												new DialogInterface.OnClickListener () {
													public void onClick (DialogInterface dialog, int which) {
														edtOwner.requestFocus ();
													}
												});
								
							} else if (TextUtil.textLength (edtBirth1) == 0 || TextUtil.textLength (edtBirth2) == 0) {
								alertCheck = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
										.setTitle (R.string.infor)
										.setMessage (R.string.str_real_jumin)
										.setPositiveButton (R.string.confirm,
												new DialogInterface.OnClickListener () {
													public void onClick (DialogInterface dialog, int which) {
														edtBirth1.requestFocus ();
													}
												});
								
							} else if (TextUtil.textLength (edtAddress) == 0) {
								alertCheck = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
										.setTitle (R.string.infor)
										.setMessage (R.string.str_real_address)
										.setPositiveButton (R.string.confirm,
												new DialogInterface.OnClickListener () {
													public void onClick (DialogInterface dialog, int which) {
														edtAddress.requestFocus ();
													}
												});
								
							}
						}
					}
				}
				// A null builder means every check passed, so only then is the submit confirmation
				// offered.
				if (alertCheck != null) {
					alertCheck.show ();
					
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder (CashFormJumin.this, AlertDialog.THEME_HOLO_LIGHT);
					alert.setTitle (R.string.confirm);
					alert.setMessage (getString (R.string.cash_go_ok));

					alert.setPositiveButton (getString (R.string.confirm), new DialogInterface.OnClickListener () {
								public void onClick (DialogInterface dialog, int which) {
									// The request is sent only from the positive button; the
									// negative button just closes the dialog.
									new CashSubmitTask ().execute ();
								}
							}).setNegativeButton (getString (R.string.cancel), new DialogInterface.OnClickListener () {
								public void onClick (DialogInterface dialog, int which) {}
							});
					alert.show ();
				}
			}
		});
		
		btnCancel = (Button) findViewById (R.id.btnCancel);
		btnCancel.setOnClickListener (new View.OnClickListener () {
			public void onClick (View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT);
				
				alert.setTitle (getString(R.string.confirm));
				alert.setMessage (getString (R.string.cash_delete_confirm));
				
				alert.setPositiveButton (R.string.confirm, new DialogInterface.OnClickListener () {
					public void onClick (DialogInterface dialog, int whichButton) {
						// Deletion runs only after this confirmation.
						new CashDeleteTask().execute ();
					}
				}).setNegativeButton (R.string.cancel, new DialogInterface.OnClickListener () {
					public void onClick (DialogInterface dialog, int which) {}
				});
				alert.show ();
				
			}
		});
    }
	
    @Override
    public void onResume() {
        super.onResume();
		// The flag stays true while this screen is in front; onPause sets it back to false.
		MainActivity.skipRefresh = true;
        // The fetch runs on every resume, so the balance and the bank or cancel block refresh
        // whenever the user returns.
        new CashInfoTask ().execute ();
    }
	
    @Override
    public void onBackPressed () {
		// The hardware back key asks before leaving. The title-bar back area calls finish()
		// directly and skips this dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder (CashFormJumin.this, AlertDialog.THEME_HOLO_LIGHT);
		
		alert.setTitle (R.string.confirm);
    	alert.setMessage (R.string.info_input_out);
		alert.setPositiveButton (R.string.exit, new DialogInterface.OnClickListener () {
			public void onClick (DialogInterface dialog, int whichButton) {
				finish ();
			}
		}).setNegativeButton (R.string.gogo, new DialogInterface.OnClickListener () {
			public void onClick (DialogInterface dialog, int which) {}
		});
		alert.show ();

    }
	
	@Override
	public void onDestroy () {
		super.onDestroy ();
	}
	
	@Override
	public void onPause () {
		super.onPause ();
		MainActivity.skipRefresh = false;
	}
	
    /**
     * Loads the balance and any registered bank, then switches the form between the entry block
     * and the cancel block.
     */
    public class CashInfoTask extends AsyncTask<String, String, Object> {
		/**
		 * Gives code that holds the task, such as the listeners built with it, a reference to the
		 * activity.
		 */
		public final CashFormJumin cashForm = CashFormJumin.this;

        @Override
		public Object doInBackground (String... strings) {
            HashMap<String, String> params = new HashMap<>();
            
            // The same identity parameters (user number, device fields, app code) go with all
            // three requests.
            params.put ("user_sno", AppUtil.getPref (currentActivity, "user_sno"));
            TextUtil.putDevice (currentActivity, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put ("user_app", "HT1");

            // A null result is reported as a network problem in onPostExecute.
            response = AppUtil.post ("https://app.chat.example/chat/cash_korea_info.php", params);
            
            if (response != null) {
				try {
					resultCode = response.getInt ("success");
					message = response.getString ("message");
					// The keys are read in order. If one is missing, JSONException stops the
					// reads, so the later fields keep their previous values.
					bankId = response.getString ("id_bank");
					
				} catch (JSONException e) {
					e.printStackTrace ();
				}
			}
			return null;
        }
		
		@Override
		public void onPostExecute (Object result) {
			
			if (progressDialog != null) progressDialog.dismiss ();
			
			if (response == null) {
				AppUtil.toast (CashFormJumin.this, getString (R.string.internet_nogood));
				
			} else {
				
				if (resultCode == 1) {
					
					// A non-empty bankId hides the entry fields, shows the cancel block and
					// renders the bank text as HTML.
					if (!bankId.equals ("")) {
						layId.setVisibility (View.GONE);
						layCancel.setVisibility(View.VISIBLE);
						txtBank.setText (Html.fromHtml (bankId));
						
					} else {
						layId.setVisibility (View.VISIBLE);
						layCancel.setVisibility(View.GONE);
					}
					
					try {
						// point_all becomes the balance used by the request checks and is saved as
						// the user_point preference; point_all2 is only displayed.
						pointAll = response.getInt ("point_all");
						int point2 = response.getInt ("point_all2");
						
						txtPoint.setText (NumberFormat.getNumberInstance (Locale.US).format (pointAll));
						txtPoint2.setText (NumberFormat.getNumberInstance (Locale.US).format (point2));
						AppUtil.putPref(currentActivity, "user_point", pointAll);
						
					} catch (JSONException e) {
						e.printStackTrace ();
					}
					
				} else {
					// Any success value other than 1 shows the server message, with a listener
					// built from this task.
					new AlertDialog.Builder (CashFormJumin.this,
							AlertDialog.THEME_HOLO_LIGHT)
							.setTitle (R.string.infor)
							.setMessage (message)
							.setPositiveButton (R.string.confirm, new CashFormJuminFinishListener (this)).show ();
				}
			}
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.show(CashFormJumin.this, true);
		}
        
    }
	
    /**
     * Sends the form fields and the chosen amount, then reports the server's result in a dialog.
     */
    public class CashSubmitTask extends AsyncTask<String, String, Object> {
		public final CashFormJumin cashForm = CashFormJumin.this;
		
		@Override
		public Object doInBackground (String... strings) {
            HashMap<String, String> params = new HashMap<String, String>();
            
            TextUtil.putText (edtBank, params, "cash_bank");
            TextUtil.putText (edtAccount, params, "cash_account");
            TextUtil.putText (edtOwner, params, "cash_owner");
            // Sent as the displayed text, commas and suffix included, not as the parsed number
            // used in the checks.
            params.put ("cash_point", selectedMoney);
            
            TextUtil.putText (edtBirth1, params, "auth_birth1");
            TextUtil.putText (edtBirth2, params, "auth_birth2");
            TextUtil.putText (edtAddress, params, "auth_address");
            
            params.put ("user_sno", AppUtil.getPref (currentActivity, "user_sno"));
            TextUtil.putDevice (currentActivity, "user_uuid", params, "user_uuid", "user_device", "A");
            params.put ("user_app", "HT1");
			
            response = AppUtil.post ("https://app.chat.example/chat/cash_form_korea.php", params);
            
			if (response != null) {
				try {
					resultCode = response.getInt ("success");
					message = response.getString ("message");
					// If the cash_sno key is missing, the exception leaves cashSno unchanged, but
					// resultCode and message are already set.
					cashSno = response.getString ("cash_sno");
					
				} catch (JSONException e) {
					e.printStackTrace ();
				}
			}
			
			return null;
        }
        
        @Override
		public void onPreExecute () {
			super.onPreExecute ();
			progressDialog = LoadingDialog.show (CashFormJumin.this, true);
        }
		
		@Override
		public void onPostExecute (Object result) {
			if (progressDialog != null) progressDialog.dismiss ();
			
			if (response == null) {
				AppUtil.toast (CashFormJumin.this, getString (R.string.internet_nogood));
				
			} else {
				AlertDialog.Builder alert;
				// A success value of 0 means failure; any other value shows a completion dialog
				// that cannot be dismissed by tapping outside or pressing back.
				if (resultCode == 0) {
					alert = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle (R.string.fail)
							.setMessage (message)
							.setPositiveButton (R.string.confirm, new CashFormJuminSubmitNoopListener (this));
				} else {
					
					alert = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle (R.string.infor).setMessage (message)
							.setTitle (R.string.str_complete).setCancelable (false)
							.setPositiveButton (R.string.confirm, new CashFormJuminKoreaSmsListener (this));
				}
				
				alert.show ();
			}
		}
		
	}
	
	/**
	 * Asks the server to remove the registered bank entry and reports the result.
	 */
	public class CashDeleteTask extends AsyncTask<String, String, Object> {
		public final CashFormJumin cashForm = CashFormJumin.this;
		/**
		 * Shadows the activity's fields, so a delete result never overwrites the values the other
		 * tasks rely on.
		 */
		public int resultCode;
		public String message;
		
		@Override
		public Object doInBackground (String... strings) {
			HashMap<String, String> params = new HashMap<String, String>();
			
			
			params.put ("user_sno", AppUtil.getPref (currentActivity, "user_sno"));
			TextUtil.putDevice (currentActivity, "user_uuid", params, "user_uuid", "user_device", "A");
			params.put ("user_app", "HT1");
			
			JSONObject json = AppUtil.post("https://app.chat.example/chat/cash_korea_delete.php", params);
			if (json != null) {
				try {
					resultCode = json.getInt ("success");
					message = json.getString ("message");
				} catch (JSONException e) {
					e.printStackTrace ();
				}
				// The parsed JSON is returned even if a key is missing, so onPostExecute decides
				// by the result instead of the shared response field.
				return json;
			}
			return null;
		}
		
		@Override
		public void onPreExecute () {
			super.onPreExecute ();
			progressDialog = LoadingDialog.show (CashFormJumin.this, true);
		}
		
		@Override
		public void onPostExecute (Object result) {
			JSONObject json = (JSONObject) result;
			
			if (progressDialog != null) progressDialog.dismiss ();
			
			if (json == null) {
				AppUtil.toast (CashFormJumin.this, getString (R.string.internet_nogood));
				
			} else {
				AlertDialog.Builder alert;
				// Only a success value of 1 counts as deleted; that dialog cannot be cancelled, so
				// the user must press confirm.
				if (resultCode == 1) {
					alert = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle (R.string.infor).setMessage (message).setCancelable (false)
							.setPositiveButton (R.string.confirm, new CashFormJuminSaveListener (this));
				} else {
					alert = new AlertDialog.Builder (currentActivity, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle (R.string.infor).setMessage (message)
							.setPositiveButton (R.string.confirm, new CashFormJuminDeleteNoopListener (this));
				}
				alert.show ();
			}
			
		}
		
	}
	
}
