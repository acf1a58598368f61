/*
 * Shows the strings passed in the "value" extra as rows of a swipe list backed by
 * ScanProductSwipeAdapter. The adapter is built after the list view is found and is attached
 * before rows are added. notifyDataSetChanged is called once, after the whole array is copied. An
 * empty array shows an error toast and closes the activity; with no extras, the layout shows with
 * nothing bound.
 */
package com.zallatia.chuangforagent.ScanForms;

import android.os.Bundle;

import com.zallatia.chuangforagent.R;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;
import com.zallatia.chuangforagent.SwipeList.ScanProductSwipeAdapter;
import com.zallatia.chuangforagent.SwipeList.SwipeListView;

public class ProductActivity extends SwipeBackActivity
{
	private ScanProductSwipeAdapter listAdapter;
	private SwipeListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 设置布局
		this.setContentView(R.layout.activity_scan_product);

		// 设置参数
		Bundle _bunde = this.getIntent().getExtras();
		if (_bunde != null)
		{
			String[] _array = _bunde.getStringArray("value");

			if (_array.length > 0)
			{
				this.listView = (SwipeListView) findViewById(R.id.listview);

				this.listAdapter = new ScanProductSwipeAdapter(this, this.listView);

				this.listView.setAdapter(this.listAdapter);

				for (String _id : _array)
				{
					this.listAdapter.listData.add(_id);
				}
				this.listAdapter.notifyDataSetChanged();
			}
			else
			{
				this.showMakeText("错误!!!");
				ProductActivity.this.finish();
			}
		}
	}
}
