/*
 * Settings screen for one chat, opened with a friend id and name, where the user can clear the
 * chat history or report the friend. Clearing drops the friend's table from the per-user chat
 * database and finishes the open chat screens. Leaving by the back row or the Back key then starts
 * a fresh chat screen for the same friend, so it shows the empty history.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyPersonDetailDataJuBaoActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.ixrovio.util.DatabaseHelper;
import com.ixrovio.util.Utils;

/***
 * 信息设置页面     清空聊天记录/举报
 */
public class ChatInterfaceSetActivity extends Activity {
	
	/**
	 * Intent extra keys that the caller uses to pass the friend id and display name.
	 */
	public static String FRIEND_ID = "FRIEND_ID";
	public static String NAME = "NAME";
	
	private Context mContext;
	
	private Gson mGson;
	
	private RelativeLayout mBackRela;
	
	private LinearLayout mClearLinear;
	
	private LinearLayout mJuBaoLinear;
	
	private String friendId;
	private String name;
	
	private DatabaseHelper dbhelper;
	private SQLiteDatabase db;
	
	/**
	 * Set once the history is deleted; it tells both exit paths to reopen the chat screen.
	 */
	private boolean isClear = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setTintColor(this);
		setContentView(R.layout.activity_chat_interface_set);
		
		mContext = this;
		mGson = new Gson();
		
		friendId = getIntent().getStringExtra(FRIEND_ID);
		name = getIntent().getStringExtra(NAME);
		
		String userId = Utils.getUserId(mContext);
		
		// Each user has a separate database file, chat_<userId>.db, whose chat tables are named
		// CHAT_ plus the friend id.
		String dbName = "chat_"+userId+".db";
		dbhelper = new DatabaseHelper(this, dbName);
		db = dbhelper.getReadableDatabase();
		
		init();
	}
	
	private void init() {
		mBackRela = (RelativeLayout) findViewById(R.id.activity_chat_interface_set_back);
		mBackRela.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isClear) {
					Intent intent = new Intent(mContext, ChatInterfaceActivity.class);
					intent.putExtra(ChatInterfaceActivity.FRIENDID, friendId);
					intent.putExtra(ChatInterfaceActivity.NAME, name);
					startActivity(intent);
				}
				finish();
			}
		});
		
		
		mClearLinear = (LinearLayout) findViewById(R.id.activity_chat_interface_set_clear);
		mClearLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage("确认删除聊天记录？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The table is dropped only after the user confirms; cancelling
								// leaves the history and isClear unchanged.
								dbhelper.deleteTable(db, "CHAT_"+friendId);
								isClear = true;
								// Finishes the chat screens registered under the CHATINTERFACE
								// tag, so the one reopened on exit is built anew.
								AppManager.getAppManager().finishAllActivity(ChatInterfaceActivity.CHATINTERFACE);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		mJuBaoLinear = (LinearLayout) findViewById(R.id.activity_chat_interface_set_jubao);
		mJuBaoLinear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyPersonDetailDataJuBaoActivity.class);
				intent.putExtra("PERSONID", friendId);
				// The report screen gets the friend id as PERSONID and the value 1 under DRR_ID.
				intent.putExtra(MyPersonDetailDataJuBaoActivity.DRR_ID, 1);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isClear) {
				Intent intent = new Intent(mContext, ChatInterfaceActivity.class);
				intent.putExtra(ChatInterfaceActivity.FRIENDID, friendId);
				intent.putExtra(ChatInterfaceActivity.NAME, name);
				startActivity(intent);
			}
			finish();
		}
		return false;
	}
	
}
