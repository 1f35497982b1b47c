/*
 * Shows the device's photo albums as a grid and opens the chosen album's pictures. onCreate
 * registers the activity with AppManager under IMAGELIST and initializes the AlbumHelper singleton
 * with the application context. It then runs initData, which loads the bucket list into dataList,
 * before initView builds the adapter from that same list, so this order must be kept. Tapping a
 * bucket that holds at least one image starts ImageGridActivity with the bucket's image list as an
 * extra. getFilePathByContentResolver is a separate MediaStore query that turns cursor rows into
 * ImageItems and skips files whose base name is blank.
 */
package activity.ixrovio.com.ixrovio.friends;

import activity.ixrovio.com.ixrovio.AppManager;
import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belnefen.AlbumHelper;
import com.belnefen.ImageBucket;
import com.belnefen.ImageBucketAdapter;
import com.belnefen.ImageGridActivity;
import com.belnefen.ImageItem;
import com.ixrovio.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 所有选择照片的入口
 * 相册列表及异常图片过滤
 */
public class PublishedActivity extends Activity {

    /** 在 AppManager 中登记当前Activity所用的键 */
    public static final String IMAGELIST ="IMAGELIST";
    /**
     * Set to this in onCreate; getFilePathByContentResolver reaches the content resolver through
     * it.
     */
    private Context context;

    List<ImageBucket> dataList;
    GridView gridView;
    ImageBucketAdapter adapter;// 自定义的适配器
    AlbumHelper helper;
    public static final String EXTRA_IMAGE_LIST = "imagelist";

    /**
     * Static, so one decoded bitmap is shared by every instance and replaced each time initData
     * runs; it holds the unfocused add-picture icon.
     */
    public static Bitmap bimap ;

    /** 取消 */
    private TextView mBackTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setTintColor(this);
        setContentView(R.layout.activity_image_bucket);

        context =this;
        mBackTv = (TextView) findViewById(R.id.activity_image_bucket_back);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        AppManager.getAppManager().addActivity(IMAGELIST,PublishedActivity.this);
        helper = AlbumHelper.getHelper();
        // init runs before initData, which queries buckets through this same helper; the
        // application context is passed rather than this activity.
        helper.init(getApplicationContext());

        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Filled once here; the adapter built in initView keeps this same list, so grid positions
        // index into it directly.
        dataList = helper.getImagesBucketList(false);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.icon_addpic_unfocused);
    }

    /**
     * 初始化view视图
     */
    private void initView() {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(PublishedActivity.this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position comes from the adapter built on dataList, so it indexes the bucket the
                // user tapped.
                List<ImageItem> iiList =dataList.get(position).imageList;
                // A null or empty bucket is ignored, and the tap does nothing.
                if(iiList!=null&&iiList.size()!=0){
                    ImageItem ii=iiList.get(0);
                    String imagePath=ii.imagePath;
                        //进入显示图片列表
                        Intent intent = new Intent(PublishedActivity.this,
                                ImageGridActivity.class);
                        // The cast succeeds only if the runtime List type implements Serializable;
                        // otherwise it throws ClassCastException before the activity starts.
                        intent.putExtra(EXTRA_IMAGE_LIST,(Serializable)iiList);
                        startActivity(intent);
                }

            }
        });
    }

    /**
     * 获取图库的图片的路径
     *
     * @return : List <ImageItem>
     */
    private List<ImageItem> getFilePathByContentResolver(Uri uri) {
        // A null uri yields an empty list, and a cursor with no rows also yields an empty list
        // because moveToFirst fails.
        List<ImageItem> iiList = new ArrayList<ImageItem>();
        if (uri != null) {
            Cursor cur = context.getContentResolver().query(uri, null, null, null, null);
            if (cur == null) {
                // A null cursor is reported as an exception rather than returned as an empty
                // result.
                throw new IllegalArgumentException(
                        "Query on " + uri + " returns null result.");
            }
            try {
                if (cur.moveToFirst()) {

                    // getColumnIndexOrThrow throws IllegalArgumentException if any of these eight
                    // columns is missing from the result, so all of them must be present.
                    int photoIDIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                    int photoPathIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    int photoNameIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    int photoTitleIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE);
                    int photoSizeIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
                    int bucketDisplayNameIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                    int bucketIdIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
                    int picasaIdIndex = cur
                            .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.PICASA_ID);

                    int totalNum = cur.getCount();
                    Log.e("$$$$$="+this.getClass().getName()+"=$$$$==","===totalNum==="+totalNum);
                    // Example of the filter below: for "/sdcard/DCIM/ .jpg" the text between the
                    // last "/" and the last "." is " ", which becomes "" once spaces are removed,
                    // so the row is skipped.
                    do {
                        //此处剔除文件名称中没有文字的图片，作为异常图片 思路：图片都有自己的名称，此图片没有名称，即出现异常图片
                        if(cur.getString(
                                photoPathIndex).substring(cur.getString(
                                photoPathIndex).lastIndexOf("/")+1,cur.getString(
                                photoPathIndex).lastIndexOf(".")).replaceAll(" ","").length()<=0){
                            Log.d(this.getClass().getName(),"出现了异常图片的地址："+"cur.getString(photoPathIndex)="+cur.getString(
                                    photoPathIndex));
                            // In a do-while, continue jumps to the moveToNext() condition, so a
                            // skipped row still advances the cursor.
                            continue;
                        }
                        // 获取图片的id
                        String _id = cur.getString(photoIDIndex);

                        // 获取图片名字
                        String name = cur
                                .getString(photoNameIndex);
                        // 获取图片的物理路径
                        String path = cur.getString(photoPathIndex);
                        // 获取图片标题
                        String title = cur.getString(photoTitleIndex);
                        // 获取图片的大小
                        String size = cur.getString(photoSizeIndex);
                        // 获取图片的目录名称
                        String bucketDisplayName = cur
                                .getString(bucketDisplayNameIndex);
                        // 获取图片的bucketId
                        String bucketId = cur.getString(bucketIdIndex);
                        // 获取图片的picasaId
                        String picasaId = cur.getString(picasaIdIndex);

                        // 取出封装到图片对象中
                        ImageItem imageItem = new ImageItem();
                        imageItem.imageId = _id;
                        imageItem.imagePath =path;
                        // The thumbnail comes from AlbumHelper.thumbnailList, looked up by the
                        // image id, and not from this cursor.
                        imageItem.thumbnailPath = AlbumHelper.thumbnailList.get(_id);
                        iiList.add(imageItem);
                    } while (cur.moveToNext());
                }
            } finally {
                // finally closes the cursor even when a column lookup or the substring throws.
                cur.close();
            }
        }
        return iiList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press finishes the activity; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
