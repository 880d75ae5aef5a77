/*
 * Shows each entry of the static CommonLogic.topicList as a row with the topic's full name. The
 * count and the items are read live from that list, so it must not shrink between getCount and
 * getView.
 */
package jatx.kmsvkboard.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.plain.TopicEntry;
import jatx.kmsvkboard.statics.CommonLogic;

public class TopicListAdapter extends BaseAdapter {
	
	/* Fields */
	private MainActivity mActivity;
	
	/* Constructor */
	public TopicListAdapter(MainActivity activity) {
		mActivity = activity;
	}
	
	/* BaseAdapter methods */

	@Override
	public int getCount() {
		return CommonLogic.topicList.size();
	}

	@Override
	public TopicEntry getItem(int position) {
		return CommonLogic.topicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Reuses a recycled row if one is given; the label is overwritten below, so no old text
		// remains.
		if (convertView != null) {
			v = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.entry_topic, null);
		}
		
		TextView topicLabel = (TextView) v.findViewById(R.id.label_topic);
		TopicEntry topic = getItem(position);
		topicLabel.setText(topic.fullTopicName);
		
		return v;
	}

}
