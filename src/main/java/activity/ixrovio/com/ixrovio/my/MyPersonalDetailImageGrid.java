/*
 * Lets the user pick one image from a grid of the ImageItem list passed in under EXTRA_IMAGE_LIST
 * and hands its path back to the caller. Tapping a cell reads that cell's path, marks its
 * selection icon and caption, and unmarks every cell tapped earlier, using the views kept in
 * imageMap and TextMap. The button returns the last picked path, while the back label and the
 * hardware back key first set the path to "". Every exit goes through activityFinish.
 */
package activity.ixrovio.com.ixrovio.my;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnefen.AlbumHelper;
import com.belnefen.ImageGridAdapter;
import com.belnefen.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPersonalDetailImageGrid extends Activity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;
	AlbumHelper helper;
	Button bt;
	/**
	 * Views of each cell tapped so far, keyed by String.valueOf(position), so a later tap can
	 * unmark them; tapping the same position again replaces its entry.
	 */
	private Map<String, ImageView> imageMap;
	private Map<String, TextView> TextMap;
	/**
	 * Path of the last tapped image; it is still null until the first tap, so pressing the button
	 * before any tap returns a null extra.
	 */
	private String imagePath;

	ImageGridAdapter adapter;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);

		imageMap = new HashMap<String, ImageView>();
		TextMap = new HashMap<String, TextView>();

		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activityFinish();
			}
		});
		TextView backTv = (TextView) findViewById(R.id.activity_image_grid_back);
		backTv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				imagePath="";
				activityFinish();
			}
		});
	}

	private void activityFinish() {
		Intent intent = new Intent();
		intent.putExtra("PATH", imagePath);
		// The caller reads result code 11 and the "PATH" extra; an empty string means the user
		// backed out.
		setResult(11, intent);
		this.finish();
	}

	private void initView() {

		gridView = (GridView) findViewById(R.id.gridview);
		// The transparent selector leaves the icon and caption background set in the click
		// listener as the only selection marks.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageGridAdapter(this, dataList, null);
		gridView.setAdapter(adapter);
		// The count from the adapter is ignored, because selection here is single-choice and is
		// handled in the item click listener.
		adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			public void onListen(int count) {
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// clear the selection marks of every other item
				if (imageMap != null && imageMap.size() > 0) {
					for (Map.Entry<String, ImageView> entry : imageMap
							.entrySet()) {
						String key = entry.getKey();
						ImageView iv = entry.getValue();
						// Keys are compared as strings, so the tapped position's own views are
						// skipped here and marked again below.
						if (!key.equals(String.valueOf(position))) {
							iv.setImageResource(-1);
						}
					}
				}

				if (TextMap != null && TextMap.size() > 0) {
					for (Map.Entry<String, TextView> entry : TextMap
							.entrySet()) {
						String key = entry.getKey();
						TextView txT = entry.getValue();
						if (!key.equals(String.valueOf(position))) {
							txT.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				}

				ImageView imgView = (ImageView) view.findViewById(R.id.image);
				// The path comes from the tag on the tapped cell's image view, so the adapter must
				// have set a tag on every cell.
				imagePath = imgView.getTag().toString();

				Log.e("@@@@@@@@@@", "====path===" + imagePath);

				ImageView iv = (ImageView) view.findViewById(R.id.isselected);
				iv.setImageResource(R.mipmap.icon_data_select);
				// The view is stored only after it is marked, so the next tap can find it and
				// clear it.
				imageMap.put(String.valueOf(position), iv);

				TextView imgText = (TextView) view
						.findViewById(R.id.item_image_grid_text);
				imgText.setBackgroundResource(R.drawable.bgd_relatly_line);
				TextMap.put(String.valueOf(position), imgText);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking repeat count 0 makes a held back key finish only once, and returning true stops
		// the default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			imagePath="";
			activityFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
