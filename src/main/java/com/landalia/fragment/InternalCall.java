/*
 * Shows the device list from the shared FList. Tapping a device sends it a fixed custom command
 * and opens a dialog listing the app ids that come back. The ids arrive in a
 * "com.vdp.INTERNALCALL" broadcast as nine integer extras; those above 0 fill mAppIdlist, which
 * backs APPIdAdapter. Tapping a dialog row starts an outgoing CallActivity call, and a long press
 * opens an alias editor that writes through DataManager. One BroadcastReceiver, registered in
 * onCreateView and unregistered in onDestroy, also refreshes device state and handles
 * password-check and defence-state results. onResume and onPause toggle MainThread and the
 * isActive flag that gates those results.
 */
package com.landalia.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landalia.CallActivity;
import com.landalia.activity.MainActivity;
import com.landalia.activity.MainControlActivity;
import com.landalia.adapter.SettingDevAdapter;
import com.landalia.data.AppIDInfo;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.entity.LocalDevice;
import com.landalia.global.FList;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.thread.MainThread;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.NormalDialog;
import com.prinobex.R;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

public class InternalCall extends BaseFragment implements View.OnClickListener {

	/**
	 * Message code that GetDataTask posts to mHandler after a refresh; the handler's case for it
	 * takes no action.
	 */
	public static final int CHANGE_REFRESHING_LABEL = 18;

	/**
	 * Set once regFilter has registered mReceiver, so onDestroy unregisters only a receiver that
	 * was actually registered.
	 */
	private boolean isRegFilter = false;
	/**
	 * Set by the GET_FRIENDS_STATE broadcast; GetDataTask clears it and then polls it once a
	 * second until the broadcast sets it again.
	 */
	boolean refreshEnd = false;

	boolean isFirstRefresh = true;
	private ListView mListView;
	private SettingDevAdapter mAdapter;
	private Context mContext;
	private Contact next_contact;
	/**
	 * Static, so its value is shared by every instance of this fragment; onClick and the
	 * DIAPPEAR_ADD branch read it.
	 */
	public static boolean isHideAdd = true;

	TextView tvnum1;
	TextView tvnum2;
	TextView tvnum3;
	TextView tvnum4;
	LinearLayout layout_users;
	Animation animation_out;
	Animation animation_in;
	private ImageView mBtnBack;
	/**
	 * Decides what a device tap does: true opens the app id dialog, false dismisses it. Cancelling
	 * the dialog or placing a call sets it back to true.
	 */
	private boolean bIsShowUsers = true;
	int send_voice_state = 0;
	/**
	 * Progress dialog closed by the password-check results and by the time-out runnable.
	 */
	NormalDialog dialog;
	Handler handler;
	// APP ID 列表
	ListView mlv_APPId;
	APPIdAdapter mAppidAdapter;// APP Id list适配器
	/**
	 * The same list object is handed to mAppidAdapter, so clearing or filling it and then calling
	 * notifyDataSetChanged is how the dialog rows change; it holds only ids above 0, in slot
	 * order.
	 */
	List<AppIDInfo> mAppIdlist = new ArrayList<AppIDInfo>(); // APP Id list
	/**
	 * Slot values from the last INTERNALCALL broadcast, 0 when an extra is absent; the app_id_1 to
	 * app_id_4 buttons dial slots 1 to 4.
	 */
	int appid1;
	int appid2;
	int appid3;
	int appid4;
	int appid5;
	int appid6;
	int appid7;
	int appid8;
	int appid9;
	Dialog appidDlg;
	/**
	 * True between onResume and onPause; password-check results that arrive while it is false are
	 * dropped.
	 */
	boolean isActive;
	String mAppId1;
	String mAppId2;
	String mAppId3;
	String mAppId4;
	String mAppId5;
	String mAppId6;
	String mAppId7;
	String mAppId8;
	String mAppId9;
	Dialog modAliasDlg;
	/**
	 * When true, password-check results are dropped even while the fragment is active.
	 */
	boolean isCancelLoading;
	boolean isOpenThread = false;

	Handler myHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View baseview = inflater.inflate(R.layout.fragment_appid, container,
				false);
		// Receiver registration, dialogs and broadcasts in this class all go through this context
		// taken from MainActivity.
		mContext = MainActivity.mContext;
		// The adapter exists before any device tap, so the tap handler can refresh it and
		// showAppIDDialog can attach it.
		mAppidAdapter = new APPIdAdapter(mContext, mAppIdlist);
		Log.e("my", "createContactFrag");
		initComponent(baseview);
		// The receiver stays registered until onDestroy, so device state updates keep arriving
		// even while the fragment is paused.
		regFilter();
		if (isFirstRefresh) {
			// The online refresh and local search run once per fragment instance, not every time
			// the view is recreated.
			isFirstRefresh = false;
			FList fList = FList.getInstance();
			fList.updateOnlineState();
			fList.searchLocalDevice();
		}
		return baseview;
	}

	public void initComponent(View baseview) {
		layout_users = (LinearLayout) baseview.findViewById(R.id.Layout_port_app);
		mListView = (ListView) baseview.findViewById(R.id.app_id);

		mAdapter = new SettingDevAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clear the slots dialled by the app_id_1 to app_id_4 buttons, so no old id is
				// called before new slot values arrive.
				appid1 = 0;
				appid2 = 0;
				appid3 = 0;
				appid4 = 0;

				// The row position is used directly as the FList index.
				Contact contact = FList.getInstance().get(position);

				// Fixed five-byte payload, sent with the device's stored id and password. The list
				// is emptied first, so the dialog shows no rows until an INTERNALCALL broadcast
				// refills it.
				byte[] temp = { 'I', 'P', 'C', '1', 0x1a };
				mAppIdlist.clear();
				if (mAppidAdapter != null)
					mAppidAdapter.notifyDataSetChanged();

				P2PHandler.getInstance().sendCustomCmd(contact.contactId,
						contact.contactPassword, temp);

				// The first tap opens the dialog and clears the flag; the next tap dismisses it.
				// dismiss() does not fire the cancel listener, so the flag is reset here instead.
				if (bIsShowUsers) {
					showAppIDDialog();
					bIsShowUsers = false;
				} else {
					if (appidDlg != null)
						appidDlg.dismiss();
					bIsShowUsers = true;
				}

			}
		});

		animation_out = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_amplify);
		animation_in = AnimationUtils.loadAnimation(mContext,
				R.anim.scale_narrow);

		// Back clicks reach this fragment's onClick.
		mBtnBack = (ImageView) baseview.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
	}

	public void showAdd() {
	}

	public void hideAdd() {
	}

	/**
	 * Edits the alias of row pos in mAppIdlist. Saving modifies the stored FList entry with the
	 * same appid, or inserts the row's item when none exists, then refreshes FList and redraws the
	 * dialog list.
	 */
	public void showModAliasDialog(final int pos) {
		// Only one alias editor is kept; an earlier one is closed before the new one is built.
		if (modAliasDlg != null) {
			modAliasDlg.dismiss();
		}

		final View myview = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_modify_alias, null);

		final AppIDInfo itemInfo = mAppIdlist.get(pos);
		final EditText et_alias = (EditText) myview
				.findViewById(R.id.input_alias);
		et_alias.setText(itemInfo.alias);

		modAliasDlg = new Dialog(mContext, R.style.dialog);
		modAliasDlg.setContentView(myview);

		TextView btn_on = (TextView) myview.findViewById(R.id.button2_text);
		btn_on.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newAlias = et_alias.getText().toString().trim();
				// Blank input, for example "   " trimmed to "", leaves the editor open and saves
				// nothing.
				if (newAlias == null || newAlias.equals(""))
					return;

				// Linear search of FList's stored app id list by appid string; the first match
				// wins.
				boolean bFind = false;
				int nIndex = 0;
				for (int i = 0; i < FList.getInstance().appidlist().size(); i++) {
					if (FList.getInstance().appidlist().get(i).appid
							.equals(itemInfo.appid)) {
						bFind = true;
						nIndex = i;
						break;
					}
				}
				// When a match is found, that stored item is changed in place and passed to
				// modifyAppIdInfo; otherwise the row's own item is inserted. Both paths end with
				// refreshidlist so FList reloads what was written.
				if (bFind) {
					AppIDInfo item = FList.getInstance().appidlist()
							.get(nIndex);
					item.alias = newAlias;
					DataManager.modifyAppIdInfo(MyApp.app, item);
					FList.getInstance().refreshidlist();
				} else {
					itemInfo.alias = newAlias;
					DataManager.insertAppIdInfo(MyApp.app, itemInfo);
					FList.getInstance().refreshidlist();
				}
				// The row item gets the new alias in both paths, so the dialog shows it as soon as
				// the adapter redraws.
				itemInfo.alias = newAlias;

				if (mAppidAdapter != null)
					mAppidAdapter.notifyDataSetChanged();
				modAliasDlg.dismiss();

			}
		});
		TextView btn_cancel = (TextView) myview.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modAliasDlg.dismiss();
			}
		});

		modAliasDlg.show();
		// The cast relies on myview having FrameLayout params from the dialog's content container;
		// the width is then fixed to the about_dialog_width dimension.
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) myview.getLayoutParams();
		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		myview.setLayoutParams(layout);
		modAliasDlg.setCanceledOnTouchOutside(true);
		modAliasDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Collects the eleven actions that mReceiver dispatches on.
	 */
	public void regFilter() {
		IntentFilter mfilter = new IntentFilter();
		mfilter.addAction("com.vdp.refresh.contants");
		mfilter.addAction("com.vdp.GET_FRIENDS_STATE");
		mfilter.addAction("com.vdp.LOCAL_DEVICE_SEARCH_END");
		mfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		mfilter.addAction("com.vdp.ACK_RET_CHECK_PASSWORD");
		mfilter.addAction("com.vdp.RET_GET_REMOTE_DEFENCE");
		mfilter.addAction("com.vdp.SETTING_WIFI_SUCCESS");
		mfilter.addAction("com.vdp.DIAPPEAR_ADD");
		mfilter.addAction("com.vdp.INTERNALCALL");
		mfilter.addAction("com.vdp.ADD_CONTACT_SUCCESS");
		mfilter.addAction("com.vdp.DELETE_DEVICE_ALL");
		// The export flag exists from API 33; RECEIVER_NOT_EXPORTED stops other apps from
		// delivering to this receiver, and older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, mfilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, mfilter);
		}
		isRegFilter = true;
	}

	/**
	 * Dispatches on the action string. It is registered without a Handler, so onReceive runs on
	 * the main thread and can touch the adapters and dialogs directly.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.vdp.refresh.contants")) {
				FList fList = FList.getInstance();
				fList.updateOnlineState();
				mAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.vdp.INTERNALCALL")) {
				
				// Rebuilds the dialog list from nine slots. Only slots above 0 are added, so slots
				// 5, 0, 12 give rows "5" and "12", labelled 1. and 2. by row position rather than
				// by slot number. The mAppIdN strings keep the slot number instead.
				mAppIdlist.clear();
				
				appid1 = intent.getIntExtra("mAppId1", 0);
				appid2 = intent.getIntExtra("mAppId2", 0);
				appid3 = intent.getIntExtra("mAppId3", 0);
				appid4 = intent.getIntExtra("mAppId4", 0);
				appid5 = intent.getIntExtra("mAppId5", 0);
				appid6 = intent.getIntExtra("mAppId6", 0);
				appid7 = intent.getIntExtra("mAppId7", 0);
				appid8 = intent.getIntExtra("mAppId8", 0);
				appid9 = intent.getIntExtra("mAppId9", 0);

				mAppId1 = "1. " + Integer.toString(appid1);
				if (appid1 > 0)
					addid2list(appid1);

				mAppId2 = "2. " + Integer.toString(appid2);
				if (appid2 > 0)
					addid2list(appid2);

				mAppId3 = "3. " + Integer.toString(appid3);
				if (appid3 > 0)
					addid2list(appid3);

				mAppId4 = "4. " + Integer.toString(appid4);
				if (appid4 > 0)
					addid2list(appid4);

				mAppId5 = "5. " + Integer.toString(appid5);
				if (appid5 > 0)
					addid2list(appid5);

				mAppId6 = "6. " + Integer.toString(appid6);
				if (appid6 > 0)
					addid2list(appid6);

				mAppId7 = "7. " + Integer.toString(appid7);
				if (appid7 > 0)
					addid2list(appid7);

				mAppId8 = "8. " + Integer.toString(appid8);
				if (appid8 > 0)
					addid2list(appid8);

				mAppId9 = "9. " + Integer.toString(appid9);
				if (appid9 > 0)
					addid2list(appid9);

				if (mAppidAdapter != null)
					mAppidAdapter.notifyDataSetChanged();

			} else if (intent.getAction().equals("com.vdp.GET_FRIENDS_STATE")) {
				mAdapter.notifyDataSetChanged();
				// Setting refreshEnd ends GetDataTask's wait loop.
				refreshEnd = true;
				// 为了防止每次刷新列表, 一直在等待设备返回, 所以设单独做一个标识
			} else if (intent.getAction().equals(
					"com.vdp.LOCAL_DEVICE_SEARCH_END")) {
				// The end of a local search only logs how many local devices FList holds.
				List<LocalDevice> listLocalDevice = FList.getInstance()
						.getLocalDevices();
				Log.e("my", listLocalDevice.size() + "");
			} else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

			} else if (intent.getAction().equals(
					"com.vdp.ACK_RET_CHECK_PASSWORD")) {
				// Results are ignored unless the fragment is resumed and loading was not
				// cancelled. A missing extra reads as -1 and matches no branch.
				if (!isActive) {
					return;
				}
				int result = intent.getIntExtra("result", -1);
				if (isCancelLoading) {
					return;
				}
				// On 9997 the progress dialog is closed and MainControlActivity opens for
				// next_contact with type 2.
				if (result == 9997) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					Intent mainControl = new Intent();
					mainControl.setClass(mContext, MainControlActivity.class);
					mainControl.putExtra("contact", next_contact);
					mainControl.putExtra("type", 2);
					mContext.startActivity(mainControl);

				}
				// 密码错误 9999
				else if (result == 9999) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					T.showShort(mContext, R.string.password_error);
				}
				else if (result == 9998 && next_contact != null) {
					P2PHandler.getInstance().checkPassword(
							next_contact.contactId,
							next_contact.contactPassword);
				}
				// 权限不满足 9996
				else if (result == 9996) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					T.showShort(mContext, R.string.insufficient_permissions);
				}

			} else if (intent.getAction().equals(
					"com.vdp.RET_GET_REMOTE_DEFENCE")) {

				// For states 4 and 3 a toast appears only for a contact whose click flag is set.
				// The flag is then cleared, so later results for that contact stay silent, and the
				// list is redrawn in every case.
				int state = intent.getIntExtra("state", -1);
				String contactId = intent.getStringExtra("contactId");
				Contact contact = FList.getInstance().isContact(contactId);
				if (state == 4) {
					if (contact != null && contact.isClickGetDefenceState) {
						T.showShort(mContext, R.string.net_error);
					}
				} else if (state == 3) {
					if (contact != null && contact.isClickGetDefenceState) {
						T.showShort(mContext, R.string.password_error);
					}
				}
				if (contact != null && contact.isClickGetDefenceState) {
					FList.getInstance().setIsClickGetDefenceState(contactId,
							false);
				}
				mAdapter.notifyDataSetChanged();

			} else if (intent.getAction().equals(
					"com.vdp.SETTING_WIFI_SUCCESS")) {
				// Repeats the online refresh and local search that onCreateView ran on the first
				// view creation.
				FList fList = FList.getInstance();
				fList.updateOnlineState();
				fList.searchLocalDevice();
			} else if (intent.getAction().equals("com.vdp.DIAPPEAR_ADD")) {
				if (!isHideAdd) {
					hideAdd();
				}
			} else if (intent.getAction().equals(
					"com.vdp.ADD_CONTACT_SUCCESS")) {
				FList.getInstance().getLocalDevices();
			} else if (intent.getAction().equals("com.vdp.DELETE_DEVICE_ALL")) {

			}
		}
	};
	/**
	 * Receives CHANGE_REFRESHING_LABEL from GetDataTask; returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_REFRESHING_LABEL:
				break;
			}
			return false;
		}
	});

	/**
	 * Builds a dialog row from a numeric id. The alias comes from the stored FList entry with the
	 * same id string, or else is the id itself; for example, 12 with no stored entry shows "12".
	 */
	private void addid2list(int nAppid) {
		AppIDInfo itemInfo = new AppIDInfo();
		itemInfo.appid = Integer.toString(nAppid);
		
		boolean bFind = false;
		int nIndex = 0;
		for (int i = 0; i < FList.getInstance().appidlist().size(); i++) {
			if (FList.getInstance().appidlist().get(i).appid
					.equals(itemInfo.appid)) {
				bFind = true;
				nIndex = i;
				break;
			}
		}
		if (bFind) {
			itemInfo.alias = FList.getInstance().appidlist().get(nIndex).alias;
		} else {
			itemInfo.alias = itemInfo.appid;
		}
		mAppIdlist.add(itemInfo);
	}

	/**
	 * Builds a new dialog on each call, attached to the shared mAppidAdapter, so rows that arrive
	 * later appear in the open dialog.
	 */
	public void showAppIDDialog() {
		if (appidDlg != null) {
			appidDlg.dismiss();
		}

		final View myview = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_app_id, null);

		appidDlg = new Dialog(mContext, R.style.dialog);
		appidDlg.setContentView(myview);

		mlv_APPId = (ListView) myview.findViewById(R.id.listView1);
		mlv_APPId.setAdapter(mAppidAdapter);

		mlv_APPId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The tapped row's own entry: rows hold only the slots above 0.
				int appid = Integer.parseInt(mAppIdlist.get(position).appid);

				// Only ids above 0 are dialled. The call id gets a leading "0", so 12 becomes
				// "012", and that same string is the contact id looked up for a display name.
				if (appid > 0) {
					// Reset so the next device tap opens the dialog again.
					bIsShowUsers = true;
					String number = "0" + Integer.toString(appid);
					if (number != null && number.trim().length() > 0) {
						Intent intent = new Intent();
						intent.setClass(mContext, CallActivity.class);
						intent.putExtra("callId", number);
						Contact contact = DataManager
								.findContactByActiveUserAndContactId(mContext,
										NpcCommon.mThreeNum, number);
						if (contact != null && contact.contactName != null
								&& !contact.contactName.equals("")) {
							intent.putExtra("contactName", contact.contactName);
						}
						intent.putExtra("isOutCall", true);
						intent.putExtra("type", 0);
						startActivity(intent);
					} else {
						T.showShort(mContext, R.string.dialog_tip);
					}

					if (appidDlg != null) {
						appidDlg.dismiss();
					}
				}
			}
		});

		// Returning true consumes the long press, so no item click fires after the alias editor
		// opens.
		mlv_APPId.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showModAliasDialog(position);

				return true;
			}
		});

		// Back or an outside touch cancels the dialog; this resets the flag so the next device tap
		// opens the dialog again.
		appidDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				bIsShowUsers = true;
			}
		});

		appidDlg.show();
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) myview.getLayoutParams();
		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		// The height also uses the width dimension, so the dialog is square.
		layout.height = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		myview.setLayoutParams(layout);
		appidDlg.setCanceledOnTouchOutside(true);
		appidDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Handles the back button, the add toggle and four fixed buttons; each button dials its slot
	 * the same way a dialog row does.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			Intent subIntent = new Intent();
			// Ask the host to switch to its home page through the ACTION_CHANGEPAGE broadcast.
			subIntent.putExtra("pageindex", MainActivity.PAGE_HOME);
			subIntent.setAction("com.vdp.ACTION_CHANGEPAGE");
			mContext.sendBroadcast(subIntent);
		}
			break;

		case R.id.button_add:
			if (isHideAdd) {
				showAdd();
			} else {
				hideAdd();
			}
			break;
		case R.id.app_id_1:
			// The users layout is hidden and the flag cleared before dialling; a slot value of 0
			// dials nothing.
			layout_users.setVisibility(View.INVISIBLE);
			bIsShowUsers = false;

			if (appid1 > 0) {
				String callId = "0" + Integer.toString(appid1);
				if (callId != null && callId.trim().length() > 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, CallActivity.class);
					intent.putExtra("callId", callId);
					Contact contact = DataManager
							.findContactByActiveUserAndContactId(mContext,
									NpcCommon.mThreeNum, callId);
					if (contact != null && contact.contactName != null
							&& !contact.contactName.equals("")) {
						intent.putExtra("contactName", contact.contactName);
					}
					intent.putExtra("isOutCall", true);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {
					T.showShort(mContext, R.string.dialog_tip);
				}
			}
			break;
		case R.id.app_id_2:
			layout_users.setVisibility(View.INVISIBLE);
			bIsShowUsers = false;

			if (appid2 > 0) {
				String callId = "0" + Integer.toString(appid2);
				if (callId != null && callId.trim().length() > 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, CallActivity.class);
					intent.putExtra("callId", callId);
					Contact contact = DataManager
							.findContactByActiveUserAndContactId(mContext,
									NpcCommon.mThreeNum, callId);
					if (contact != null && contact.contactName != null
							&& !contact.contactName.equals("")) {
						intent.putExtra("contactName", contact.contactName);
					}
					intent.putExtra("isOutCall", true);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {
					T.showShort(mContext, R.string.dialog_tip);
				}
			}
			break;
		case R.id.app_id_3:
			layout_users.setVisibility(View.INVISIBLE);
			bIsShowUsers = false;

			if (appid3 > 0) {
				String callId = "0" + Integer.toString(appid3);
				if (callId != null && callId.trim().length() > 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, CallActivity.class);
					intent.putExtra("callId", callId);
					Contact contact = DataManager
							.findContactByActiveUserAndContactId(mContext,
									NpcCommon.mThreeNum, callId);
					if (contact != null && contact.contactName != null
							&& !contact.contactName.equals("")) {
						intent.putExtra("contactName", contact.contactName);
					}
					intent.putExtra("isOutCall", true);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {
					T.showShort(mContext, R.string.dialog_tip);
				}
			}
			break;
		case R.id.app_id_4:
			layout_users.setVisibility(View.INVISIBLE);
			bIsShowUsers = false;

			if (appid4 > 0) {
				String callId = "0" + Integer.toString(appid4);
				if (callId != null && callId.trim().length() > 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, CallActivity.class);
					intent.putExtra("callId", callId);
					Contact contact = DataManager
							.findContactByActiveUserAndContactId(mContext,
									NpcCommon.mThreeNum, callId);
					if (contact != null && contact.contactName != null
							&& !contact.contactName.equals("")) {
						intent.putExtra("contactName", contact.contactName);
					}
					intent.putExtra("isOutCall", true);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {
					T.showShort(mContext, R.string.dialog_tip);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		// MainThread is switched off before super.onPause and switched back on after
		// super.onResume.
		MainThread.setOpenThread(false);
		super.onPause();
		isActive = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MainThread.setOpenThread(true);
		isActive = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("my", "onDestroy");
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, hence the flag check.
		if (isRegFilter) {
			mContext.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 
	 * 异步加载数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Starts a local search. When FList holds contacts, it also starts the online refresh and
		 * blocks this background thread, checking refreshEnd once a second until GET_FRIENDS_STATE
		 * sets it. It then posts the success label to mHandler and waits one more second. The
		 * result is always null.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			Log.e("my", "doInBackground");
			FList fList = FList.getInstance();
			fList.searchLocalDevice();
			if (fList.size() != 0) {
				refreshEnd = false;
				fList.updateOnlineState();
				while (!refreshEnd) {
					Utils.sleepThread(1000);
				}
				Message msg = new Message();
				msg.what = CHANGE_REFRESHING_LABEL;
				msg.obj = mContext
						.getResources()
						.getString(R.string.pull_to_refresh_refreshing_success_label);
				mHandler.sendMessage(msg);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Renders mListId, the same list object as mAppIdlist; each row shows the alias and a label
	 * built from its position.
	 */
	private class APPIdAdapter extends BaseAdapter {

		Context context;
		List<AppIDInfo> mListId;

		public APPIdAdapter(Context context, List<AppIDInfo> listid) {
			this.context = context;
			this.mListId = listid;
		}

		@Override
		public int getCount() {
			return mListId.size();
		}

		@Override
		public AppIDInfo getItem(int position) {
			return mListId.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewholder;
			// A new row is inflated only when there is no recycled view; its TextViews are cached
			// in the tag and reused afterwards.
			if (view == null) {
				view = LayoutInflater.from(this.context).inflate(
						R.layout.list_appid_item, null);
				viewholder = new ViewHolder();
				// devName
				TextView name = (TextView) view.findViewById(R.id.name);
				viewholder.setName(name);
				// devNum
				TextView num = (TextView) view.findViewById(R.id.tv_num);
				viewholder.setNum(num);

				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}

			AppIDInfo appid = mListId.get(position);
			if (appid != null) {
				viewholder.getName().setText(appid.alias);
				// The label comes from the position, so position 0 shows "1.".
				String no = Integer.toString(position + 1) + ".";
				viewholder.getNum().setText(no);
			}
			return view;
		}

		class ViewHolder {
			private TextView mDevName;
			private TextView mDevNum;

			public TextView getName() {
				return mDevName;
			}

			public void setName(TextView name) {
				this.mDevName = name;
			}

			public TextView getNum() {
				return mDevNum;
			}

			public void setNum(TextView num) {
				this.mDevNum = num;
			}
		}

		/**
		 * Any message sent to this handler redraws the list on the handler's thread.
		 */
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				notifyDataSetChanged();
				return true;
			}
		});

		@Override
		public void notifyDataSetChanged() {

			super.notifyDataSetChanged();
		}
	}

	int count1 = 0;
	int count2 = 0;

	/**
	 * Each run increments count2; when it becomes equal to count1, for example the third run with
	 * count1 at 3, a progress dialog that is still showing is dismissed with a time-out toast.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			count2++;
			if (count2 == count1) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					T.showShort(mContext, R.string.time_out);
				}
			}
		}
	};

}
