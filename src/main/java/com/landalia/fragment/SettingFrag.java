/*
 * Runs the settings screen: it lists the account's devices from FList, opens a control dialog for
 * the tapped device, and exchanges short custom commands with that device through P2PHandler.
 * Replies come back as broadcasts that mReceiver matches by action string and turns into toasts,
 * list refreshes and dialog changes, so each request is split between a send in a click handler
 * and a reply branch in onReceive. mContact holds the device chosen by the last tap, and the
 * device dialogs address their commands with its id and password. One Handler, m_MainHandler,
 * carries the timeouts: send helpers post delayed messages, reply branches remove them through
 * endCmdTimeout, and whichever comes first decides what the user sees.
 */
package com.landalia.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landalia.PlayBackListActivity;
import com.landalia.activity.AccountInfoActivity;
import com.landalia.activity.AlarmControlActivity;
import com.landalia.activity.MainActivity;
import com.landalia.activity.NetControlActivity;
import com.landalia.activity.RecordControlActivity;
import com.landalia.activity.SettingSystemActivity;
import com.landalia.activity.ThreeAddContactActivity;
import com.landalia.activity.TimeZoneActivity;
import com.landalia.activity.VideoControlActivity;
import com.landalia.adapter.DateNumericAdapter;
import com.landalia.adapter.FingerprintManagerAdapter;
import com.landalia.adapter.ICManagerAdapter;
import com.landalia.adapter.SettingDevAdapter;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.data.NewCmdData;
import com.landalia.data.SharedPreferencesManager;
import com.landalia.data.SysMessage;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.thread.UpdateCheckVersionThread;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.wheel.widget.WheelView;
import com.landalia.widget.HeaderView;
import com.landalia.widget.NormalDialog;
import com.landalia.widget.NormalDialog.OnButtonOkListener;
import com.prinobex.R;
import com.p2p.core.P2PHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingFrag extends BaseFragment implements OnClickListener {
	/**
	 * Row views bound in initComponent; each row's click goes through this fragment's onClick,
	 * which switches on the view id.
	 */
	private RelativeLayout mCheckUpdateTextView = null;
	private RelativeLayout mExit, mLogOut, account_set, sys_msg, sys_set,add_device;
	private ImageView iv_open;
	private Context mContext;
	TextView mTVNum;

	ImageView img_receive_alarm;

	ProgressBar progressBar_receive_alarm;

	/**
	 * True from regFilter until onDestroy; onCreateView checks it so a recreated view does not
	 * register mReceiver a second time on the same context.
	 */
	boolean isRegFilter = false;

	/**
	 * Set by the update-check dialog's cancel listener and cleared when a new check starts;
	 * MyHandler reads it to drop a result the user no longer waits for.
	 */
	private boolean isCancelCheck = false;

	/**
	 * MyHandler instance made in initComponent; it is handed to UpdateCheckVersionThread and to
	 * FList.delete, so their messages come back on this fragment's thread.
	 */
	private Handler handler;

	/**
	 * Push-message switch; loaded from SharedPreferences in onCreateView, drawn as the checkbox in
	 * initComponent, and flipped and saved by the message_manager row.
	 */
	boolean bIsOpenMessage = false;

	/**
	 * Mirrors the device's cIsNeedPassWord flag from RET_GET_OPEN_DOOR_INFO; showPawDialog sends
	 * the opposite value, so confirming that dialog requests a toggle of the current state.
	 */
	boolean isOpenDoor = false;

	/**
	 * Shared NormalDialog used both as the update-check spinner and as the device-password
	 * verification spinner; both paths dismiss it and set it to null when their result arrives,
	 * and center_t ignores taps while it is showing.
	 */
	private NormalDialog dialog;

	private SettingDevAdapter mDevAdapter;

	public static final String ACTION_CHANGEBELL = "com.landalia.changebell";
	ImageView mSettingBack;

	LinearLayout layout_lv;

	private ListView mLVDev;

	/**
	 * Static, so it outlives this fragment instance; holds the last unlock way reported by
	 * RET_UNLOCK_WAY, and showICManDialog titles its list from it: 0 gives the password title, any
	 * other value the IC card title.
	 */
	public static int m_unlockway = 0;

	/**
	 * Latest instance of each dialog; the show methods overwrite these fields, and the back,
	 * confirm and cancel buttons dismiss through them.
	 */
	private Dialog mSettingDlg;
	private Dialog mModManPawDlg;
	private Dialog mModODPawDlg;
	private Dialog mSureDelAllDlg;
	private Dialog mICManDlg;
	private Dialog mFPManDlg;
	private Dialog mShutDownDlg;
	private Dialog mSureDelAllICCardDlg;

	private ListView mICManager;

	private ListView mFPManager;

	TextView m_ICManager;

	/**
	 * Timeout and refresh handler built in startMsgHandle; it must exist before any send helper or
	 * the delayed refresh in onCreateView posts to it.
	 */
	public Handler m_MainHandler;

	FingerprintManagerAdapter adapter;

	ICManagerAdapter ICadapter;

	/**
	 * Progress dialog for the fingerprint enrollment and IC card save flows, kept apart from
	 * loadingdlg so that endCmdTimeout, which cancels loadingdlg, does not close it.
	 */
	public Dialog loadingDDlg = null;

	/**
	 * Title of loadingDDlg; kept as a field so the RET_ICCARD_PAWSAVE_SUCCESS branch can reveal a
	 * title that showLoadingDialog2 hid.
	 */
	public TextView mDialogTitle = null;

	/**
	 * Forty slots each, ids 1 to 40, with state 0 or 1; the manager adapters are built over these
	 * lists, so the reply branches clear and refill them in place and then notify the adapter.
	 */
	public List<FingerprintInfo> FPInfos = new ArrayList<FingerprintInfo>();
	public List<FingerprintInfo> ICInfos = new ArrayList<FingerprintInfo>();

	HeaderView header_img;
	/**
	 * Device picked by the last tap in the device list; the device dialogs, the reply handlers and
	 * the resend in m_MainHandler all read its id and password.
	 */
	Contact mContact;

	WheelView mWV_timeval1;
	WheelView mWV_timeval2;
	/**
	 * Unlock times as device values; the wheels show values 2 to 10, so a wheel index is the value
	 * minus 2, and 2 (index 0) is the default.
	 */
	int mTimeVal1 = 2;
	int mTimeVal2 = 2;

	/**
	 * Assigned only when showModLockWayDialog builds its view, so they are null until that dialog
	 * has been opened once.
	 */
	RadioButton mRBMWay1;
	RadioButton mRBMWay2;
	RadioButton mRBMWay3;

	String new_data[];
	String last_bind_data[];

	RelativeLayout change_motion;
	int cur_modify_motion_state;
	int max_alarm_count;
	/**
	 * password_new is kept after the entry dialog closes so that a successful
	 * RET_SET_DEVICE_PASSWORD reply can store it into mContact.
	 */
	String password_new;
	String password_old;
	String password_re_new;

	/**
	 * Instance field, so the immediate online refresh in onCreateView runs once per fragment
	 * instance even when the view is rebuilt.
	 */
	boolean isFirstRefresh = true;

	/**
	 * Single receiver for every device reply: a chain of action comparisons picks the branch, and
	 * most branches end a pending timeout, close a loading dialog, update cached values or views,
	 * and show a toast.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the 9997 result opens the device control dialog, which is how a tap in the
			// device list ends in that dialog, since onItemClick never opens it itself; 9999, 9998
			// and 9996 show a password error, and a missing extra (-1) does nothing.
			if (intent.getAction().equals(
					"com.vdp.ACK_RET_GET_DEVICE_INFO")) {
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					T.showShort(mContext, R.string.password_error);
				} else if (result == 9998) {
					Log.e("my", "net error resend:get device info");
					T.showShort(mContext, R.string.password_error);
				} else if (result == 9997) {
					showDeviceSettingDialog();
				} else if (result == 9996) {
					T.showShort(mContext, R.string.password_error);
				}

			} else if (intent.getAction().equals("com.vdp.RET_FINGERPRINT_COMEIN_FAILED")) {
				// First reply of the two-step fingerprint enrollment failed: closes the progress
				// dialog; the 35 second timeout stays queued.
				if (loadingDDlg != null) {
					loadingDDlg.cancel();
				}
				T.showShort(mContext, R.string.record_fingerprintfailed);
			} else if (intent.getAction().equals("com.vdp.MCUVERSION")) {
				// Kept in iRootfsVersion so a later showDevInfoDialog shows it, and written
				// straight to the text view when the info dialog has already been built.
				iRootfsVersion = intent.getIntExtra("mcuver", 0x00);
				if (text_rootfsVersion != null) {
					text_rootfsVersion.setText(Integer
							.toString(iRootfsVersion));
				}
			} else if (intent.getAction().equals(
					"com.vdp.RET_GET_DEVICE_INFO")) {

				// Version values are cached in fields because the info dialog may be built after
				// this reply; the text views are null until showDevInfoDialog runs once.
				int result = intent.getIntExtra("result", -1);
				cur_version = intent.getStringExtra("cur_version");
				iUbootVersion = intent.getIntExtra("iUbootVersion", 0x00);
				iKernelVersion = intent.getIntExtra("iKernelVersion", 0x00);
				if (text_curversion != null) {
					text_curversion.setText(cur_version);
				}
				if (text_uBootVersion != null) {
					text_uBootVersion.setText(Integer
							.toString(iUbootVersion));
				}
				if (text_kernelVersion != null) {
					text_kernelVersion.setText(Integer
							.toString(iKernelVersion));
				}

			} else if (intent.getAction().equals(
					"com.vdp.ACK_RET_GET_DEVICE_INFO")) {

				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {

				} else if (result == 9998) {
					Log.e("my", "net error resend:get device info");

				}

			} else if (intent.getAction().equals("com.vdp.RET_ICCARD_ALREADY_EXIST")) {
				// Restarts the 35 second timeout rather than ending it, so the progress dialog
				// stays up while the user presents another card; the toast prefixes the message
				// with the number from the extra.
				sendCmdTimeout();
				int number = intent.getIntExtra("umber", 0x00);
				String tip = number
						+ " "
						+ mContext.getResources().getString(R.string.iccard_already_exitst);
				T.showShort(mContext, tip);

			} else if (intent.getAction().equals("com.vdp.RET_UNLOCK_WAY")) {
				if (loadingDDlg != null) {
					loadingDDlg.cancel();
				}
				endCmdTimeout();
				// The way is stored in the static m_unlockway and mirrored into the radio buttons
				// and the manager label: 0 checks the first button and shows the password label, 1
				// and 2 check their buttons and show the IC card label; any other value only
				// updates m_unlockway.
				int way = intent.getIntExtra("unlockway", 0);
				m_unlockway = way;
				switch (way) {
				case 0:
					if (mRBMWay1 != null) {
						mRBMWay1.setChecked(true);
					}
					if (m_ICManager != null) {
						m_ICManager.setText(mContext.getResources()
								.getString(R.string.password_mag));
					}

					break;
				case 1:
					if (mRBMWay1 != null) {
						mRBMWay2.setChecked(true);
					}
					if (m_ICManager != null) {
						m_ICManager.setText(mContext.getResources()
								.getString(R.string.iccare_mag));
					}
					break;
				case 2:
					if (mRBMWay1 != null) {
						mRBMWay3.setChecked(true);
					}
					if (m_ICManager != null) {
						m_ICManager.setText(mContext.getResources()
								.getString(R.string.iccare_mag));
					}
					break;
				}

			} else if (intent.getAction().equals("com.vdp.RET_DEVICE_BUSY")) {
				// Device refused the request: closes both loading dialogs (loadingDDlg here,
				// loadingdlg through endCmdTimeout) and clears the pending timeouts.
				if (loadingDDlg != null) {
					loadingDDlg.cancel();
				}
				endCmdTimeout();
				T.showShort(mContext, R.string.device_busy_wait);

			} else if (intent.getAction().equals("com.vdp.RET_ICCARD_PAWSAVE_FAILED")) {
				if (loadingDDlg != null) {
					loadingDDlg.cancel();
				}
				// The password stage of adding an IC card failed; the toast text is a fixed
				// string, not a resource.
				T.showShort(mContext, "IC Card 密码错误!");
			} else if (intent.getAction().equals("com.vdp.RET_ICCARD_PAWSAVE_SUCCESS")) {
				if (mDialogTitle != null) {
					// showLoadingDialog2 hides the title for the add_iccard1 flow, so it only
					// becomes visible once the device accepts the card password.
					mDialogTitle.setVisibility(View.VISIBLE);
				}
			} else if (intent.getAction().equals("com.vdp.RET_ICCARD_SAVE_FAILED")) {
				if (loadingDDlg != null) {
					loadingDDlg.cancel();
				}
				T.showShort(mContext, R.string.add_iccard1_failed);

			} else if (intent.getAction().equals("com.vdp.RET_ICCARD_SAVE_SUCCESS")) {
				if (loadingDDlg != null) {
					// After a saved card, the same five-byte command the IC card row sends when
					// opening its manager is sent again to the device.
					loadingDDlg.cancel();
				}
				T.showShort(mContext, R.string.add_iccard1_success);
				byte[] temp = new byte[5];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x1B;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);

			} else if (intent.getAction().equals("com.vdp.RET_DEVID_DELETE_SHOUTDOWN")) {
				if (mSettingDlg != null) {
					// Closes the device control dialog before showing the shutdown notice, so the
					// notice is not layered over controls for that device.
					mSettingDlg.dismiss();
				}

				showShutDownDialog();
			} else if (intent.getAction().equals("com.vdp.RET_FINGERPRINT_COMEIN_SUCCESS")) {

				// First enrollment step succeeded: the progress dialog is rebuilt with the
				// second-step title and the 35 second timeout restarts from now.
				showLoadingDialog2(mContext.getResources().getString(
						R.string.add_fingerprint2));
				sendCmdTimeout();
			}
			// A new if chain, not an else-if, so the action is tested again; none of these strings
			// matches an action handled above, so at most one branch in the receiver runs per
			// broadcast.
			if (intent.getAction().equals("com.vdp.RET_FINGERPRINT_COMEIN2_FAILED")) {
				if (loadingDDlg != null) {
					loadingDDlg.cancel();
				}
				// Removes the 35 second timeout so it cannot fire later and show a second failure
				// toast.
				m_MainHandler.removeMessages(1);
				T.showShort(mContext, R.string.record_fingerprintfailed);

			} else if (intent.getAction().equals("com.vdp.RET_FINGERPRINT_COMEIN2_SUCCESS")) {

				if (loadingDDlg != null) {
					loadingDDlg.cancel();
				}
				T.showShort(mContext, R.string.add_success);
				// After the second step succeeds, the same command the fingerprint row sends when
				// opening its manager is sent again.
				byte[] temp = new byte[5];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x18;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);

			} else if (intent.getAction().equals("com.vdp.RET_GET_FINGERPOINT_LIST")) {
				endCmdTimeout();
				if (loadingdlg != null) {
					loadingdlg.cancel();
				}

				// Each point extra carries eight slots in its low byte: slot n takes bit (n-1) mod
				// 8 of point((n-1)/8 + 1), and bits above bit 7 are ignored; a missing extra
				// counts as 0, so its eight slots read as empty.
				int nPoint1 = intent.getIntExtra("point1", 0);
				int nPoint2 = intent.getIntExtra("point2", 0);
				int nPoint3 = intent.getIntExtra("point3", 0);
				int nPoint4 = intent.getIntExtra("point4", 0);
				int nPoint5 = intent.getIntExtra("point5", 0);
				FPInfos.clear();
				FingerprintInfo item1 = new FingerprintInfo();
				item1.fingerprintid = 1;
				// Shift binds tighter than &, so nPoint1 >> 1 & 0x01 is (nPoint1 >> 1) & 1; with
				// point1 = 0x05, slots 1 and 3 get state 1 and slots 2 and 4 to 8 get 0.
				item1.state = nPoint1 & 0x01;
				FPInfos.add(item1);

				FingerprintInfo item2 = new FingerprintInfo();
				item2.fingerprintid = 2;
				// Same pattern for the remaining slots; for example point2 = 0x80 sets only slot
				// 16, and point5 = 0x01 sets only slot 33.
				item2.state = nPoint1 >> 1 & 0x01;
				FPInfos.add(item2);

				FingerprintInfo item3 = new FingerprintInfo();
				item3.fingerprintid = 3;
				item3.state = nPoint1 >> 2 & 0x01;
				FPInfos.add(item3);

				FingerprintInfo item4 = new FingerprintInfo();
				item4.fingerprintid = 4;
				item4.state = nPoint1 >> 3 & 0x01;
				FPInfos.add(item4);

				FingerprintInfo item5 = new FingerprintInfo();
				item5.fingerprintid = 5;
				item5.state = nPoint1 >> 4 & 0x01;
				FPInfos.add(item5);

				FingerprintInfo item6 = new FingerprintInfo();
				item6.fingerprintid = 6;
				item6.state = nPoint1 >> 5 & 0x01;
				FPInfos.add(item6);

				FingerprintInfo item7 = new FingerprintInfo();
				item7.fingerprintid = 7;
				item7.state = nPoint1 >> 6 & 0x01;
				FPInfos.add(item7);

				FingerprintInfo item8 = new FingerprintInfo();
				item8.fingerprintid = 8;
				item8.state = nPoint1 >> 7 & 0x01;
				FPInfos.add(item8);

				FingerprintInfo item9 = new FingerprintInfo();
				item9.fingerprintid = 9;
				item9.state = nPoint2 & 0x01;
				FPInfos.add(item9);

				FingerprintInfo item10 = new FingerprintInfo();
				item10.fingerprintid = 10;
				item10.state = nPoint2 >> 1 & 0x01;
				FPInfos.add(item10);

				FingerprintInfo item11 = new FingerprintInfo();
				item11.fingerprintid = 11;
				item11.state = nPoint2 >> 2 & 0x01;
				FPInfos.add(item11);

				FingerprintInfo item12 = new FingerprintInfo();
				item12.fingerprintid = 12;
				item12.state = nPoint2 >> 3 & 0x01;
				FPInfos.add(item12);

				FingerprintInfo item13 = new FingerprintInfo();
				item13.fingerprintid = 13;
				item13.state = nPoint2 >> 4 & 0x01;
				FPInfos.add(item13);

				FingerprintInfo item14 = new FingerprintInfo();
				item14.fingerprintid = 14;
				item14.state = nPoint2 >> 5 & 0x01;
				FPInfos.add(item14);

				FingerprintInfo item15 = new FingerprintInfo();
				item15.fingerprintid = 15;
				item15.state = nPoint2 >> 6 & 0x01;
				FPInfos.add(item15);

				FingerprintInfo item16 = new FingerprintInfo();
				item16.fingerprintid = 16;
				item16.state = nPoint2 >> 7 & 0x01;
				FPInfos.add(item16);

				FingerprintInfo item17 = new FingerprintInfo();
				item17.fingerprintid = 17;
				item17.state = nPoint3 & 0x01;
				FPInfos.add(item17);

				FingerprintInfo item18 = new FingerprintInfo();
				item18.fingerprintid = 18;
				item18.state = nPoint3 >> 1 & 0x01;
				FPInfos.add(item18);

				FingerprintInfo item19 = new FingerprintInfo();
				item19.fingerprintid = 19;
				item19.state = nPoint3 >> 2 & 0x01;
				FPInfos.add(item19);

				FingerprintInfo item20 = new FingerprintInfo();
				item20.fingerprintid = 20;
				item20.state = nPoint3 >> 3 & 0x01;
				FPInfos.add(item20);

				FingerprintInfo item21 = new FingerprintInfo();
				item21.fingerprintid = 21;
				item21.state = nPoint3 >> 4 & 0x01;
				FPInfos.add(item21);

				FingerprintInfo item22 = new FingerprintInfo();
				item22.fingerprintid = 22;
				item22.state = nPoint3 >> 5 & 0x01;
				FPInfos.add(item22);

				FingerprintInfo item23 = new FingerprintInfo();
				item23.fingerprintid = 23;
				item23.state = nPoint3 >> 6 & 0x01;
				FPInfos.add(item23);

				FingerprintInfo item24 = new FingerprintInfo();
				item24.fingerprintid = 24;
				item24.state = nPoint3 >> 7 & 0x01;
				FPInfos.add(item24);

				FingerprintInfo item25 = new FingerprintInfo();
				item25.fingerprintid = 25;
				item25.state = nPoint4 & 0x01;
				FPInfos.add(item25);

				FingerprintInfo item26 = new FingerprintInfo();
				item26.fingerprintid = 26;
				item26.state = nPoint4 >> 1 & 0x01;
				FPInfos.add(item26);

				FingerprintInfo item27 = new FingerprintInfo();
				item27.fingerprintid = 27;
				item27.state = nPoint4 >> 2 & 0x01;
				FPInfos.add(item27);

				FingerprintInfo item28 = new FingerprintInfo();
				item28.fingerprintid = 28;
				item28.state = nPoint4 >> 3 & 0x01;
				FPInfos.add(item28);

				FingerprintInfo item29 = new FingerprintInfo();
				item29.fingerprintid = 29;
				item29.state = nPoint4 >> 4 & 0x01;
				FPInfos.add(item29);

				FingerprintInfo item30 = new FingerprintInfo();
				item30.fingerprintid = 30;
				item30.state = nPoint4 >> 5 & 0x01;
				FPInfos.add(item30);

				FingerprintInfo item31 = new FingerprintInfo();
				item31.fingerprintid = 31;
				item31.state = nPoint4 >> 6 & 0x01;
				FPInfos.add(item31);

				FingerprintInfo item32 = new FingerprintInfo();
				item32.fingerprintid = 32;
				item32.state = nPoint4 >> 7 & 0x01;
				FPInfos.add(item32);

				FingerprintInfo item33 = new FingerprintInfo();
				item33.fingerprintid = 33;
				item33.state = nPoint5 & 0x01;
				FPInfos.add(item33);

				FingerprintInfo item34 = new FingerprintInfo();
				item34.fingerprintid = 34;
				item34.state = nPoint5 >> 1 & 0x01;
				FPInfos.add(item34);

				FingerprintInfo item35 = new FingerprintInfo();
				item35.fingerprintid = 35;
				item35.state = nPoint5 >> 2 & 0x01;
				FPInfos.add(item35);

				FingerprintInfo item36 = new FingerprintInfo();
				item36.fingerprintid = 36;
				item36.state = nPoint5 >> 3 & 0x01;
				FPInfos.add(item36);

				FingerprintInfo item37 = new FingerprintInfo();
				item37.fingerprintid = 37;
				item37.state = nPoint5 >> 4 & 0x01;
				FPInfos.add(item37);

				FingerprintInfo item38 = new FingerprintInfo();
				item38.fingerprintid = 38;
				item38.state = nPoint5 >> 5 & 0x01;
				FPInfos.add(item38);

				FingerprintInfo item39 = new FingerprintInfo();
				item39.fingerprintid = 39;
				item39.state = nPoint5 >> 6 & 0x01;
				FPInfos.add(item39);

				FingerprintInfo item40 = new FingerprintInfo();
				item40.fingerprintid = 40;
				item40.state = nPoint5 >> 7 & 0x01;
				FPInfos.add(item40);

				// The adapter was built over FPInfos in showFPManDialog, so notifying it redraws
				// the manager with the rebuilt slots.
				adapter.notifyDataSetChanged();

			} else if (intent.getAction().equals("com.vdp.RET_GET_ICCARD_LIST")) {
				// Same eight-slots-per-extra decoding as the fingerprint list, written into
				// ICInfos, which ICadapter displays.
				endCmdTimeout();
				if (loadingdlg != null) {
					loadingdlg.cancel();
				}

				// With point1 = 0x03, cards 1 and 2 show as stored and 3 to 8 as empty.
				int nPoint1 = intent.getIntExtra("point1", 0);
				int nPoint2 = intent.getIntExtra("point2", 0);
				int nPoint3 = intent.getIntExtra("point3", 0);
				int nPoint4 = intent.getIntExtra("point4", 0);
				int nPoint5 = intent.getIntExtra("point5", 0);
				System.out.println("nPoint1------" + nPoint1);
				ICInfos.clear();
				FingerprintInfo item1 = new FingerprintInfo();
				item1.fingerprintid = 1;
				item1.state = nPoint1 & 0x01;
				ICInfos.add(item1);

				FingerprintInfo item2 = new FingerprintInfo();
				item2.fingerprintid = 2;
				item2.state = nPoint1 >> 1 & 0x01;
				ICInfos.add(item2);

				FingerprintInfo item3 = new FingerprintInfo();
				item3.fingerprintid = 3;
				item3.state = nPoint1 >> 2 & 0x01;
				ICInfos.add(item3);

				FingerprintInfo item4 = new FingerprintInfo();
				item4.fingerprintid = 4;
				item4.state = nPoint1 >> 3 & 0x01;
				ICInfos.add(item4);

				FingerprintInfo item5 = new FingerprintInfo();
				item5.fingerprintid = 5;
				item5.state = nPoint1 >> 4 & 0x01;
				ICInfos.add(item5);

				FingerprintInfo item6 = new FingerprintInfo();
				item6.fingerprintid = 6;
				item6.state = nPoint1 >> 5 & 0x01;
				ICInfos.add(item6);

				FingerprintInfo item7 = new FingerprintInfo();
				item7.fingerprintid = 7;
				item7.state = nPoint1 >> 6 & 0x01;
				ICInfos.add(item7);

				FingerprintInfo item8 = new FingerprintInfo();
				item8.fingerprintid = 8;
				item8.state = nPoint1 >> 7 & 0x01;
				ICInfos.add(item8);

				FingerprintInfo item9 = new FingerprintInfo();
				item9.fingerprintid = 9;
				item9.state = nPoint2 & 0x01;
				ICInfos.add(item9);

				FingerprintInfo item10 = new FingerprintInfo();
				item10.fingerprintid = 10;
				item10.state = nPoint2 >> 1 & 0x01;
				ICInfos.add(item10);

				FingerprintInfo item11 = new FingerprintInfo();
				item11.fingerprintid = 11;
				item11.state = nPoint2 >> 2 & 0x01;
				ICInfos.add(item11);

				FingerprintInfo item12 = new FingerprintInfo();
				item12.fingerprintid = 12;
				item12.state = nPoint2 >> 3 & 0x01;
				ICInfos.add(item12);

				FingerprintInfo item13 = new FingerprintInfo();
				item13.fingerprintid = 13;
				item13.state = nPoint2 >> 4 & 0x01;
				ICInfos.add(item13);

				FingerprintInfo item14 = new FingerprintInfo();
				item14.fingerprintid = 14;
				item14.state = nPoint2 >> 5 & 0x01;
				ICInfos.add(item14);

				FingerprintInfo item15 = new FingerprintInfo();
				item15.fingerprintid = 15;
				item15.state = nPoint2 >> 6 & 0x01;
				ICInfos.add(item15);

				FingerprintInfo item16 = new FingerprintInfo();
				item16.fingerprintid = 16;
				item16.state = nPoint2 >> 7 & 0x01;
				ICInfos.add(item16);

				FingerprintInfo item17 = new FingerprintInfo();
				item17.fingerprintid = 17;
				item17.state = nPoint3 & 0x01;
				ICInfos.add(item17);

				FingerprintInfo item18 = new FingerprintInfo();
				item18.fingerprintid = 18;
				item18.state = nPoint3 >> 1 & 0x01;
				ICInfos.add(item18);

				FingerprintInfo item19 = new FingerprintInfo();
				item19.fingerprintid = 19;
				item19.state = nPoint3 >> 2 & 0x01;
				ICInfos.add(item19);

				FingerprintInfo item20 = new FingerprintInfo();
				item20.fingerprintid = 20;
				item20.state = nPoint3 >> 3 & 0x01;
				ICInfos.add(item20);

				FingerprintInfo item21 = new FingerprintInfo();
				item21.fingerprintid = 21;
				item21.state = nPoint3 >> 4 & 0x01;
				ICInfos.add(item21);

				FingerprintInfo item22 = new FingerprintInfo();
				item22.fingerprintid = 22;
				item22.state = nPoint3 >> 5 & 0x01;
				ICInfos.add(item22);

				FingerprintInfo item23 = new FingerprintInfo();
				item23.fingerprintid = 23;
				item23.state = nPoint3 >> 6 & 0x01;
				ICInfos.add(item23);

				FingerprintInfo item24 = new FingerprintInfo();
				item24.fingerprintid = 24;
				item24.state = nPoint3 >> 7 & 0x01;
				ICInfos.add(item24);

				FingerprintInfo item25 = new FingerprintInfo();
				item25.fingerprintid = 25;
				item25.state = nPoint4 & 0x01;
				ICInfos.add(item25);

				FingerprintInfo item26 = new FingerprintInfo();
				item26.fingerprintid = 26;
				item26.state = nPoint4 >> 1 & 0x01;
				ICInfos.add(item26);

				FingerprintInfo item27 = new FingerprintInfo();
				item27.fingerprintid = 27;
				item27.state = nPoint4 >> 2 & 0x01;
				ICInfos.add(item27);

				FingerprintInfo item28 = new FingerprintInfo();
				item28.fingerprintid = 28;
				item28.state = nPoint4 >> 3 & 0x01;
				ICInfos.add(item28);

				FingerprintInfo item29 = new FingerprintInfo();
				item29.fingerprintid = 29;
				item29.state = nPoint4 >> 4 & 0x01;
				ICInfos.add(item29);

				FingerprintInfo item30 = new FingerprintInfo();
				item30.fingerprintid = 30;
				item30.state = nPoint4 >> 5 & 0x01;
				ICInfos.add(item30);

				FingerprintInfo item31 = new FingerprintInfo();
				item31.fingerprintid = 31;
				item31.state = nPoint4 >> 6 & 0x01;
				ICInfos.add(item31);

				FingerprintInfo item32 = new FingerprintInfo();
				item32.fingerprintid = 32;
				item32.state = nPoint4 >> 7 & 0x01;
				ICInfos.add(item32);

				FingerprintInfo item33 = new FingerprintInfo();
				item33.fingerprintid = 33;
				item33.state = nPoint5 & 0x01;
				ICInfos.add(item33);

				FingerprintInfo item34 = new FingerprintInfo();
				item34.fingerprintid = 34;
				item34.state = nPoint5 >> 1 & 0x01;
				ICInfos.add(item34);

				FingerprintInfo item35 = new FingerprintInfo();
				item35.fingerprintid = 35;
				item35.state = nPoint5 >> 2 & 0x01;
				ICInfos.add(item35);

				FingerprintInfo item36 = new FingerprintInfo();
				item36.fingerprintid = 36;
				item36.state = nPoint5 >> 3 & 0x01;
				ICInfos.add(item36);

				FingerprintInfo item37 = new FingerprintInfo();
				item37.fingerprintid = 37;
				item37.state = nPoint5 >> 4 & 0x01;
				ICInfos.add(item37);

				FingerprintInfo item38 = new FingerprintInfo();
				item38.fingerprintid = 38;
				item38.state = nPoint5 >> 5 & 0x01;
				ICInfos.add(item38);

				FingerprintInfo item39 = new FingerprintInfo();
				item39.fingerprintid = 39;
				item39.state = nPoint5 >> 6 & 0x01;
				ICInfos.add(item39);

				FingerprintInfo item40 = new FingerprintInfo();
				item40.fingerprintid = 40;
				item40.state = nPoint5 >> 7 & 0x01;
				ICInfos.add(item40);
				ICadapter.notifyDataSetChanged();

			} else if (intent.getAction().equals("com.vdp.RET_UPLOCK_TIME_SUCCESS")) {
				// Reply to the read request the opendoor row sends (and to the set in
				// showModLockTimeDialog): clears timeouts and closes loadingdlg, then moves the
				// wheels if the time dialog has been built.
				endCmdTimeout();

				mTimeVal1 = intent.getIntExtra("timeval1", -1);
				mTimeVal2 = intent.getIntExtra("timeval2", -1);
				System.out.println("timeval1=" + mTimeVal1 + "--timeval2"
						+ mTimeVal2);
				if (mWV_timeval1 != null) {
					// Converts device values back to wheel indices: timeval1 = 5 puts the first
					// wheel at index 3.
					mWV_timeval1.setCurrentItem(mTimeVal1 - 2);
				}
				if (mWV_timeval2 != null) {
					mWV_timeval2.setCurrentItem(mTimeVal2 - 2);
				}

			} else if (intent.getAction().equals("com.vdp.RET_MODIFY_PASSWORD_FAILED")) {
				// Reply to the open-door password change from showModODPawDialog; endCmdTimeout
				// stops its resend and closes loadingdlg before the toast.
				endCmdTimeout();
				T.showShort(mContext, R.string.old_pwd_error);
			} else if (intent.getAction().equals("com.vdp.RET_MODIFY_PASSWORD_SUCCESS")) {
				endCmdTimeout();
				T.showShort(mContext, R.string.modify_success);
			} else if (intent.getAction().equals("com.vdp.refresh.contants")) {
				// Recomputes online state before redrawing so the device rows show current status;
				// this fragment also receives the refresh broadcast it sends itself after a device
				// password change.
				FList flist = FList.getInstance();
				flist.updateOnlineState();
				mDevAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.vdp.GET_FRIENDS_STATE")) {
				mDevAdapter.notifyDataSetChanged();
			} else if (intent.getAction().equals("com.vdp.RECEIVE_SYS_MSG")) {
				updateSysMsg();
			} else if (intent.getAction().equals("com.vdp.GET_OPENT_STATE")) {
				// This action is sent by showDeviceSettingDialog right after it shows, so the
				// open-door request reaches mContact once the control dialog is up; the request
				// bytes are wrapped in a String for the String overload of sendCustomCmd.
				NewCmdData.GetOpenDoorInfoReq cmdOpenDoor = new NewCmdData.GetOpenDoorInfoReq();
				String msg = new String(cmdOpenDoor.toBytes());
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, msg);
			} else if (intent.getAction().equals("com.vdp.RET_GET_OPEN_DOOR_INFO")) {
				// The random number is cached for showPawDialog, which adds it to the entered PIN;
				// the flag is persisted so the state survives the dialog.
				int needPawFlag = intent.getIntExtra("cIsNeedPassWord", -1);
				mRandomNumber = intent.getIntExtra("dwRandomNumber", -1);
				Log.e("my", "UI---recv 09 cmd needPawFlag = :" + needPawFlag);
				Log.e("my", "UI---recv 09 cmd randomNumber = :" + mRandomNumber);
				// Only a flag of exactly 1 turns the checkbox on; 0, any other value and a missing
				// extra (-1) all turn it off and store false.
				if (needPawFlag == 1) {
					isOpenDoor = true;
					if (iv_open != null) {
						iv_open.setImageResource(R.drawable.ic_checkbox_on);
					}
					SharedPreferencesManager.getInstance().putIsOpenDoor(mContext, isOpenDoor);
				} else {
					if (iv_open != null) {
						iv_open.setImageResource(R.drawable.ic_checkbox_off);


					}
					isOpenDoor = false;
					SharedPreferencesManager.getInstance().putIsOpenDoor(mContext, isOpenDoor);
				}
			}else if(intent.getAction().equals("com.vdp.RET_SET_DEVICE_PASSWORD")){
				// The verification spinner from showModManPawDialog is closed whatever the result.
				int result = intent.getIntExtra("result", -1);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// On success the new password replaces mContact's, is written to FList, and a
				// refresh broadcast carries the updated contact to listeners, including this
				// receiver, which redraws the device list.
				if (result==0) {
					mContact.contactPassword=password_new;
					FList.getInstance().update(mContact);
					Intent refreshContacts = new Intent();
					refreshContacts.setAction("com.vdp.refresh.contants");
					refreshContacts.putExtra("contact", mContact);
					mContext.sendBroadcast(refreshContacts);
					T.showShort(mContext, R.string.modify_success);
				}else{
					T.showShort(mContext, R.string.operator_error);
				}
			}else if (intent.getAction().equals("com.vdp.ACK_RET_SET_DEVICE_PASSWORD")) {

				// 9999 closes the spinner and reports a wrong old password; 9998 only shows a
				// network toast, leaving the spinner to the later RET_SET_DEVICE_PASSWORD reply.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					T.showShort(mContext, R.string.old_pwd_error);
				} else if (result == 9998) {
					T.showShort(mContext, R.string.net_error_operator_fault);
				}
			} else if (intent.getAction().equals("com.vdp.NET_WORK_TYPE_CHANGE")
					|| intent.getAction().equals("com.vdp.RET_GET_BIND_ALARM_ID")
			) {

			} else if (intent.getAction().equals("com.vdp.RET_SET_BIND_ALARM_ID")) {
				// Result 0 reads the bound alarm id back from the device; any other result
				// switches the row from progress bar back to the checkbox image.
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					P2PHandler.getInstance().getBindAlarmId(mContact.contactId, mContact.contactPassword);
					T.showShort(mContext, R.string.modify_success);
				} else {
					showImg_receive_alarm();
				}
			} else if (intent.getAction().equals("com.vdp.ACK_RET_SET_BIND_ALARM_ID")) {
				// A 9999 result is passed on as a broadcast for other screens to react to; 9998 is
				// only logged.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					Intent i = new Intent();
					i.setAction("com.vdp.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				} else if (result == 9998) {
					Log.e("my", "net error resend:set alarm bind id");
				}
			} else if (intent.getAction().equals("com.vdp.ACK_RET_GET_BIND_ALARM_ID")) {
				// 9999 is forwarded like the set case; 9998 asks the device again at once, with no
				// retry limit or delay.
				int result = intent.getIntExtra("result", -1);
				if (result == 9999) {
					Intent i = new Intent();
					i.setAction("com.vdp.CONTROL_SETTING_PWD_ERROR");
					mContext.sendBroadcast(i);
				} else if (result == 9998) {
					Log.e("my", "net error resend:get alarm bind id");
					P2PHandler.getInstance().getBindAlarmId(mContact.contactId, mContact.contactPassword);
				}
			}
		}
	};

	/**
	 * Builds the view and wires the fragment: the order matters because initComponent uses
	 * mContext, regFilter needs mContext, and startMsgHandle must run before the delayed refresh
	 * below is posted to m_MainHandler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container,
				false);

		Log.e("my", "createSettingFrag");
		// Context comes from MainActivity's static field, not from getActivity(), and that same
		// context is used to register and later unregister mReceiver.
		mContext = MainActivity.mContext;
		bIsOpenMessage = SharedPreferencesManager.getInstance().getIsMsgPush(mContext, NpcCommon.mThreeNum);

		initComponent(view);
		if (!isRegFilter) {
			regFilter();
		}
		updateSysMsg();
		startMsgHandle();
		// The first view creation refreshes online state and searches the local network at once;
		// message 4 below repeats this two seconds later.
		if (isFirstRefresh) {
			isFirstRefresh = !isFirstRefresh;
			FList flist = FList.getInstance();
			flist.updateOnlineState();
			flist.searchLocalDevice();
		}
		// Both lists are seeded with the same 40 objects, ids 1 to 40 and state 0, so the managers
		// show 40 empty slots until a list reply rebuilds each list with its own new objects.
		FPInfos.clear();
		ICInfos.clear();
		for (int i = 0; i < 40; i++) {
			FingerprintInfo item1 = new FingerprintInfo();
			item1.fingerprintid = (i + 1);
			item1.state = 0;
			FPInfos.add(item1);
			ICInfos.add(item1);

		}
		// Removing any queued refresh first keeps a rebuilt view from stacking two delayed
		// refreshes.
		m_MainHandler.removeMessages(4);
		Message msg1 = Message.obtain();
		msg1.what = 4;
		m_MainHandler.sendMessageDelayed(msg1, 2000);
		return view;
	}

	/**
	 * Binds the rows, the device list and its click handlers, sizes the list container, and
	 * creates MyHandler; called once per view from onCreateView.
	 */
	public void initComponent(View view) {
		mTVNum = (TextView) view.findViewById(R.id.tv_count);
		mTVNum.setText(NpcCommon.mThreeNum);
		mCheckUpdateTextView = (RelativeLayout) view
				.findViewById(R.id.center_t);
		mLogOut = (RelativeLayout) view.findViewById(R.id.logout_layout);
		account_set = (RelativeLayout) view.findViewById(R.id.user_info);
		add_device = (RelativeLayout) view.findViewById(R.id.add_device);
		mExit = (RelativeLayout) view.findViewById(R.id.exit_layout);
		sys_msg = (RelativeLayout) view.findViewById(R.id.message_manager);
		sys_set = (RelativeLayout) view.findViewById(R.id.system_set);

		img_receive_alarm = (ImageView) view.findViewById(R.id.message_img);
		progressBar_receive_alarm = (ProgressBar) view
				.findViewById(R.id.progressBar_receive_alarm);

		// The checkbox starts from the preference loaded in onCreateView; the message_manager case
		// in onClick keeps it in step afterwards.
		if (bIsOpenMessage) {
			img_receive_alarm.setBackgroundResource(R.drawable.ic_checkbox_on);
		} else {
			img_receive_alarm.setBackgroundResource(R.drawable.ic_checkbox_off);
		}

		mSettingBack = (ImageView) view.findViewById(R.id.setting_back);
		mSettingBack.setOnClickListener(this);

		// The device list shows FList's contacts through SettingDevAdapter; its height is set by
		// hand further down instead of by the list.
		mLVDev = (ListView) view.findViewById(R.id.lv_device);
		mDevAdapter = new SettingDevAdapter(mContext);
		mLVDev.setAdapter(mDevAdapter);

		mLVDev.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's position is used directly as an FList index; the version cache
				// is reset so the info dialog cannot show a previous device's values.
				mContact = FList.getInstance().get(position);
				cur_version = "";
				iUbootVersion = 0x00;
				iKernelVersion = 0x00;
				iRootfsVersion = 0x00;
				// Only an online state of 0x01 lets the request through; any other state gives an
				// offline toast and no request.
				if (mContact.onLineState != 0x01) {
					T.showShort(mContext, "Device offline");
				} else {
					P2PHandler.getInstance().getDeviceVersion(mContact.contactId,
							mContact.contactPassword);

					// Same six bytes the unlock-way row sends before opening its dialog, so the
					// RET_UNLOCK_WAY reply sets m_unlockway before the user reaches the IC card
					// manager.
					byte[] temp3 = new byte[6];
					temp3[0] = (byte) 'I';
					temp3[1] = (byte) 'P';
					temp3[2] = (byte) 'C';
					temp3[3] = (byte) '1';
					temp3[4] = 0x0C;
					temp3[5] = 0x03;
					P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
							mContact.contactPassword, temp3);
				}
			}

		});
		mLVDev.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Long press offers deletion of the device; the listener returns true below so the
				// short-click handler does not also run.
				final Contact contact = FList.getInstance().get(position);
				if (contact != null) {
					NormalDialog dialog = new NormalDialog(
							mContext,
							mContext.getResources().getString(
									R.string.delete_contact),
							mContext.getResources().getString(
									R.string.are_you_sure_delete)
									+ " " + contact.contactId + "?",
							mContext.getResources().getString(R.string.delete),
							mContext.getResources().getString(R.string.cancel));
					dialog.setOnButtonOkListener(new OnButtonOkListener() {
						@Override
						public void onClick() {
							// The handler passed here is MyHandler, which only acts on
							// update-check messages.
							FList.getInstance().delete(contact, position,
									handler);
                            // Local files for the device live under
                            // /sdcard/PrinoBex/<account>/<device id> and are removed along with
                            // the contact.
                            File file = new File("/sdcard/PrinoBex/" + NpcCommon.mThreeNum + "/" + contact.contactId);
                            Utils.deleteFile(file);

							mDevAdapter.notifyDataSetChanged();
							// Sent with the deleted contact's own id and password, not mContact,
							// since mContact may still point at a different device.
							byte[] b = new byte[5];
							b[0] = (byte) 'I';
							b[1] = (byte) 'P';
							b[2] = (byte) 'C';
							b[3] = (byte) '1';
							b[4] = 0x11;
							P2PHandler.getInstance().sendCustomCmd(contact.contactId,contact.contactPassword,b);
						}
					});
					dialog.showDialog();
				}
				return true;
			}
		});


		// Each device row gets a fixed 90 pixels: three devices give a 270 pixel container;
		// onResume recomputes it from the current count.
		int totalHeight = 90 * mDevAdapter.getCount();


		layout_lv = (LinearLayout) view.findViewById(R.id.layout_lv);
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) layout_lv
				.getLayoutParams();
		// 列表容器高度随设备数量变化
		linearParams.height = totalHeight;


		layout_lv.setLayoutParams(linearParams);


		sys_set.setOnClickListener(this);
		mLogOut.setOnClickListener(this);
		account_set.setOnClickListener(this);
		sys_msg.setOnClickListener(this);
		mExit.setOnClickListener(this);
		add_device.setOnClickListener(this);

		mCheckUpdateTextView.setOnClickListener(this);

		// Created before any click can fire; the long-click delete and the update check read this
		// field when they run.
		handler = new MyHandler();

		// For the account number compared here, the account row is hidden.
		if (NpcCommon.mThreeNum.equals("517400")) {
			account_set.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the checkbox image for the progress bar; null checks allow calls before initComponent
	 * has run.
	 */
	public void showProgress_receive_alarm() {
		if (progressBar_receive_alarm != null) {
			progressBar_receive_alarm.setVisibility(View.VISIBLE);
		}
		if (img_receive_alarm != null) {
			img_receive_alarm.setVisibility(View.GONE);
		}
	}

	/**
	 * Reverse of showProgress_receive_alarm; the bind-alarm reply branch calls it when setting the
	 * id fails.
	 */
	public void showImg_receive_alarm() {
		if (progressBar_receive_alarm != null) {
			progressBar_receive_alarm.setVisibility(View.GONE);
		}
		if (img_receive_alarm != null) {
			img_receive_alarm.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The same handler is passed to UpdateCheckVersionThread and FList.delete. Only the update
	 * check's two results are handled here, and both first close the checking dialog. If the user
	 * cancelled the check, isCancelCheck is true and the result is dropped.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateCheckVersionThread.MSG_NO_UPDATE:
				Log.e("my","diss");
				if (dialog != null) {
					Log.e("my","diss ok");
					dialog.dismiss();
					dialog = null;
				}
				// The local NormalDialog shadows the field, so this result dialog is never stored
				// in dialog and the field stays null after the spinner is dismissed.
				if (!isCancelCheck) {
					NormalDialog dialog = new NormalDialog(mContext,
							mContext.getResources().getString(
									R.string.update_prompt_title),
							mContext.getResources().getString(
									R.string.update_check_false), "", "");
					dialog.setStyle(5);
					dialog.showDialog();
				}
				break;
			case UpdateCheckVersionThread.MSG_UPDATE:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				if (!isCancelCheck) {
					// The update text from the worker thread is passed on as a broadcast rather
					// than shown here, so another receiver decides how to present it.
					Intent i = new Intent("com.vdp.ACTION_UPDATE");
					i.putExtra("updateDescription", (String) msg.obj);
					mContext.sendBroadcast(i);
				}
				break;
			}
		}
	};

	/**
	 * Dispatches taps on the rows and header bound in initComponent; most cases either start an
	 * activity or send a broadcast that another component handles.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:

			Intent changePage = new Intent();
			changePage.putExtra("pageindex", MainActivity.PAGE_HOME);
			changePage.setAction("com.vdp.ACTION_CHANGEPAGE");
			mContext.sendBroadcast(changePage);

			break;
		// account_set and user_info both open AccountInfoActivity.
		case R.id.account_set:
			final Intent goAccount_set = new Intent();
			goAccount_set.setClass(mContext, AccountInfoActivity.class);
			startActivity(goAccount_set);
			break;
		case R.id.user_info:
			final Intent account_info = new Intent();
			account_info.setClass(mContext,
					AccountInfoActivity.class);
			startActivity(account_info);
			break;
		case R.id.system_set:
			final Intent goSys_set = new Intent();
			goSys_set.setClass(mContext,
					SettingSystemActivity.class);
			startActivity(goSys_set);
			break;
		case R.id.add_device:
			// Refreshing the online state and searching the local network before opening the add
			// screen lets that screen see freshly found devices.
			FList flist = FList.getInstance();
			flist.updateOnlineState();
			flist.searchLocalDevice();

			Intent add_contact = new Intent(mContext, ThreeAddContactActivity.class);
			mContext.startActivity(add_contact);

			break;
		case R.id.message_manager:
			// Flips the push setting, redraws the checkbox, and saves the new value at once, so
			// the preference and the field stay equal.
			if (bIsOpenMessage) {
				bIsOpenMessage = false;

				img_receive_alarm
						.setBackgroundResource(R.drawable.ic_checkbox_off);
				SharedPreferencesManager.getInstance().putIsMsgPush(mContext, bIsOpenMessage);
			} else {
				bIsOpenMessage = true;
				img_receive_alarm
						.setBackgroundResource(R.drawable.ic_checkbox_on);
				SharedPreferencesManager.getInstance().putIsMsgPush(mContext, bIsOpenMessage);
			}

			break;
		case R.id.center_t:

			// While the shared dialog is showing, either an update check or a password
			// verification is in progress, and the tap is ignored.
			if (dialog != null && dialog.isShowing()) {
				Log.e("my","isShowing");
			} else {
				// The cancel listener marks the check as abandoned so MyHandler drops its result;
				// the spinner cannot be closed by a touch outside.
				dialog = new NormalDialog(mContext);
				dialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						isCancelCheck = true;
					}
				});
				dialog.setTitle(mContext.getResources().getString(
						R.string.check_update));
				dialog.showLoadingDialog();
				dialog.setCanceledOnTouchOutside(false);
				// Reset before the thread starts so a cancel from an earlier check does not
				// suppress this one's result.
				isCancelCheck = false;

				new UpdateCheckVersionThread(handler).start();

			}
			break;
		case R.id.logout_layout:
			Intent logout = new Intent();
			logout.setAction("com.vdp.ACTION_SWITCH_USER");
			mContext.sendBroadcast(logout);
			break;
		case R.id.exit_layout:
			Intent exit = new Intent();
			exit.setAction("com.vdp.ACTION_EXIT");
			mContext.sendBroadcast(exit);
			break;
		}
	}

	public void updateSysMsg() {
		for (SysMessage msg : DataManager
				.findSysMessageByActiveUser(mContext, NpcCommon.mThreeNum)) {
			if (msg.msgState == 0) {
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters on the same MainActivity context used in regFilter, and clears the flag so a
		// new view creation registers again.
		if (isRegFilter) {
			isRegFilter = false;
			mContext.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Lists every action mReceiver handles plus several it matches without acting on; an action
	 * missing from this filter never reaches onReceive even if a branch exists for it.
	 */
	public void regFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.vdp.refresh.contants");
		filter.addAction("com.vdp.GET_FRIENDS_STATE");
		filter.addAction("com.vdp.RECEIVE_SYS_MSG");
		filter.addAction("com.vdp.NET_WORK_TYPE_CHANGE");
		filter.addAction(ACTION_CHANGEBELL);
		filter.addAction("com.vdp.RET_GET_DEVICE_INFO");
		filter.addAction("com.vdp.ACK_RET_GET_DEVICE_INFO");
		filter.addAction("com.vdp.ACK_RET_SET_BIND_ALARM_ID");
		filter.addAction("com.vdp.ACK_RET_GET_BIND_ALARM_ID");
		filter.addAction("com.vdp.RET_SET_BIND_ALARM_ID");
		filter.addAction("com.vdp.RET_GET_BIND_ALARM_ID");
		filter.addAction("com.vdp.ACK_RET_SET_DEVICE_PASSWORD");
		filter.addAction("com.vdp.RET_SET_DEVICE_PASSWORD");

		filter.addAction("com.vdp.RET_GET_ID_CARD_INFO");
		filter.addAction("com.vdp.RET_GET_ALLID_CARD_INFO");

		filter.addAction("com.vdp.RET_GET_OPEN_DOOR_INFO");
		filter.addAction("com.vdp.RET_GET_USER_INFO");
		filter.addAction("com.vdp.GET_OPENT_STATE");
		filter.addAction("com.vdp.RET_GET_MY_INFO");

		filter.addAction("com.vdp.RET_GET_OPEN_DOOR_PAW_FLAG");
		filter.addAction("com.vdp.RET_GET_DEVICE_INFO");
		filter.addAction("com.vdp.ACK_RET_GET_DEVICE_INFO");
		filter.addAction("com.vdp.RET_MODIFY_PASSWORD_FAILED");
		filter.addAction("com.vdp.RET_MODIFY_PASSWORD_SUCCESS");

		filter.addAction("com.vdp.RET_FINGERPRINT_COMEIN_FAILED");
		filter.addAction("com.vdp.RET_FINGERPRINT_COMEIN_SUCCESS");
		filter.addAction("com.vdp.RET_FINGERPRINT_COMEIN2_FAILED");
		filter.addAction("com.vdp.RET_FINGERPRINT_COMEIN2_SUCCESS");

		filter.addAction("com.vdp.RET_UPLOCK_TIME_SUCCESS");

		filter.addAction("com.vdp.RET_GET_FINGERPOINT_LIST");
		filter.addAction("com.vdp.RET_GET_ICCARD_LIST");

		filter.addAction("com.vdp.RET_DEVID_DELETE_SHOUTDOWN");

		filter.addAction("com.vdp.RET_ICCARD_PAWSAVE_FAILED");
		filter.addAction("com.vdp.RET_ICCARD_PAWSAVE_SUCCESS");
		filter.addAction("com.vdp.RET_ICCARD_SAVE_FAILED");
		filter.addAction("com.vdp.RET_ICCARD_SAVE_SUCCESS");
		filter.addAction("com.vdp.RET_DEVICE_BUSY");
		filter.addAction("com.vdp.RET_UNLOCK_WAY");

		filter.addAction("com.vdp.RET_ICCARD_ALREADY_EXIST");
		filter.addAction("com.vdp.MCUVERSION");

		// From API 33 the receiver is registered with the not-exported flag, so only broadcasts
		// from this app reach it; older releases use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mReceiver, filter);
		}
		isRegFilter = true;

	}

	@Override
	public void onResume() {


		// Skipped until initComponent has built the adapter and container; recomputes 90 pixels
		// per device in case devices were added while away.
		if(null!=mDevAdapter&&null!=layout_lv)
		{
			int totalHeight = 90 * mDevAdapter.getCount();
			android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) layout_lv
					.getLayoutParams();
			linearParams.height = totalHeight;


			layout_lv.setLayoutParams(linearParams);

		}

		super.onResume();
	}

	/**
	 * Notice shown after the device reports RET_DEVID_DELETE_SHOUTDOWN; its one button only
	 * dismisses it.
	 */
	public void showShutDownDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_shutdown, null);
		mShutDownDlg = new Dialog(mContext, R.style.dialog);
		mShutDownDlg.setContentView(view);

		TextView btn_sure = (TextView) view.findViewById(R.id.button1_text);

		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mShutDownDlg != null) {
					mShutDownDlg.dismiss();
				}

			}
		});

		mShutDownDlg.show();
		// The content view's layout params exist only after setContentView and come from the
		// dialog's FrameLayout content parent, so they are cast to FrameLayout.LayoutParams and
		// widened after show.
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();

		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		mShutDownDlg.setCanceledOnTouchOutside(true);
		mShutDownDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Builds the full-screen control dialog for mContact; the rows either send a command and open
	 * a sub-dialog or start an activity with the device id in the "contract" extra.
	 */
	public void showDeviceSettingDialog() {
		// Cancelling an old instance keeps only one control dialog on screen when the device
		// answers again.
		if (mSettingDlg != null) {
			mSettingDlg.cancel();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_control_main, null);
		TextView tv = (TextView) view.findViewById(R.id.mailAdr);

		tv.setText(mContact.contactName);
		header_img = (HeaderView) view.findViewById(R.id.header_img);
		header_img.updateImage(mContact.contactId, false);


		m_ICManager = (TextView) view.findViewById(R.id.tv_icmanager);

		Button btn_info = (Button) view.findViewById(R.id.btn_deviinfo);
		btn_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The info dialog is shown before the request is sent so its text views exist when
				// the version reply arrives and updates them.
				showDevInfoDialog();
				byte[] temp1 = new byte[5];
				temp1[0] = (byte) 'I';
				temp1[1] = (byte) 'P';
				temp1[2] = (byte) 'C';
				temp1[3] = (byte) '1';
				temp1[4] = 0x1f;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp1);
			}
		});

		// The dialog is not cancelable, so this back button is the way out besides the shutdown
		// notice path.
		ImageView btn_back = (ImageView) view.findViewById(R.id.back_btn);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSettingDlg != null) {
					mSettingDlg.dismiss();
				}

			}
		});

		/**
		 * 修改设备管理密码
		 */
		RelativeLayout security_control = (RelativeLayout) view
				.findViewById(R.id.security_control);
		security_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showModManPawDialog();
			}
		});

		// 视频控制
		RelativeLayout video_control = (RelativeLayout) view
				.findViewById(R.id.video);
		video_control.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent videoControl = new Intent(mContext, VideoControlActivity.class);
				videoControl.putExtra("contract", mContact.contactId);
				mContext.startActivity(videoControl);
			}
		});


		// 录制操作界面
		RelativeLayout record_control = (RelativeLayout) view
				.findViewById(R.id.record_set);
		record_control.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent recordControl = new Intent(mContext, RecordControlActivity.class);
				recordControl.putExtra("contract", mContact.contactId);
				mContext.startActivity(recordControl);
			}
		});

		// 远程回放
		RelativeLayout playback = (RelativeLayout) view
				.findViewById(R.id.playback);
		playback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent playBackList = new Intent(mContext, PlayBackListActivity.class);
				playBackList.putExtra("contract", mContact.contactId);
				mContext.startActivity(playBackList);
			}
		});

		/**
		 * 开锁时间设置
		 */
		RelativeLayout opendoor_control = (RelativeLayout) view
				.findViewById(R.id.opendoor_pwd);

		// The checkbox starts from the cached isOpenDoor; the RET_GET_OPEN_DOOR_INFO reply
		// triggered after show updates it.
		iv_open = (ImageView) view.findViewById(R.id.opendoor_img);

		if (isOpenDoor) {
			iv_open.setImageResource(R.drawable.ic_checkbox_on);
		} else {
			iv_open.setImageResource(R.drawable.ic_checkbox_off);
		}
		// Tapping the checkbox does not flip it locally; it opens the PIN dialog, and the device's
		// later reply sets the image.
		iv_open.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPawDialog();
			}
		});
		opendoor_control.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Wheels start at the minimum (value 2) and the read request with byte 5 = 0x01 is
				// sent; RET_UPLOCK_TIME_SUCCESS then moves the wheels to the device's values.
				mTimeVal1 = 2;
				mTimeVal2 = 2;

				byte[] temp = new byte[6];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x0b;
				temp[5] = 0x01;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);
				showModLockTimeDialog(mTimeVal1,mTimeVal2);
			}
		});

		/**
		 * 开锁方式
		 */
		RelativeLayout modify_unlock_way = (RelativeLayout) view
				.findViewById(R.id.modify_way);
		modify_unlock_way.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Asks for the current unlock way and opens the dialog; the RET_UNLOCK_WAY reply
				// checks the matching radio button once the buttons exist.
				byte[] temp = new byte[6];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x0c;
				temp[5] = 0x03;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);

				showModLockWayDialog();

			}
		});


		/**
		 * 远程开门密码设置
		 */
		RelativeLayout opendoor_set_control = (RelativeLayout) view
				.findViewById(R.id.opendoor_pwd_set);
		opendoor_set_control.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showModODPawDialog();
			}
		});

		/**
		 * 指纹控制
		 */
		RelativeLayout fingerprint_control = (RelativeLayout) view
				.findViewById(R.id.fingerprint_control);
		fingerprint_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The manager is shown before the request goes out because the list reply notifies
				// the adapter created inside showFPManDialog.
				showFPManDialog();
				byte[] temp = new byte[5];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x18;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);

			}
		});

		/**
		 * IC卡控制
		 */
		RelativeLayout iccard_control = (RelativeLayout) view
				.findViewById(R.id.iccard_contral);
		iccard_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the request and then opens the IC card manager, whose ICadapter the
				// RET_GET_ICCARD_LIST branch notifies.
				byte[] temp = new byte[5];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x1b;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);
				showICManDialog();

			}
		});

		/**
		 * 布撤防
		 */

        change_motion = (RelativeLayout) view.findViewById(R.id.change_motion);
		change_motion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent alarmControl = new Intent(mContext, AlarmControlActivity.class);
				alarmControl.putExtra("contract", mContact.contactId);
				mContext.startActivity(alarmControl);
			}
		});

		RelativeLayout network_control = (RelativeLayout) view
				.findViewById(R.id.net_control);
		network_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent netControl = new Intent(mContext, NetControlActivity.class);
				netControl.putExtra("contract", mContact.contactId);
				mContext.startActivity(netControl);
			}
		});

		RelativeLayout timezone_control = (RelativeLayout) view
				.findViewById(R.id.timesetting);
		timezone_control.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent timeZone = new Intent(mContext, TimeZoneActivity.class);
				timeZone.putExtra("contract", mContact.contactId);
				mContext.startActivity(timeZone);
			}
		});

		// Not cancelable, so the back key does not close it; the header back button does.
		mSettingDlg = new Dialog(mContext, R.style.settingDialog);
		mSettingDlg.setCancelable(false);
		mSettingDlg.setContentView(view);
		mSettingDlg.show();
		// Handled by this fragment's own receiver, which sends the open-door state request to
		// mContact.
		mContext.sendBroadcast(new Intent("com.vdp.GET_OPENT_STATE"));

	}

	/**
	 * Collects a card password for slot ICId and starts the IC card add flow; the device's replies
	 * arrive as the ICCARD broadcasts handled in mReceiver.
	 */
	public void showICPawDialog(final int ICId) {
		if (ICpawDlg2 != null) {
			ICpawDlg2.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_input_paw, null);

		final EditText et_paw = (EditText) view.findViewById(R.id.input_paw);

		ICpawDlg2 = new Dialog(mContext, R.style.dialog);
		ICpawDlg2.setContentView(view);
		TextView btn_on = (TextView) view.findViewById(R.id.button2_text);

		btn_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPaw = et_paw.getText().toString().trim();
				// Passwords of 1 to 8 characters pass; an empty or longer entry shows an error and
				// leaves the dialog open.
				if (strPaw.length() < 1 || strPaw.length() > 8) {
					T.showShort(mContext, R.string.password_error);
					return;
				}

				// Seven-byte header with the slot id in the last byte; ids 1 to 40 fit in a byte
				// unchanged.
				byte[] temp = new byte[7];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x04;
				temp[5] = 0x00;
				temp[6] = (byte) (ICId);

				// Every header byte is below 0x80, so the String round trip with the platform's
				// UTF-8 default keeps the header bytes and the digits one byte each.
				String hexString = new String(temp);

				String strCmd = hexString + strPaw;
				byte[] bytes = strCmd.getBytes();
				// 密码数字字符转为数值
				for (int i = 7; i < bytes.length; i++) {
					// Worked case: password "123" gives bytes 0x31 0x32 0x33 after the header,
					// which become 1, 2, 3, for a 10-byte command.
					bytes[i] = (byte) (bytes[i] - 0x30);
				}
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, bytes);
				// The add_iccard1 title is hidden by showLoadingDialog2 until
				// RET_ICCARD_PAWSAVE_SUCCESS reveals it; the 35 second timeout covers the whole
				// card flow.
				showLoadingDialog2(mContext.getResources().getString(
						R.string.add_iccard1));
				sendCmdTimeout();
				ICpawDlg2.dismiss();
			}
		});

		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ICpawDlg2.dismiss();
			}
		});

		ICpawDlg2.show();
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();
		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		ICpawDlg2.setCanceledOnTouchOutside(true);
		ICpawDlg2.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Progress dialog for the two long device flows; the title passed in decides the text, and the
	 * add_iccard1 title starts hidden.
	 */
	public void showLoadingDialog2(final String title) {

		if (loadingDDlg != null) {
			loadingDDlg.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_fingerprint_loading, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		mDialogTitle = (TextView) view.findViewById(R.id.title_text);
		mDialogTitle.setText(title);
		// Compared against the resource text itself, so passing any other title leaves the title
		// visible.
		if (title.equals(mContext.getResources().getString(
				R.string.add_iccard1))) {
			mDialogTitle.setVisibility(View.INVISIBLE);
		}

		// The AlertDialog is shown before setContentView so the custom layout replaces the
		// builder's default content.
		loadingDDlg = builder.create();
		loadingDDlg.show();
		loadingDDlg.setContentView(view);
		// Cancelling the dialog, by the back key or by a reply branch, removes the 35 second
		// timeout so no late failure toast appears.
		loadingDDlg.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				m_MainHandler.removeMessages(1);

			}
		});

		loadingDDlg.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The back key also sends a five-byte command to the device; the listener returns
				// false so the dialog still handles the key and cancels.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					byte[] temp = new byte[5];
					temp[0] = (byte) 'I';
					temp[1] = (byte) 'P';
					temp[2] = (byte) 'C';
					temp[3] = (byte) '1';
					temp[4] = 0x19;
					P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
							mContact.contactPassword, temp);
				}
				return false;
			}
		});

		loadingDDlg.setCanceledOnTouchOutside(false);

		loadingDDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Fingerprint manager: a tap enrolls into the tapped slot, a long press deletes that slot, and
	 * the clear button asks to wipe all; the list reads FPInfos through the adapter.
	 */
	public void showFPManDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_fingerprint_manager, null);

		mFPManager = (ListView) view.findViewById(R.id.lv_manager);
		// Adapter holds FPInfos itself, which the RET_GET_FINGERPOINT_LIST branch rebuilds in
		// place before notifying this adapter.
		adapter = new FingerprintManagerAdapter(mContext, FPInfos);
		mFPManager.setAdapter(adapter);
		adapter.setSelectItem(0);
		mFPManager.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The selection highlight moves to the tapped slot before the enrollment command
				// is sent.
				adapter.setSelectItem(arg2);
				adapter.notifyDataSetChanged();
				final FingerprintInfo selItem = FPInfos.get(arg2);
				// Slot id goes in byte 6: tapping the fifth row sends fingerprintid 5.
				byte[] temp = new byte[7];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x02;
				temp[5] = 0x00;
				temp[6] = (byte) selItem.fingerprintid;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);
				showLoadingDialog2(mContext.getResources().getString(
						R.string.add_fingerprint1));
				// Enrollment replies (RET_FINGERPRINT_COMEIN...) close the progress dialog;
				// without any, message 1 fires after 35 seconds with a failure toast.
				sendCmdTimeout();
			}
		});

		mFPManager.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Confirmation text names the slot id, such as "12?" for the twelfth slot.
				final FingerprintInfo selItem = FPInfos.get(position);
				NormalDialog dialog = new NormalDialog(
						mContext,
						mContext.getResources()
								.getString(R.string.delete_contact),
						mContext.getResources().getString(
								R.string.are_you_sure_delete)
								+ " " + selItem.fingerprintid + "?",
						mContext.getResources().getString(R.string.delete),
						mContext.getResources().getString(R.string.cancel));
				dialog.setOnButtonOkListener(new OnButtonOkListener() {
					@Override
					public void onClick() {

						// Delete command carries the slot id in byte 6, the same place the enroll
						// command uses.
						byte[] temp = new byte[7];
						temp[0] = (byte) 'I';
						temp[1] = (byte) 'P';
						temp[2] = (byte) 'C';
						temp[3] = (byte) '1';
						temp[4] = 0x03;
						temp[5] = 0x00;
						temp[6] = (byte) selItem.fingerprintid;
						P2PHandler.getInstance().sendCustomCmd(
								mContact.contactId, mContact.contactPassword,
								temp);
						// Delete waits 4 seconds with no resend; message 3 then cancels loadingdlg
						// and shows a failure toast unless a reply branch calls endCmdTimeout
						// first.
						sendDeleteCmdTimeout();

						showLoadingDialog();
					}
				});
				dialog.showDialog();
				return true;
			}
		});

		ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFPManDlg != null) {
					mFPManDlg.dismiss();
				}
			}
		});

		Button btn_clear = (Button) view.findViewById(R.id.btn_clear);

		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Type 0 selects the fingerprint wording and command in showSureDelAllDialog.
				showSureDelAllDialog(0);
			}
		});

		mFPManDlg = new Dialog(mContext, R.style.settingDialog);
		mFPManDlg.setCancelable(false);
		mFPManDlg.setContentView(view);
		mFPManDlg.show();
	}

	/**
	 * Shared confirmation for clearing all slots: type 0 is the fingerprint case, any other type
	 * the IC card case.
	 */
	public void showSureDelAllDialog(final int type) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_clearall, null);
		mSureDelAllDlg = new Dialog(mContext, R.style.dialog);
		mSureDelAllDlg.setContentView(view);
		TextView contenttext = (TextView) view.findViewById(R.id.content_text);
		// Only the wording and byte 5 depend on type; the rest of the dialog is the same.
		if (type == 0) {
			contenttext.setText(mContext.getResources().getString(
					R.string.clear_allfingerprint));
		} else {
			contenttext.setText(mContext.getResources().getString(
					R.string.clear_alliccard));
		}
		TextView btn_sure = (TextView) view.findViewById(R.id.button1_text);

		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSureDelAllDlg != null) {
					mSureDelAllDlg.dismiss();
				}
				byte[] temp = new byte[6];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				// Type 0 sends bytes 0x08 0x02, other types 0x08 0x03; no loading dialog or
				// timeout follows this command.
				if (type == 0) {
					temp[4] = 0x08;
					temp[5] = 0x02;
				} else {
					temp[4] = 0x08;
					temp[5] = 0x03;
				}
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);
			}
		});

		TextView btn_cancel = (TextView) view.findViewById(R.id.button2_text);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSureDelAllDlg != null) {
					mSureDelAllDlg.dismiss();
				}
			}
		});

		mSureDelAllDlg.show();
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();

		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		mSureDelAllDlg.setCanceledOnTouchOutside(true);
		mSureDelAllDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * IC card manager: a tap asks for a password for that slot, a long press deletes the slot, and
	 * the clear button uses showSureDelAllDialog with type 1.
	 */
	public void showICManDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_iccard_manager, null);

		mICManager = (ListView) view.findViewById(R.id.lv_manager);

		TextView tvTitle = (TextView) view.findViewById(R.id.title_text);
		// Title follows m_unlockway as last set by RET_UNLOCK_WAY; before any reply it is 0 and
		// the password title shows.
		if (m_unlockway == 0) {
			tvTitle.setText(mContext.getResources().getString(
					R.string.password_mag));

		} else {
			tvTitle.setText(mContext.getResources().getString(
					R.string.iccare_mag));
		}
		// ICadapter wraps ICInfos, which the RET_GET_ICCARD_LIST branch refills in place.
		ICadapter = new ICManagerAdapter(mContext, ICInfos);
		mICManager.setAdapter(ICadapter);
		ICadapter.setSelectItem(0);
		mICManager.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ICadapter.setSelectItem(arg2);
				ICadapter.notifyDataSetChanged();
				final FingerprintInfo selItem = ICInfos.get(arg2);
				// No command is sent yet; showICPawDialog sends it after the password is entered.
				showICPawDialog(selItem.fingerprintid);
			}
		});

		mICManager.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				final FingerprintInfo selItem = ICInfos.get(position);
				NormalDialog dialog = new NormalDialog(
						mContext,
						mContext.getResources()
								.getString(R.string.delete_contact),
						mContext.getResources().getString(
								R.string.are_you_sure_delete)
								+ "  IC Card" + selItem.fingerprintid + "?",
						mContext.getResources().getString(R.string.delete),
						mContext.getResources().getString(R.string.cancel));
				dialog.setOnButtonOkListener(new OnButtonOkListener() {
					@Override
					public void onClick() {

						// Same layout as the fingerprint delete, with 0x05 in byte 4 and the slot
						// id in byte 6.
						byte[] temp = new byte[7];
						temp[0] = (byte) 'I';
						temp[1] = (byte) 'P';
						temp[2] = (byte) 'C';
						temp[3] = (byte) '1';
						temp[4] = 0x05;
						temp[5] = 0x00;
						temp[6] = (byte) selItem.fingerprintid;
						P2PHandler.getInstance().sendCustomCmd(
								mContact.contactId, mContact.contactPassword,
								temp);
						// Same 4 second delete timeout and loading dialog as the fingerprint
						// delete.
						sendDeleteCmdTimeout();

						showLoadingDialog();
					}
				});
				dialog.showDialog();
				return true;
			}
		});

		Button btn_clear = (Button) view.findViewById(R.id.btn_clear);

		btn_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 1 gives the IC card wording and byte 5 = 0x03 in showSureDelAllDialog.
				showSureDelAllDialog(1);
			}
		});

		ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mICManDlg != null) {
					mICManDlg.dismiss();
				}
			}
		});

		// Not cancelable; the back button is the way out.
		mICManDlg = new Dialog(mContext, R.style.settingDialog);
		mICManDlg.setCancelable(false);
		mICManDlg.setContentView(view);
		mICManDlg.show();
	}

	/**
	 * Separate confirmation layout for clearing IC cards; confirming dismisses first, then sends
	 * the bulk clear command, and cancel only dismisses.
	 */
	public void showSureDelAllICCardDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_clearall_iccard, null);
		mSureDelAllICCardDlg = new Dialog(mContext, R.style.dialog);
		mSureDelAllICCardDlg.setContentView(view);

		TextView btn_sure = (TextView) view.findViewById(R.id.button1_text);

		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSureDelAllICCardDlg != null) {
					mSureDelAllICCardDlg.dismiss();
				}

				byte[] temp = new byte[6];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x08;
				temp[5] = 0x02;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);

			}
		});

		TextView btn_cancel = (TextView) view.findViewById(R.id.button2_text);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSureDelAllICCardDlg != null) {
					mSureDelAllICCardDlg.dismiss();
				}
			}
		});

		mSureDelAllICCardDlg.show();
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();

		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		mSureDelAllICCardDlg.setCanceledOnTouchOutside(true);
		mSureDelAllICCardDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Point at the text views of the most recent info dialog; the version reply branches write
	 * through them when non-null.
	 */
	TextView text_curversion;
	TextView text_uBootVersion;
	TextView text_kernelVersion;
	TextView text_rootfsVersion;
	TextView text_deviceid;
	Dialog devInfoDlg;

	/**
	 * Version cache filled by RET_GET_DEVICE_INFO and MCUVERSION, reset to empty and 0 on each
	 * device tap, and read by showDevInfoDialog.
	 */
	String cur_version = "";
	int iUbootVersion = 0x00;
	int iKernelVersion = 0x00;
	int iRootfsVersion = 0x00;

	/**
	 * Shows the cached versions at once and keeps the text views in fields, so a version reply
	 * arriving later updates the open dialog.
	 */
	public void showDevInfoDialog() {
		if (devInfoDlg != null) {
			devInfoDlg.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_device_info, null);

		text_curversion = (TextView) view.findViewById(R.id.text_curversion);
		text_uBootVersion = (TextView) view.findViewById(R.id.text_uBootVersion);
		text_kernelVersion = (TextView) view
				.findViewById(R.id.text_kernelVersion);
		text_rootfsVersion = (TextView) view
				.findViewById(R.id.text_rootfsVersion);
		text_deviceid = (TextView) view.findViewById(R.id.tv_deviceid);

		// Values may still be the reset defaults, an empty version and zeros, if the replies have
		// not arrived.
		text_curversion.setText(cur_version);
		text_uBootVersion.setText(Integer.toString(iUbootVersion));
		text_kernelVersion.setText(Integer.toString(iKernelVersion));
		text_rootfsVersion.setText(Integer.toString(iRootfsVersion));
		text_deviceid.setText(mContact.contactId);
		devInfoDlg = new Dialog(mContext, R.style.dialog);

		devInfoDlg.setContentView(view);

		devInfoDlg.show();
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();

		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		devInfoDlg.setCanceledOnTouchOutside(true);
		devInfoDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * pawDlg2 and ICpawDlg2 are reused across calls; mRandomNumber comes from
	 * RET_GET_OPEN_DOOR_INFO and stays 0 until that reply arrives.
	 */
	Dialog pawDlg2;
	Dialog ICpawDlg2;
	int mRandomNumber = 0;

	/**
	 * Asks for a four-character PIN and sends a request to flip the open-door password requirement
	 * to mContact.
	 */
	public void showPawDialog() {
		if (pawDlg2 != null) {
			pawDlg2.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_input_paw, null);

		final EditText et_paw = (EditText) view.findViewById(R.id.input_paw);

		pawDlg2 = new Dialog(mContext, R.style.dialog);
		pawDlg2.setContentView(view);
		TextView btn_on = (TextView) view.findViewById(R.id.button2_text);

		btn_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strPaw = et_paw.getText().toString().trim();
				// Any length other than 4 shows an error and also closes the dialog, so the user
				// must tap the checkbox again.
				if (strPaw.length() != 4) {
					T.showShort(mContext, R.string.password_error);
					pawDlg2.dismiss();
					return;
				}
				NewCmdData.ModifyOpenDoorInfoReq cmdOpenDoor = new NewCmdData.ModifyOpenDoorInfoReq();
				cmdOpenDoor.cRequestedAction = 1;
				// Requests the opposite of the cached state: with isOpenDoor true, cIsNeedPassWord
				// is sent as 0.
				if (isOpenDoor) {
					cmdOpenDoor.cIsNeedPassWord = 0;
				} else {
					cmdOpenDoor.cIsNeedPassWord = 1;
				}
				// Combines the PIN with the device's random number: random 1000 and PIN "0042"
				// give 1042.
				cmdOpenDoor.dwEncryptionNumber = mRandomNumber + Integer.parseInt(strPaw);
				byte[] temp = cmdOpenDoor.toBytes();
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);
				pawDlg2.dismiss();
			}
		});

		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pawDlg2.dismiss();
			}
		});

		pawDlg2.show();
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();
		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		pawDlg2.setCanceledOnTouchOutside(true);
		pawDlg2.getWindow().setWindowAnimations(R.style.dialog_normal);
	}


	/**
	 * Changes the open-door password: validates three entries, packs old and new digits into one
	 * command, and uses the resend timeout with a loading dialog; the entry dialog stays open
	 * after saving.
	 */
	public void showModODPawDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_opendoor_modpaw, null);
		final EditText oldpaw = (EditText) view
				.findViewById(R.id.opendoor_oldpaw);
		final EditText newpaw1 = (EditText) view
				.findViewById(R.id.opendoor_userpaw);
		final EditText newpaw2 = (EditText) view
				.findViewById(R.id.opendoor_userpaw2);

		ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mModODPawDlg != null) {
					mModODPawDlg.dismiss();
				}

			}
		});

		Button btn_save = (Button) view.findViewById(R.id.opendoor_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String opaw = oldpaw.getText().toString().trim();
				String new1 = newpaw1.getText().toString().trim();
				String new2 = newpaw2.getText().toString().trim();
				// Each entry must be non-empty and at most 8 characters after trimming, and the
				// two new entries must match; the first failed check shows its toast and stops.
				if (opaw.equals("") || new1.equals("") || new2.equals("")) {
					T.showShort(mContext, R.string.password_error);
					return;
				}

				if (opaw.length() < 1 || opaw.length() > 8) {
					T.showShort(mContext, R.string.password_error);
					return;
				}

				if (new1.length() < 1 || new1.length() > 8) {
					T.showShort(mContext, R.string.password_error);
					return;

				}

				if (new2.length() < 1 || new2.length() > 8) {
					T.showShort(mContext, R.string.password_error);
					return;
				}
				if (!new1.equals(new2)) {
					T.showShort(mContext, R.string.pwd_inconsistence);
					return;
				}

				// Byte 5 holds the old password's length, the only marker of where the old digits
				// end and the new ones begin.
				byte[] temp = new byte[6];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x12;
				// Old "12" and new "345" give byte 5 = 2 followed by 1, 2, 3, 4, 5.
				temp[5] = (byte) opaw.length();

				String hexString = new String(temp);

				String strCmd = hexString + opaw + new1;
				byte[] bytes = strCmd.getBytes();
				// 密码数字字符转为数值
				for (int i = 6; i < bytes.length; i++) {
					// Every byte from index 6 on is a digit character, so subtracting 0x30 maps
					// '0' to '9' onto 0 to 9.
					bytes[i] = (byte) (bytes[i] - 0x30);
				}
				 P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
				 mContact.contactPassword, bytes);
				 // If no reply ends the timeout, the command is resent after 2 seconds and a
				 // failure toast follows 2 seconds after that.
				 sendNorCmdTimeout(new String(bytes));
				 showLoadingDialog();

			}
		});

		mModODPawDlg = new Dialog(mContext, R.style.settingDialog);
		mModODPawDlg.setCancelable(false);
		mModODPawDlg.setContentView(view);
		mModODPawDlg.show();
	}

	Dialog modifyLockTimeDlg;

	/**
	 * Time picker with two wheels over values 2 to 10; the arguments are device values and are
	 * turned into wheel indices by subtracting 2.
	 */
	public void showModLockTimeDialog(final int timeval1, final int timeval2) {
		if (modifyLockTimeDlg != null) {
			modifyLockTimeDlg.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_time_sel, null);

		mWV_timeval1 = (WheelView) view.findViewById(R.id.wheelView1);

		// DateNumericAdapter covers 2 to 10, nine entries; the wheels are cyclic, so scrolling
		// past 10 wraps to 2.
		mWV_timeval1.setViewAdapter(new DateNumericAdapter(mContext, 2, 10));
		mWV_timeval1.setCyclic(true);
		// Value 2 maps to index 0, the default the opendoor row passes in.
		mWV_timeval1.setCurrentItem(timeval1 - 2);

		mWV_timeval2 = (WheelView) view.findViewById(R.id.WheelView01);

		mWV_timeval2.setViewAdapter(new DateNumericAdapter(mContext, 2, 10));
		mWV_timeval2.setCyclic(true);
		mWV_timeval2.setCurrentItem(timeval2 - 2);

		modifyLockTimeDlg = new Dialog(mContext, R.style.dialog);
		modifyLockTimeDlg.setContentView(view);
		TextView btn_on = (TextView) view.findViewById(R.id.button2_text);

		btn_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads wheel indices, not values; the command adds 2 back.
				int newtime1 = mWV_timeval1.getCurrentItem();
				int newtime2 = mWV_timeval2.getCurrentItem();
				byte[] temp = new byte[8];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x0b;
				temp[5] = 0x00;
				// Index 3 on the first wheel is sent as 5; byte 5 is 0x00 here, where the opendoor
				// row's read request sends 0x01.
				temp[6] = (byte) (newtime1 + 2);
				temp[7] = (byte) (newtime2 + 2);
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);
				modifyLockTimeDlg.dismiss();
				// The set uses the resend timeout; RET_UPLOCK_TIME_SUCCESS ends it and closes the
				// loading dialog.
				sendNorCmdTimeout(new String(temp));
				showLoadingDialog();
			}
		});

		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyLockTimeDlg.dismiss();
			}
		});

		modifyLockTimeDlg.show();
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();
		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		modifyLockTimeDlg.setCanceledOnTouchOutside(true);
		modifyLockTimeDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	Dialog modifyLockWayDlg;

	/**
	 * Lets the user choose one of three unlock ways and sends the choice with the resend timeout.
	 */
	public void showModLockWayDialog() {
		if (modifyLockWayDlg != null) {
			modifyLockWayDlg.dismiss();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_unlock_method, null);
		modifyLockWayDlg = new Dialog(mContext, R.style.dialog);
		modifyLockWayDlg.setContentView(view);

		mRBMWay1 = (RadioButton) view.findViewById(R.id.rb_way1);
		mRBMWay2 = (RadioButton) view.findViewById(R.id.rb_way2);
		mRBMWay3 = (RadioButton) view.findViewById(R.id.rb_way3);
		TextView btn_on = (TextView) view.findViewById(R.id.button2_text);

		btn_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later checks override earlier ones, so the last checked button of the three
				// wins, and 0 is sent when none is checked.
				int nWay = 0;
				if (mRBMWay1.isChecked()) {
					nWay = 0;
				}
				if (mRBMWay2.isChecked()) {
					nWay = 1;
				}
				if (mRBMWay3.isChecked()) {
					nWay = 2;
				}
				// The chosen way goes in byte 5, where the read request from the unlock-way row
				// sends 0x03.
				byte[] temp = new byte[6];
				temp[0] = (byte) 'I';
				temp[1] = (byte) 'P';
				temp[2] = (byte) 'C';
				temp[3] = (byte) '1';
				temp[4] = 0x0c;
				temp[5] = (byte) nWay;
				P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
						mContact.contactPassword, temp);
				modifyLockWayDlg.dismiss();
				// RET_UNLOCK_WAY ends the resend and closes loadingdlg through endCmdTimeout.
				sendNorCmdTimeout(new String(temp));
				showLoadingDialog();
			}
		});

		TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyLockWayDlg.dismiss();
			}
		});

		modifyLockWayDlg.show();
		FrameLayout.LayoutParams layout = (LayoutParams) view
				.getLayoutParams();
		layout.width = (int) mContext.getResources().getDimension(
				R.dimen.about_dialog_width);
		view.setLayoutParams(layout);
		modifyLockWayDlg.setCanceledOnTouchOutside(true);
		modifyLockWayDlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Creates m_MainHandler on the thread that runs onCreateView, so the timeout and resend code
	 * runs there and can touch views.
	 */
	private void startMsgHandle() {
		m_MainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 35 second enrollment timeout from sendCmdTimeout: closes loadingDDlg and reports
				// a failed enrollment.
				case 1:
					if (loadingDDlg != null) {
						loadingDDlg.cancel();
					}
					m_MainHandler.removeMessages(1);
					T.showShort(mContext, R.string.record_fingerprintfailed);
					break;
				// Resend from sendNorCmdTimeout: the stored command string is sent again as its
				// bytes to mContact.
				case 2:
					// 重发命令
					String cmd = (String) msg.obj;
					P2PHandler.getInstance().sendCustomCmd(mContact.contactId,
							mContact.contactPassword, cmd.getBytes());

					// After the resend the command gets 2 more seconds; message 3 then reports
					// failure, so a silent device gives up 4 seconds after the first send.
					Message msg2 = Message.obtain();
					msg2.what = 3;
					m_MainHandler.sendMessageDelayed(msg2, 2000);

					break;
				// Shared failure step for resends and deletes: closes loadingdlg and shows a fixed
				// failure toast.
				case 3:
					if (loadingdlg != null) {
						loadingdlg.cancel();
					}
					T.showShort(mContext, "命令失败!");
					break;
				// Delayed second online refresh posted by onCreateView two seconds after view
				// creation.
				case 4:

					FList flist = FList.getInstance();
					flist.updateOnlineState();
					flist.searchLocalDevice();
					break;
				}

			}

		};
	}

	/**
	 * Delete commands get one 4 second wait and no resend; removing first keeps only one pending
	 * failure.
	 */
	private void sendDeleteCmdTimeout() {
		m_MainHandler.removeMessages(3);
		Message msg = Message.obtain();
		msg.what = 3;
		m_MainHandler.sendMessageDelayed(msg, 4000);

	}

	/**
	 * Long timeout for the fingerprint and IC card flows; removing first means each call restarts
	 * the 35 seconds rather than adding a second timer.
	 */
	private void sendCmdTimeout() {
		m_MainHandler.removeMessages(1);
		Message msg = Message.obtain();
		msg.what = 1;
		m_MainHandler.sendMessageDelayed(msg, 35 * 1000);
	}

	/**
	 * Keeps the sent command in the message so case 2 can resend it; only one resend can be
	 * pending at a time.
	 */
	private void sendNorCmdTimeout(String cmd) {
		m_MainHandler.removeMessages(2);
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = cmd;
		m_MainHandler.sendMessageDelayed(msg, 2 * 1000);
	}

	/**
	 * Short-command loading dialog, separate from loadingDDlg; endCmdTimeout and message 3 close
	 * it.
	 */
	Dialog loadingdlg = null;

	/**
	 * Called by reply branches to stop every pending timeout kind at once and close loadingdlg;
	 * loadingDDlg is left to the branches that close it themselves.
	 */
	private void endCmdTimeout() {
		m_MainHandler.removeMessages(1);
		m_MainHandler.removeMessages(2);
		m_MainHandler.removeMessages(3);
		if (loadingdlg != null) {
			loadingdlg.cancel();
		}
	}

	/**
	 * Replaces any earlier short-command loading dialog with a new one that a touch outside cannot
	 * close.
	 */
	public void showLoadingDialog() {

		if (loadingdlg != null) {
			loadingdlg.cancel();
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_loading2, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		loadingdlg = builder.create();
		loadingdlg.show();
		loadingdlg.setContentView(view);
		LayoutParams layout = (LayoutParams) view
				.getLayoutParams();

		layout.width = (int) getResources().getDimension(
				R.dimen.Loading_dialog_width);
		// Height is a fixed 200 pixels, not a dimension resource, while the width comes from
		// Loading_dialog_width.
		layout.height = 200;
		view.setLayoutParams(layout);

		loadingdlg.setCanceledOnTouchOutside(false);
		loadingdlg.getWindow().setWindowAnimations(R.style.dialog_normal);
	}

	/**
	 * Changes the device's own password: validates the entries locally, shows the shared
	 * verification spinner, and calls setDevicePassword; the reply branches close the spinner.
	 */
	public void showModManPawDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_manager_modpaw, null);
		final EditText oldpaw = (EditText) view
				.findViewById(R.id.manager_oldpaw);
		final EditText newpaw1 = (EditText) view
				.findViewById(R.id.manager_userpaw);
		final EditText newpaw2 = (EditText) view
				.findViewById(R.id.manager_userpaw2);

		ImageView btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mModManPawDlg != null) {
					mModManPawDlg.dismiss();
				}

			}
		});

		Button btn_save = (Button) view.findViewById(R.id.manager_save);
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				password_old = oldpaw.getText().toString();
				password_new = newpaw1.getText().toString();
				password_re_new = newpaw2.getText().toString();
				// Checks run in order and the first failure shows its toast and stops; the old
				// password must equal the one stored in mContact.
				if ("".equals(password_old.trim())) {
					T.showShort(mContext, R.string.input_old_device_pwd);
				} else if (password_old.length()>10) {
					T.showShort(mContext, R.string.old_pwd_too_long);
				}else if (!mContact.contactPassword.equals(password_old.trim())) {
					T.showShort(mContext, R.string.paw_error_tip1);
				}else if ("".equals(password_new.trim())) {
					T.showShort(mContext, R.string.input_new_device_pwd);
				} else if (password_new.length()>10) {
					T.showShort(mContext, R.string.new_pwd_too_long);
				} else if (!Utils.isNumeric(password_new)) {
					T.showShort(mContext, R.string.contact_pwd_must_digit);
				} else if (password_new.charAt(0) == '0') {
					T.showShort(mContext, R.string.contact_pwd_must_digit);
				} else if ("".equals(password_re_new.trim())) {
					T.showShort(mContext, R.string.input_re_new_device_pwd);
				} else if (!password_re_new.equals(password_new)) {
					T.showShort(mContext, R.string.pwd_inconsistence);
				} else {

					// Reuses the shared dialog field if present, otherwise creates a loading-style
					// NormalDialog there, so the RET_SET_DEVICE_PASSWORD branch can dismiss and
					// null it.
					if (dialog == null) {
						dialog = new NormalDialog(mContext, getResources()
								.getString(R.string.verification), "", "", "");
						dialog.setStyle(NormalDialog.STYLE_LOADING);
					}
					dialog.showDialog();
					// The entry dialog closes right after sending, and the new password waits in
					// password_new until the reply confirms it.
					P2PHandler.getInstance().setDevicePassword(mContact.contactId,
							password_old, password_new);

					if (mModManPawDlg != null) {
						mModManPawDlg.dismiss();
					}
				}
			}
		});

		mModManPawDlg = new Dialog(mContext, R.style.settingDialog);
		mModManPawDlg.setCancelable(false);
		mModManPawDlg.setContentView(view);
		mModManPawDlg.show();
	}


}
