/*
 * Shows the signed-in user's recent chat conversations and opens a conversation when a row is
 * tapped. onCreate opens a per-user SQLite database, binds the views in init, reads the
 * conversation rows with selectChatList, and then setPullRefresh wraps those rows in a
 * CommonAdapter. Each row is a map whose JSONObject value supplies the avatar, name, last message,
 * time and unread count. The member id stored as the avatar's tag during binding is what the click
 * handler later reads to build the ChatInterfaceActivity intent.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.util.ACacheManager;
import com.ixrovio.util.DatabaseHelper;
import com.ixrovio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class ChatDSListActivity extends Activity {

    private Context mContext;
    private RelativeLayout mBackRela;
    private ListView mPullRefreshListView;

    private DatabaseHelper dbhelper;
    private SQLiteDatabase db;
    /**
     * Conversation rows as returned by selectChatList; each map's JSONObject value holds one row's
     * fields.
     */
    private List<Map<String, JSONObject>> mMapList;
    private CommonAdapter<Map<String, JSONObject>> mAdapter;
    /**
     * Shared avatar cache, checked before ApplicationController.getACacheInstance when a row is
     * bound.
     */
    private ACacheManager mACacheManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_chat_ds_list);
        mContext=this;
        mACacheManager= ApplicationController.mACacheManager;
        String mUserId=Utils.getUserId(mContext);
        // Each user id gets its own database file, so only that user's chat rows are read.
        String dbName="chat_"+mUserId+".db";
        dbhelper=new DatabaseHelper(this, dbName);
        db=dbhelper.getReadableDatabase();

        init();

        // This runs after init, so the list view already exists when setPullRefresh attaches the
        // adapter.
        mMapList = dbhelper.selectChatList(db, "0", null);
        setPullRefresh();


    }
    private void init() {
        mBackRela=(RelativeLayout)findViewById(R.id.activity_chat_ds_list_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullRefreshListView = (ListView) findViewById(R.id.activity_chat_ds_list_listview);
    }
    private void setPullRefresh() {
        // If the query yields null, an empty list is used instead, so the adapter always has a
        // list to bind.
        if (mMapList==null){
            mMapList=new ArrayList<>();
        }
        mAdapter=new CommonAdapter<Map<String,JSONObject>>(mContext,mMapList,R.layout.activity_chat_main_list_item) {
            @Override
            public void convert(ViewHolder helper, Map<String, JSONObject> map) {
                JSONObject item=null;
                String key = "";
                // Takes the value of the map's entry; if the map holds several entries, the last
                // one iterated is used.
                for(Map.Entry<String, JSONObject> m : map.entrySet()) {
                    item=m.getValue();
                    key=m.getKey();
                }
                try {
                    String is_atten = item.getString("is_atten");
                    final ImageView mHeadImage=(ImageView)helper.getView(R.id.activity_char_main_list_item_image);
                    TextView numberTv=(TextView)helper.getView(R.id.activity_char_main_list_item_number);
                    final  String memberId=item.getString("member_id");
                    mHeadImage.setTag(memberId);
                    String url= item.getString("member_avatar");
                    // The avatar is fetched only for a value that contains "http" and an
                    // underscore; an empty value or the text "null" gets the default pc_1 image.
                    if (url==null||url.length()<=0||url.equals("null")||url.lastIndexOf("_")<=-1||url.indexOf("http")<=-1){
                        mHeadImage.setImageResource(R.mipmap.pc_1);
                    }else{
                        // Only the part from the last underscore on is changed, and every "w" in
                        // it becomes "s": a value ending in "_w100.jpg" becomes "_s100.jpg".
                        url=url.substring(0,url.lastIndexOf("_"))+url.substring(url.lastIndexOf("_")).replace("w","s");
                        String sdPath=mACacheManager.getSdFile(url,false);
                        String avatarKey="avatar_"+memberId;
                        // The lookup uses the key "avatar_" plus the member id: mACacheManager is
                        // tried first, then the ApplicationController cache.
                        Bitmap bitmap= mACacheManager.getAsBitmap(avatarKey);
                        if (bitmap==null){
                            bitmap=ApplicationController.getACacheInstance.getAsBitmap(avatarKey);
                        }
                        Log.e("===11111====bitmap=="+bitmap,"==key=="+avatarKey+"==url=="+url);

                        // When neither cache has the bitmap, getNetWorkBitmap is called with the
                        // URL, the path from getSdFile and the same key. This row shows the
                        // default image, and convert sets nothing more on it afterwards.
                        if (bitmap==null){
                            ApplicationController.getInstance().getNetWorkBitmap(url,sdPath,avatarKey);
                            mHeadImage.setImageResource(R.mipmap.pc_1);
                        }else{
                            mHeadImage.setImageBitmap(bitmap);
                        }
                    }

                    final TextView nameTv=(TextView)helper.getView(R.id.activity_char_main_list_item_name);
                    // The is_atten value is kept on the name view as its tag.
                    nameTv.setTag(is_atten);
                    TextView timeTv=(TextView)helper.getView(R.id.activity_char_main_list_item_time);
                    TextView contentTv=(TextView)helper.getView(R.id.activity_char_main_list_item_contents);

                    String content=item.getString("content");
                    // Android's org.json returns a JSON null as the text "null", so that text is
                    // shown as an empty string.
                    if (content!=null&&!content.equals("null")){
                        contentTv.setText(content);
                    }else{
                        contentTv.setText("");
                    }
                    String create_time=item.getString("create_time");
                    // Characters 8–11 are read as hour and minute. If those four characters are
                    // "0930", the label is "09:30". Values shorter than 12 characters leave the
                    // time label unchanged.
                    if (create_time!=null&&!create_time.equals("null")&&create_time.length()>=12){
                        String shi=create_time.substring(8,10);
                        String fen=create_time.substring(10,12);
                        timeTv.setText(shi+":"+fen);
                    }
                    String count=item.getString("count");
                    String member_name= item.getString("member_name");
                    if (member_name!=null&&!member_name.equals("null")){
                        nameTv.setText(member_name);
                    }else{
                        nameTv.setText("");
                    }
                    // The unread badge is hidden when the count is missing, "null" or "0";
                    // otherwise it shows the count as text.
                    if (count==null||count.equals("null")||count.equals("0")){
                        numberTv.setVisibility(View.GONE);
                        numberTv.setText("");
                    }else{
                        numberTv.setText(count);
                        numberTv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mAdapter.notifyDataSetChanged();
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageView mHeadImage=(ImageView)view.findViewById(R.id.activity_char_main_list_item_image);
                final TextView nameTv=(TextView)view.findViewById(R.id.activity_char_main_list_item_name);
                TextView numberTv=(TextView)view.findViewById(R.id.activity_char_main_list_item_number);
                // The member id comes from the avatar tag set in convert, not from mMapList at
                // this position.
                final String tag=mHeadImage.getTag()==null?null:mHeadImage.getTag().toString();
                final String name=nameTv.getText().toString();
                Intent intent=new Intent(mContext, ChatInterfaceActivity.class);
                // Rows whose name was blanked because it was missing or "null" do not open a chat.
                // A tap only hides this row's badge view; mMapList is not changed here.
                if (tag!=null&&tag.length()>0&&name!=null&&name.length()>0){
                    //清空当前消息数量
                    numberTv.setVisibility(View.GONE);
                    intent.putExtra(ChatInterfaceActivity.FRIENDID,tag);
                    intent.putExtra(ChatInterfaceActivity.NAME,name);
                    startActivity(intent);
                }
            }
        });
    }
}
