/*
 * Collects the profile a user fills in after registering (nickname, sex, car model and an optional
 * avatar) and submits it to the server. onCreate builds the views through init, and onStart
 * reloads the chosen car and phone from shared preferences, so the car label refreshes whenever
 * the screen becomes visible again. The avatar comes from the camera or a gallery grid through
 * onActivityResult, which fills strList and previews its first path. The submit button validates
 * with notNull, then a worker thread uploads the avatar if one was chosen and posts the basic info
 * with saveData. On success the response is cached, MainActivity opens and every activity
 * registered under "REGISTER" is finished.
 */
package activity.ixrovio.com.ixrovio.login;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.MainActivity;
import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.my.MyPersonalDetailImageGrid;
import activity.ixrovio.com.ixrovio.my.MyPrivateCarkuCheXingListView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalmevan.PrivateCarKuAZActivity;
import com.belnefen.AlbumHelper;
import com.belnefen.ImageBucket;
import com.belnefen.ImageItem;
import com.ixrovio.http.ApplicationController;
import com.ixrovio.http.HttpPost;
import com.ixrovio.util.ACache;
import com.ixrovio.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册个人资料
 */
public class RegisterDataActivity extends Activity{

    private Context mContext;
    private RelativeLayout mBackRela;
    /**
     * Intent extra key; onCreate reads the member id under it, and saveData and saveCar send that
     * id as user_id.
     */
    public static String MEMBER_ID = "MEMBER_ID";
    /**
     * These four keys are read from shared preferences in onStart to restore the selected car's
     * brand, series, style id and display name.
     */
    public static String cars_brand = "cars_brand";  //品牌
    public static String car_series = "car_series";  //车系列
    public static String cars_style = "cars_style";  //款式 ID
    public static String cars_name  = "cars_name";   //款式name

    /**
     * Set only by the gallery branch of onActivityResult; the camera branch works through path
     * instead.
     */
    private String mHeadImagePath;  // 头像
    private EditText mNameEt;
    /**
     * Stays null until a sex row is tapped, and notNull blocks submission while it is null;
     * otherwise it holds "1" or "0".
     */
    private String member_sex = null;  //性别 0:女 1:男
    private LinearLayout mSexManLin;
    private LinearLayout mSexManSelLin;
    private LinearLayout mSexWoManLin;
    private LinearLayout mSexWoManSelLin;
    private RelativeLayout mCarRela;
    private TextView mCarNameTv;
    private TextView mMessageTv;

    //选择来自哪里
    private static final int TAKE_PICTURE = 0;
    /**
     * Camera output file path, set by photo() before the camera starts and read back on RESULT_OK.
     */
    private String path = "";

    //手机号码
    public static String PHONE = "PHONE";
    /**
     * Static and reloaded from shared preferences on every onStart.
     */
    private static String mPhone;

    /**
     * Created with the activity, so it is bound to the UI thread; worker-thread code posts view
     * updates and navigation through it.
     */
    private Handler mHandler = new Handler();

    private Button mSuccessBt;
    private ImageView mHeadImage;

    private String mMemberId;
    private Gson mGson;
    private Dialog mDialog;

    /**
     * Static, so the values are shared by all instances; onStart refreshes them each time the
     * screen is shown.
     */
    private static String mCars_brand;
    private static String mCar_series;
    private static String mCars_style;
    private static String mCars_name;
    /**
     * Rebuilt on every onActivityResult. Only the first entry is previewed, but sendImage uploads
     * every entry.
     */
    private List<String> strList;  // 图片集合

    /**
     * Holds the most recently decoded image; both the preview and sendImage overwrite it.
     */
    private Bitmap bitmap;

    //从相册中选择张图片
    AlbumHelper helper;
    /**
     * Filled from the helper each time the gallery option is tapped.
     */
    List<ImageBucket> dataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_register_three_data);
        mContext = this;
        mGson = new Gson();
        // The dialog may be null, so every show and dismiss call checks for null first.
        mDialog = ApplicationController.getDialog(this);
        mMemberId = getIntent().getStringExtra(MEMBER_ID);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // Registering under "REGISTER" lets saveData close the whole registration chain with one
        // finishAllActivity call.
        AppManager.getAppManager().addActivity("REGISTER", this);


        // Must come after setContentView, because init looks up views from that layout.
        init();
    }

    @Override
    protected void onStart() {
        List<String> keys = new ArrayList<>();
        keys.add(car_series);
        keys.add(cars_brand);
        keys.add(cars_style);
        keys.add(cars_name);
        keys.add(PHONE);

        // Returns a map keyed by the keys above. Any key with no stored value reads as null.
        Map<String,String> values = Utils.ReadSharedPreferences(mContext,keys);
        mCar_series = values.get(car_series);
        mCars_brand = values.get(cars_brand);
        mCars_style = values.get(cars_style);
        mCars_name = values.get(cars_name);
        // The label is only overwritten when a name is stored, so an empty preference store leaves
        // the current text in place.
        if(mCars_name != null){
            mCarNameTv.setText(mCars_name);
        }
        mPhone = values.get(PHONE);
        super.onStart();
    }

    private void init(){
        mBackRela = (RelativeLayout)findViewById(R.id.activity_register_three_data_back);
        mBackRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mHeadImage = (ImageView)findViewById(R.id.activity_register_three_data_pictrue_image);
        if(mHeadImagePath != null){
            mHeadImage.setImageBitmap(bitmap);
        }
        mHeadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the popup is enough to show it, because its constructor calls
                // showAtLocation.
                new PopupWindows(mContext, v);
            }
        });

        mNameEt = (EditText)findViewById(R.id.activity_register_three_data_name);

        mSexManLin = (LinearLayout)findViewById(R.id.activity_register_three_data_sex_man);
        mSexManLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores "1" and swaps each row with its selected twin: male-selected is shown,
                // the plain male row is hidden and the plain female row is restored.
                member_sex = String.valueOf(1);
                mSexManSelLin.setVisibility(View.VISIBLE);
                mSexManLin.setVisibility(View.GONE);
                mSexWoManSelLin.setVisibility(View.GONE);
                mSexWoManLin.setVisibility(View.VISIBLE);
            }
        });
        // The click listeners above refer to these fields, but they only read them when a click
        // happens, after init has finished.
        mSexManSelLin = (LinearLayout)findViewById(R.id.activity_register_three_data_sex_man_sel);
        mSexWoManLin = (LinearLayout)findViewById(R.id.activity_register_three_data_sex_woman);
        mSexWoManLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                member_sex = String.valueOf(0);
                mSexManSelLin.setVisibility(View.GONE);
                mSexManLin.setVisibility(View.VISIBLE);
                mSexWoManSelLin.setVisibility(View.VISIBLE);
                mSexWoManLin.setVisibility(View.GONE);
            }
        });
        mSexWoManSelLin = (LinearLayout)findViewById(R.id.activity_register_three_data_sex_woman_sel);

        mCarRela = (RelativeLayout)findViewById(R.id.activity_register_three_data_car_linear);
        mCarRela.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PrivateCarKuAZActivity.class);
                // Resets a static field of the car list class before the car picker opens; the
                // picker's choice comes back through shared preferences in onStart.
                MyPrivateCarkuCheXingListView.KEY = 0;
                startActivity(intent);
            }
        });
        mCarNameTv = (TextView)findViewById(R.id.activity_register_three_data_car);
        mMessageTv = (TextView)findViewById(R.id.activity_register_three_data_message);
        mSuccessBt = (Button)findViewById(R.id.activity_register_three_data_success);
        mSuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(RegisterDataActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // 判断输入是否合法
                if(!notNull()){
                    return;
                }
                // Clears any earlier validation message before the request starts.
                mMessageTv.setText("");
                if(mDialog != null)
                    mDialog.show();
                // The network calls run off the UI thread, which Android requires. sendImage
                // finishes before saveData starts, and saveData runs whether or not the upload
                // succeeded.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(strList != null && strList.size() > 0
                                && strList.get(0).length() > 0)
                        {
                            sendImage(strList);
                        }
                        saveData();
                    }
                }).start();
            }
        });
    }

    /**
     *  判断信息是否齐全
     * @return boolean
     */
    private boolean notNull() {
        boolean valid = false;
        // Checks run in order and stop at the first failure, so only one missing field is reported
        // at a time.
        if(mNameEt.getText() == null || mNameEt.getText().length() == 0){
            mMessageTv.setText("请输入用户名");
        }else if(member_sex == null){
            mMessageTv.setText("请选择性别");
        }else if(mCarNameTv.getText() == null || mCarNameTv.getText().length() == 0){
            mMessageTv.setText("请选择车型");
        }else {
            // Each character must be a CJK unified ideograph, '_', '-' or an ASCII letter. For
            // example, "张三-a" passes, while "Tom_1" fails because of the digit.
            String regs = "^([\\u4e00-\\u9fa5_-]|[a-zA-Z])+$";
            Pattern pattern = Pattern.compile(regs);
            boolean matches = pattern.matcher(mNameEt.getText().toString()).matches();
            if (!matches) {
                mMessageTv.setText("昵称不予输入特殊符号，仅支持中文、字母、_和-");
            }
            valid = matches;
        }
        return valid;
    }

    /*
此方法调用回调函数
 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaced on every result, including a cancelled one. In that case the list stays empty
        // and nothing is previewed.
        strList = new ArrayList<>();
        // The branch depends on resultCode, not requestCode. A result code of 11 means a gallery
        // pick with a "PATH" extra, and RESULT_OK means a camera capture into path.
        if(resultCode == 11) {
            mHeadImagePath = data.getStringExtra("PATH");
            // Returning here skips the media scan and the preview, and leaves strList empty.
            if(mHeadImagePath == null)
                return;
            strList.add(mHeadImagePath);
        } else if (resultCode == RESULT_OK) {
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Log.e("TestFile",
                        "SD card is not avaiable/writeable right now.");
            }else {
                if(path == null) return;
                strList.add(path);
            }
        }
        // Runs for every result that gets this far, and always uses the camera path field, even
        // after a gallery pick.
        Utils.SMsdForFile(mContext,path);
        if(strList.size() > 0) {
            // Decoding and showing the image is posted through the handler, so it runs after this
            // callback returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String pathImage = strList.get(0);
                    bitmap = Utils.getimage(pathImage);
                    if (bitmap != null) {
                        mHeadImage.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     *  提交到服务器
     */
    private void sendImage(List<String> list){
        String url = null;
        String uid = Utils.getUserId(mContext);
        // The user id is embedded, without encoding, in a JSON object passed as the s query
        // parameter.
        StringBuilder strbf = new StringBuilder()
                .append("http://app.example/json")
                .append("?mod=personal_center&method=modify_avatar")
                .append("&s={\"user_id\":\"").append(uid).append("\"}");
        url = strbf.toString();
        Map<String, File> fileMap = new HashMap<String, File>();
        for(String imgpath : list) {
            bitmap = Utils.getimage(imgpath);
            // Each image is re-encoded into a sibling folder named "a" under its original file
            // name. For example, "/sdcard/myimage/123.jpg" gives the folder "/sdcard/myimage/a"
            // and the name "/123.jpg" (with its leading slash), so the output is
            // "/sdcard/myimage/a/123.jpg".
            String path = imgpath.substring(0,imgpath.lastIndexOf("/"))+"/a";
            String fileName = imgpath.substring(imgpath.lastIndexOf("/"));
            File f = new File(path);
            f.mkdirs();
            path = path + fileName;
            if (bitmap != null) {
                Utils.saveBitmap2file(bitmap, path);
            }
            File file = new File(path);
            // The map is keyed by file name, so two images with the same name keep only the last
            // one.
            if (file != null)
                fileMap.put(file.getName(), file);
        }
        String error = null;
        String result = null;
        try{
            result = HttpPost.post(url,null,fileMap);
            Log.e("@@@modify_avatar@@", "@@@@===" + result);
            // Success is judged by substrings only: the response must not contain "Error" and must
            // contain "Data".
            if(result.indexOf("Error") < 0 && result.indexOf("Data") >= 0)
            {
                JSONObject jsonObject = new JSONObject(result).getJSONObject("Data");
                String avatarUrl = jsonObject.getString("member_avatar");
                String key = "avatar_" + uid;
                if(avatarUrl != null && avatarUrl.length() > 0 && !avatarUrl.equals("null")){
                    // Keeps the URL up to its last underscore and replaces every 'w' after it with
                    // 's'. For example, "a/p_w.jpg" becomes "a/p_s.jpg", which is then fetched and
                    // cached under avatar_<uid>.
                    avatarUrl = avatarUrl.substring(0,avatarUrl.lastIndexOf("_")) + avatarUrl.substring(
                            avatarUrl.lastIndexOf("_")).replace("w","s");
                    ApplicationController.getInstance().getNetWorkBitmap(avatarUrl,key);
                }
                error = "上传成功";
            }else{
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    error = jsonObject.getString("Error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                error = "上传失败" + error;
            }
        }catch (Exception e){
            error = "上传失败";
        }
    }

    public void photo() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds, inside a myimage folder on external
        // storage; mkdirs creates that folder if it is missing.
        File file = new File(Environment.getExternalStorageDirectory()
                + "/myimage/", String.valueOf(System.currentTimeMillis())
                + ".jpg");
        file.getParentFile().mkdirs();
        // Stored before the camera starts so that onActivityResult can find the captured file.
        path = file.getPath();
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     *  进行车辆保存
     */
    private void saveCar(){
        // Sends the member id together with the brand, series and style ids loaded in onStart, all
        // appended without URL encoding.
        StringBuilder urlStr = new StringBuilder()
                .append("http://app.example/json")
                .append("?mod=personal_center&method=add_cars")
                .append("&s={\"user_id\":\"").append(mMemberId).append("\",")
                .append("\"cars_brand\":\"").append(mCars_brand).append("\",")
                .append("\"car_series\":\"").append(mCar_series).append("\",")
                .append("\"cars_style\":\"").append(mCars_style).append("\"}");
        String result = null;
        try {
            result = HttpPost.post(urlStr.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("=====add_cars===", "======" + result);
        // A null result (an IOException) or a literal "0" is treated as a connection failure.
        if(result == null || "0".equals(result)) {
            Utils.DialogShow(mContext, "连接失败");
            return;
        }
        // Drops anything in front of the first '{' so that the JSON parser receives only the
        // object.
        if(result.indexOf('{') > -1){
            result = result.substring(result.indexOf('{'));
        }

        // On success the method returns without any message.
        if(result.indexOf("Error") < 0 && result.indexOf("Data") >= 0)
        {
            return;
        }else{
            String error;
            try {
                JSONObject jsonObject = new JSONObject(result);
                error = jsonObject.getString("Error");
                Utils.DialogShow(mContext,error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     *  保存个人 信息
     */
    private void saveData(){
        // The s parameter is built as JSON text by hand, with only the nickname URL-encoded.
        StringBuilder urlStr = new StringBuilder()
                .append("http://app.example/json")
                .append("?mod=reg&method=basic_info")
                .append("&s={\"user_id\":\"").append(mMemberId).append("\",")
                .append("\"member_name\":\"");
        String nameStr = mNameEt.getText().toString();
        try {
            // The nickname is encoded because it may contain Chinese characters. If encoding
            // fails, it is left out and the member_name value stays empty.
            nameStr = URLEncoder.encode(nameStr, "utf-8");
            urlStr.append(nameStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        urlStr.append("\",")
                .append("\"member_sex\":\"").append(member_sex).append("\",")
                .append("\"style_id\":\"").append(mCars_style).append("\"}");
        String result = null;
        try {
            result = HttpPost.post(urlStr.toString(), null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The dialog is dismissed before the response is checked, so it closes on every outcome.
        if(mDialog != null)
            mDialog.dismiss();
        Log.e("=====basic_info===", "======" + result);
        if(result == null || "0".equals(result)) {
            Utils.DialogShow(mContext, "连接失败");
            return;
        }
        if(result.indexOf('{') > -1){
            result = result.substring(result.indexOf('{'));
        }

        if(result.indexOf("Error") < 0 && result.indexOf("Data") >= 0)
        {
            // The full response object is cached under "LOGIN" in ACache before navigation starts.
            JSONObject jsonObject = Utils.getJSONObject(result);
            ACache.get(mContext).put("LOGIN",jsonObject);
            // Navigation is posted to the UI thread because saveData runs on the worker thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Utils.loginSuccess(mContext);
                    Intent intent = new Intent(mContext,MainActivity.class);
                    startActivity(intent);
                    // Closes every activity registered under "REGISTER", this one included, and
                    // then calls finish on itself as well.
                    AppManager.getAppManager().finishAllActivity("REGISTER");
                    finish();
                }
            });
            return;
        }else{
            String error;
            try {
                JSONObject jsonObject = new JSONObject(result);
                error = jsonObject.getString("Error");
                Utils.DialogShow(mContext, error);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    /**
     * A full-screen popup offering camera, gallery or cancel; it shows itself as soon as it is
     * constructed.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {

            View view = View
                    .inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_2));

            setWidth(WindowManager.LayoutParams.FILL_PARENT);
            setHeight(WindowManager.LayoutParams.FILL_PARENT);
            // A non-null background, together with the focusable and outside-touchable flags, lets
            // taps outside the popup and the back key dismiss it.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // photo() sets path and starts the camera; the result arrives in
                    // onActivityResult with request code TAKE_PICTURE.
                    photo();
                    dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps the image list of the bucket named "Camera". If several buckets match,
                    // the last one wins; if none does, an empty list is passed to the grid.
                    dataList = helper.getImagesBucketList(false);
                    List<ImageItem> imageList = new ArrayList<>();
                    for(ImageBucket ib : dataList){
                        if(ib.bucketName.equals("Camera")){
                            imageList = ib.imageList;
                        }
                    }
                    Intent intent = new Intent(mContext, MyPersonalDetailImageGrid.class);
                    intent.putExtra("imagelist",(Serializable)imageList);
                    // The grid is started with request code 11, and onActivityResult expects its
                    // reply to carry 11 as the result code along with a "PATH" extra.
                    startActivityForResult(intent, 11);
                    dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
