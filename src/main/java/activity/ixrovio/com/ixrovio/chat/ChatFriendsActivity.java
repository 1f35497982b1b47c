/*
 * Shows the user's friend list with follow and fan counts, plus header shortcuts to the mGZRela
 * and mFSRela screens. onCreate binds the views and reads the stored own position in init, then
 * starts a worker thread that runs load. load fetches the friends, fills mList with one
 * single-entry map per friend, and posts to mHandler. mHandler then writes the header counts on
 * the main thread and calls setAdapter. Each row shows the avatar, name, car style, sex icon, and
 * the distance from the stored position to the friend's last known position.
 */
package activity.ixrovio.com.ixrovio.chat;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyFensiActivity;
import activity.ixrovio.com.ixrovio.my.MyGuanZhuActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.ixrovio.adapter.CommonAdapter;
import com.ixrovio.adapter.ViewHolder;
import com.ixrovio.fragment.MapFragment;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.DatabaseHelper;
import com.ixrovio.util.Utils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class ChatFriendsActivity extends Activity {


    private Context mContext;
    private Gson mGson;
    private RelativeLayout mBackRela,mGZRela,mFSRela;
    private ListView mListView;
    private TextView gzTv,fsTv,mFriendsNumTv;
    private CommonAdapter<Map<String, JSONObject>> mAdapter;
    private List<Map<String, JSONObject>> mList;
    private List<Map<String, JSONObject>> mMapList;
    private DatabaseHelper dbhelper;
    private SQLiteDatabase db;
    private Map<String,String> mUserIdMap;
    private String mMemberId,mGZNum,mFSNum;
    /**
     * Own coordinates used for the distance calculation; they stay "0.0" unless the cache holds a
     * "MY_LAT_LNG" value.
     */
    private String mLat="0.0",mLng="0.0";
    private boolean mHashNewData=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_chat_friends);
        mContext=this;
        mGson=new Gson();
        mList = new ArrayList<>();
        mMapList=new ArrayList<>();
        mMemberId= Utils.getUserId(mContext);
        String dbName="chat_"+mMemberId+".db";
        dbhelper=new DatabaseHelper(this, dbName);
        db=dbhelper.getReadableDatabase();
        init();
        //从网络加载好友列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; its results reach the UI only through
                // mHandler.
                load();
            }
        }).start();
    }
    private void init() {
       String latLng = ACache.get(mContext).getAsString("MY_LAT_LNG");
        if(latLng != null && latLng.length() > 0){
            // The cached value has the form "lat#lng". For example, "31.2#121.4" gives mLat "31.2"
            // and mLng "121.4".
            String[] strings = latLng.split("#");
            mLat = strings[0];
            mLng = strings[1];
        }
        mGZRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_head_gz);
        mGZRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, MyGuanZhuActivity.class);
                // Both header shortcuts pass the signed-in user's own member id.
                intent.putExtra(MyGuanZhuActivity.PERSONID,mMemberId);
                startActivity(intent);
            }
        });
        mFSRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_head_fs);
        mFSRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext, MyFensiActivity.class);
                intent.putExtra(MyFensiActivity.PERSONID,mMemberId);
                startActivity(intent);
            }
        });
        mBackRela=(RelativeLayout)findViewById(R.id.activity_chat_friends_head_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView=(ListView)findViewById(R.id.activity_chat_friends_listview);
        gzTv=(TextView)findViewById(R.id.activity_chat_friends_head_text);
        fsTv=(TextView)findViewById(R.id.activity_chat_friends_head_text_fs);
        mFriendsNumTv=(TextView)findViewById(R.id.activity_chat_friends_head_text_number);
    }
    /**
     * The Handler is created with the activity on the main thread, so handleMessage can touch
     * views. It reads mGZNum, mFSNum and mList, which load fills before sending the message.
     */
    private Handler mHandler=new  Handler(){
        public void handleMessage(Message msg) {
            //设置关注数、粉丝数
            gzTv.setText("关注(" + Utils.null2value(mGZNum,true) + ")");
            fsTv.setText("粉丝("+Utils.null2value(mFSNum,true)+")");
            //设置数据
            setAdapter();
        };
    };
    private void setData() {


    }
    private void setAdapter(){
        if (mList==null){
            mList=new ArrayList<>();
        }
        // The header shows the total number of entries in mList, which equals the number of
        // friends parsed in load.
        mFriendsNumTv.setText("好友(" + mList.size() + ")");
        mAdapter=new CommonAdapter<Map<String,JSONObject>>(mContext,mList,R.layout.activity_map_car_list_item) {
            @Override
            public void convert(ViewHolder helper, Map<String, JSONObject> map) {
                JSONObject item=null;
                String key = "";
                // The loop selects the map's single entry, which load keys by member_id.
                for(Map.Entry<String, JSONObject> m : map.entrySet()) {
                    item=m.getValue();
                    key=m.getKey();
                }
                ImageView headImage=(ImageView)helper.getView(R.id.activity_map_car_list_item_image);
                try {
                    final  String memberId=item.getString("member_id");
                    headImage.setTag(memberId);
                    String url= item.getString("member_avatar");
                    // Only an empty URL or the text "null" counts as "no avatar" here; any other
                    // value goes through the cache lookup.
                    if (url==null||url.length()<=0||url.equals("null")){
                        headImage.setImageResource(R.mipmap.pc_1);
                    }else{
                        String avatarKey="avatar_"+memberId;
                        // The key "avatar_" plus the member id is checked only in the
                        // ApplicationController cache. On a miss, the two-argument
                        // getNetWorkBitmap is called with the URL and that key.
                        Bitmap bitmap= ApplicationController.getACacheInstance.getAsBitmap(avatarKey);
                        if (bitmap==null){
                            ApplicationController.getInstance().getNetWorkBitmap(url,avatarKey);
                        }else{
                            headImage.setImageBitmap(bitmap);
                        }
                    }
                    helper.setText(R.id.activity_map_car_list_item_carname,item.getString("member_name"));
                    helper.setText(R.id.activity_map_car_list_item_chexing,item.getString("car_style_name"));
                    ImageView sexImage=(ImageView)helper.getView(R.id.activity_map_car_list_item_sex);
                    String sex =item.getString("member_sex");
                    // "0" selects the woman icon and "1" the man icon; any other value hides the
                    // icon.
                    if (sex.equals("0")){
                        sexImage.setImageResource(R.mipmap.sex_woman);
                    }else if(sex.equals("1")){
                        sexImage.setImageResource(R.mipmap.sex_man);
                    }else{
                        sexImage.setVisibility(View.GONE);
                    }

                    String lat = item.getString("last_lat");
                    String lng = item.getString("last_lng");
                    // The distance label is set only when both last_lat and last_lng are present
                    // and are not the text "null".
                    if(lat != null && lng != null && !lat.equals("null") && !lng.equals("null")){
                        LatLng startLatLng = new LatLng(Double.parseDouble(lat),
                                Double.parseDouble(lng));
                        LatLng endLatLng = new LatLng(Double.parseDouble(mLat),
                                Double.parseDouble(mLng));
                        // The result is truncated to an int and read as metres by the labels
                        // below.
                        int dis = (int) MapFragment.getDistance(startLatLng, endLatLng);
                        String gl=null;
                        // Over 1000 the value is shown in km with one decimal, so 2345 gives
                        // "2.3km". A value of 100 or less is shown as "100m". Values from 101 to
                        // 1000, such as 500, give "500m".
                        if(dis > 1000){
                            DecimalFormat decimalFormat=new DecimalFormat(".0");
                            gl =decimalFormat.format((float)dis/1000) + "km";
                        }else if(dis <= 100){
                            gl= (100)+"m";
                        }else{
                            gl =(dis) + "m";
                        }
                        helper.setText(R.id.activity_map_car_list_item, gl);
                    }
                } catch (JSONException e) {
                }
            }
        };
        mAdapter.notifyDataSetChanged();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageView mHeadImage=(ImageView)view.findViewById(R.id.activity_map_car_list_item_image);
                final TextView nameTv=(TextView)view.findViewById(R.id.activity_map_car_list_item_carname);
                // The friend's member id comes from the avatar tag written in convert.
                final String tag=mHeadImage.getTag().toString();
                final String name=nameTv.getText().toString();
                Intent intent=new Intent(mContext, ChatInterfaceActivity.class);
                // A chat opens only when both the id and the displayed name are non-empty.
                if (tag!=null&&tag.length()>0&&name!=null&&name.length()>0){
                    intent.putExtra(ChatInterfaceActivity.FRIENDID,tag);
                    intent.putExtra(ChatInterfaceActivity.NAME,name);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Runs on the worker thread started in onCreate. It issues the linkman request, parses the
     * Data object, appends to mList and then signals mHandler.
     */
    private void load() {
        //好友列表
        StringBuilder sb=new StringBuilder();
        sb.append("http://api.example/json");
        sb.append("?mod=chat&method=linkman&s={}");
        String result=null;
        try {
            // If an IOException occurs, result stays null and the rest of load does nothing.
            result = HttpPost.post(sb.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null response or the literal "0" is ignored.
        if(result!=null&&!result.equals("0")){
            // Any text before the first '{' is removed, so a response such as "xx{...}" is parsed
            // from its opening brace.
            if (result.indexOf('{')>-1)result=result.substring(result.indexOf('{'));
            Log.e("@@@linkman@@==","@@@@@@@@@@==="+result);
            // A response counts as a success when it contains "Data" and does not contain "Error"
            // anywhere in its text.
            if (result.indexOf("Error")<0&&result.indexOf("Data")>=0){
                JSONArray jsonArray=null;
                try {
                    // If parsing fails here, jsonArray stays null, so no rows are added and no
                    // message is sent.
                    JSONObject jsonObject=new JSONObject(result).getJSONObject("Data");
                    //好友列表
                    jsonArray=jsonObject.getJSONArray("friends");
                    //关注数量、粉丝数量
                    mGZNum=jsonObject.getString("attent_count");
                    mFSNum=jsonObject.getString("fans_count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // When the friends array is empty or missing, mHandler is never signalled, so
                // neither the counts nor the list are set.
                if (jsonArray!=null&&jsonArray.length()>0){
                    mHashNewData=true;
                    for (int i = 0; i <jsonArray.length() ; i++) {
                        JSONObject jsonObject=(JSONObject)jsonArray.opt(i);
                        try {
                            String member_id=jsonObject.getString("member_id");
                            String last_time=jsonObject.getString("last_time");
                            // Each friend becomes a one-entry map keyed by member_id, which is the
                            // shape convert expects.
                            Map<String,JSONObject> map=new HashMap<>();
                            map.put(member_id,jsonObject);
                            mList.add(map);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Message message=new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
            }else{

                try {
                    // Responses without "Data" land here too; if they also lack an "Error" field,
                    // the JSONException is printed and no dialog is shown.
                    String error=new JSONObject(result).getString("Error");
                    Utils.DialogShow(mContext, error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
