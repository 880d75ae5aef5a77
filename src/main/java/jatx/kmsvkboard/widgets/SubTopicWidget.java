/*
 * Shows one clickable sub-topic label and, on click, reports its pair of topic indices to the main
 * activity. The factory inflates the row, sets the label and stores both indices on the widget.
 * The click handler logs the indices and passes them to MainActivity.selectTopic.
 */
package jatx.kmsvkboard.widgets;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jatx.kmsvkboard.MainActivity;
import jatx.kmsvkboard.R;

public class SubTopicWidget extends LinearLayout {

	private MainActivity mActivity;
	private TextView mLabel;
	
	/**
	 * Only newInstance sets these, so a widget built through the constructor alone keeps 0 for
	 * both.
	 */
	private int mSuperTopic;
	private int mSubTopic;
	
	public SubTopicWidget(MainActivity activity) {
		super(activity);
		mActivity = activity;
		
		LayoutInflater.from(getContext()).inflate(R.layout.widget_sub_topic, 
				this);
		
		mLabel = (TextView) findViewById(R.id.label_sub_topic);
	}
	
	public static SubTopicWidget newInstance(MainActivity activity, 
			String topicName, 
			int superTopic,
			int subTopic) {
		final SubTopicWidget widget = new SubTopicWidget(activity);
		
		widget.mLabel.setText(topicName);
		widget.mSuperTopic = superTopic;
		widget.mSubTopic = subTopic;
		
		widget.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Log.i("super topic", Integer.toString(widget.mSuperTopic));
				Log.i("sub topic", Integer.toString(widget.mSubTopic));
				widget.mActivity.selectTopic(
						widget.mSuperTopic,
						widget.mSubTopic);
			}
		});
		return widget;
	}
}
