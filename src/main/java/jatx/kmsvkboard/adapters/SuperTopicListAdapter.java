/*
 * Shows the static CommonLogic.superTopics array as an accordion. Tapping a super-topic label
 * records its position in mCurrent and redraws the list. The row at that position is filled with
 * one SubTopicWidget per sub-topic, each given the super-topic and sub-topic indices; every other
 * row hides its sub-topic area. Only one entry is open at a time, because mCurrent holds a single
 * position.
 */
package jatx.kmsvkboard.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;
import jatx.kmsvkboard.plain.SuperTopicEntry;
import jatx.kmsvkboard.plain.TopicEntry;
import jatx.kmsvkboard.statics.CommonLogic;
import jatx.kmsvkboard.widgets.SubTopicWidget;

public class SuperTopicListAdapter extends BaseAdapter {

	/* Fields */
	private MainActivity mActivity;
	/**
	 * Position of the expanded entry; -1 means nothing is expanded until a label is tapped.
	 */
	private int mCurrent = -1;

	/* Constructor */
	public SuperTopicListAdapter(MainActivity activity) {
		mActivity = activity;
	}
	
	/* BaseAdapter methods */

	@Override
	public int getCount() {
		return CommonLogic.superTopics.length;
	}

	@Override
	public SuperTopicEntry getItem(int position) {
		return CommonLogic.superTopics[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// Reuses a recycled row when one is given; otherwise inflates a new one.
		if (convertView != null) {
			v = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.entry_super_topic, null);
		}
		
		final SuperTopicEntry superTopic = getItem(position);
		
		TextView superTopicLabel = (TextView) v.findViewById(R.id.label_super_topic);
		LinearLayout subTopicsLayout = (LinearLayout) v.findViewById(R.id.layout_sub_topics);
		
		superTopicLabel.setText(superTopic.superTopicName);
		superTopicLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the tapped position and redraws all rows, so the previously open entry
				// collapses.
				mCurrent = position;
				notifyDataSetChanged();
			}
		});
		
		if (position == mCurrent) {
			// Cleared first because a recycled row may still hold widgets from another
			// super-topic; without this, widgets would pile up on each redraw.
			subTopicsLayout.removeAllViews();
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < superTopic.getSubTopicCount(); ++i) {
				TopicEntry topic = superTopic.getSubTopic(i);
				SubTopicWidget subTopic = SubTopicWidget
						.newInstance(mActivity, topic.subTopicName, position, i);
				// Each widget gets its own position and index i, so it can identify its sub-topic
				// later.
				subTopicsLayout.addView(subTopic, i, lp);
			}
			subTopicsLayout.setVisibility(View.VISIBLE);
		} else {
			// A collapsed row only hides the layout; any old children stay until the row is
			// expanded again and cleared.
			subTopicsLayout.setVisibility(View.GONE);
		}
		
		return v;
	}

}
