/*
 * Builds a fixed settings menu of seven rows, each with an icon, a title and a description, and
 * reacts to taps on some of them. onCreate makes the window fullscreen and loads the layout. It
 * then calls init to fill mList and setupViews to bind that list to the ListView through
 * MainListViewAdapter, so init has to run first. The click handler chooses an action by row
 * position, so the order in which init adds rows decides what each row does.
 */
package com.android.apkmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingsActivity extends AdvertisementActivity {
	private ListView mListView;
	/**
	 * Rows in display order; an index in this list equals the position passed to the click
	 * handler.
	 */
	private ArrayList<ListItem> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.settings);

		init();
		setupViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Adds the rows in a fixed order, filling positions 0 through 6. The switch in setupViews
	 * matches on these positions, so inserting or moving a row here shifts every action after it.
	 */
	private void init() {
		Resources res = getResources();
		mList = new ArrayList<ListItem>();
		
		ListItem item = new ListItem();
		item.setIcon(res.getDrawable(R.drawable.icon));
		item.setTitle("升级为专业版");
		item.setDes("升级为专业版后可有效减少操作次数");
		mList.add(item);
		
		item = new ListItem();
		item.setIcon(res.getDrawable(R.drawable.points));
		item.setTitle("轻松赚积分");
		item.setDes("下载安装推荐的免费软件获取积分");
		mList.add(item);
		
		item = new ListItem();
		item.setIcon(res.getDrawable(R.drawable.moreitem1));
		item.setTitle("去市场评五星");
		item.setDes("喜欢应用本软件的话就给它五星吧");
		mList.add(item);

		item = new ListItem();
		item.setIcon(res.getDrawable(R.drawable.moreitem2));
		item.setTitle("分享软件");
		item.setDes("把好的软件分享给大家吧");
		mList.add(item);

		item = new ListItem();
		item.setIcon(res.getDrawable(R.drawable.moreitem3));
		item.setTitle("反馈建议");
		item.setDes("欢迎提出宝贵的建议给我们");
		mList.add(item);

		item = new ListItem();
		item.setIcon(res.getDrawable(R.drawable.studio));
		item.setTitle("更多软件");
		item.setDes("示例团队其他优秀软件");
		mList.add(item);

		item = new ListItem();
		item.setIcon(res.getDrawable(R.drawable.bear));
		item.setTitle("关于");
		item.setDes("本应用的有关信息在此显示");
		mList.add(item);

	}

	private void setupViews() {
		mListView = (ListView) findViewById(R.id.settings_list);
		// The adapter keeps this same list object rather than a copy, so it reads mList directly.
		MainListViewAdapter adapter = new MainListViewAdapter(this, mList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only positions 0, 2, 3 and 6 have actions; taps on rows 1, 4 and 5 fall to
				// default and do nothing.
				switch (position) {
				case 0:
					// Whether the row opens the points dialog depends on LIMIT_PREFERENCE, read from
					// prefs.
					if (prefs.getBoolean(LIMIT_PREFERENCE, false)) {
						Toast.makeText(SettingsActivity.this, "恭喜，一键安装卸载功能已开启", Toast.LENGTH_LONG).show();
					} else {
						showDialog(LIMIT_DIALOG);
					}
					
					break;
				case 2:// 到市场评价
					// A market URI carrying this app's own package name asks a store app to open
					// its details page. If no app handles it, the catch shows a toast, so the
					// uncaught exception does not end the activity.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id="
							+ getPackageName()));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(SettingsActivity.this, "未找到应用市场", Toast.LENGTH_LONG).show();
					}
					break;
				case 3:// 分享本软件
	                Intent shareIntent = new Intent(Intent.ACTION_SEND);
	                shareIntent.setType("text/plain");
	                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
	                shareIntent.putExtra(Intent.EXTRA_TEXT,
	                        "I would like to share this with you...");
	                // The chooser, titled with the activity title, lets the user pick any app that
	                // accepts plain text.
	                startActivity(Intent.createChooser(shareIntent, getTitle()));
					break;
				case 6:// 关于我们
					Intent intent1 = new Intent();
					intent1.setClass(SettingsActivity.this, AboutActivity.class);
					startActivity(intent1);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Plain holder for one row's icon, title and description; each field stays null until its
	 * setter is called.
	 */
	private class ListItem {
		private Drawable icon;
		private String title;
		private String des;

		public ListItem() {

		}

		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

	}

	/**
	 * Serves mList to the ListView, with each row's id equal to its position.
	 */
	private class MainListViewAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<ListItem> mmList;

		public MainListViewAdapter(Context context, ArrayList<ListItem> list) {
			this.mContext = context;
			this.mmList = list;
		}

		@Override
		public int getCount() {
			return mmList.size();
		}

		@Override
		public Object getItem(int position) {
			return mmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder mListViewHolder;

			// A null convertView means no row is being recycled, so list_item is inflated, its
			// three views are looked up once and the holder is kept in the tag. A recycled row
			// takes the holder from its tag and skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item, null);
				mListViewHolder = new ListViewHolder();

				mListViewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.item_image);

				mListViewHolder.titleTextView = (TextView) convertView
						.findViewById(R.id.item_title);

				mListViewHolder.desTextView = (TextView) convertView
						.findViewById(R.id.item_des);

				convertView.setTag(mListViewHolder);
			} else {
				mListViewHolder = (ListViewHolder) convertView.getTag();
			}

			// Binding runs on both paths, because a recycled view still shows the data of the row
			// it last held.
			ListItem item = mmList.get(position);
			Drawable icon = item.getIcon();
			String title = item.getTitle();
			String des = item.getDes();

			mListViewHolder.imageView.setImageDrawable(icon);
			mListViewHolder.titleTextView.setText(title);
			mListViewHolder.desTextView.setText(des);

			return convertView;
		}

	}

	/**
	 * Caches one inflated row's views; it is stored as that row view's tag.
	 */
	private class ListViewHolder {
		ImageView imageView;
		TextView titleTextView;
		TextView desTextView;
	}
	
}
